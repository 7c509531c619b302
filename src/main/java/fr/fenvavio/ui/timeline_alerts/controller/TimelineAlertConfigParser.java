package fr.fenvavio.ui.timeline_alerts.controller;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertZoneConfigModel;

import java.awt.Font;
import java.io.IOException;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the DATA of a "workflow" frame, the window of a timeline-alert zone in minutes before and
 * after now (the root's name is free; both attributes optional):
 *
 * <pre>
 * &lt;timelineAlerts past="30" future="180"/&gt;
 * </pre>
 *
 * A document that cannot be read is logged and the defaults (30 and 180) are kept, so the zone is
 * still shown.
 */
public class TimelineAlertConfigParser {

	private static final Logger _log = LoggerFactory.getLogger(TimelineAlertConfigParser.class);

	public TimelineAlertZoneConfigModel parseConfig(int x, int y, int width, int height, boolean opaque, Font font, String labelText, String xml) {
		int past = 30;
		int future = 180;
		try {
			Element root = Xml2Utils.getRootElement(xml);
			if (root.getAttributeValue("past") != null) {
				past = Integer.parseInt(root.getAttributeValue("past").trim());
			}
			if (root.getAttributeValue("future") != null) {
				future = Integer.parseInt(root.getAttributeValue("future").trim());
			}
		} catch (JDOMException | IOException | NumberFormatException e) {
			_log.warn("Timeline alert configuration, defaults kept: {}", e.getMessage());
		}
		return new TimelineAlertZoneConfigModel(x, y, width, height, opaque, font, labelText, past, future);
	}
}
