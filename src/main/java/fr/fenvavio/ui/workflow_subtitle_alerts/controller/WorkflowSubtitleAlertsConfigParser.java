package fr.fenvavio.ui.workflow_subtitle_alerts.controller;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleAlertsConfigModel;

import java.awt.Font;
import java.io.IOException;

import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the DATA of a WORKFLOWSUBTITLEALERTS frame:
 * <code>&lt;workflowSubtitleAlerts&gt;&lt;indicatorId&gt;SUBTITLES_LATE&lt;/indicatorId&gt;&lt;/workflowSubtitleAlerts&gt;</code>.
 * Without it, or when malformed (logged), the indicator id is "".
 */
public class WorkflowSubtitleAlertsConfigParser {
	private static final Logger _log = LoggerFactory.getLogger(WorkflowSubtitleAlertsConfigParser.class);

	public WorkflowSubtitleAlertsConfigModel parseConfig(int x, int y, int width, int height, boolean opaque, Font font, String labelText, String xml) {
		String indicatorId = null;
		if (xml != null) {
			try {
				indicatorId = Xml2Utils.getRootElement(xml).getChildTextTrim("indicatorId");
			} catch (JDOMException | IOException e) {
				_log.error("WorkflowSubtitleAlerts config parsing", e);
			}
		}
		return new WorkflowSubtitleAlertsConfigModel(x, y, width, height, opaque, font, labelText, indicatorId == null ? "" : indicatorId);
	}
}
