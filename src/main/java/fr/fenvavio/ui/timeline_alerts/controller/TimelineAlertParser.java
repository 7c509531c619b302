package fr.fenvavio.ui.timeline_alerts.controller;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertModel;

import java.io.IOException;
import java.util.ArrayList;

import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * Reads the DATA of a "workflowData" frame, the full set of alerts (the root's name is free):
 *
 * <pre>
 * &lt;alerts&gt;
 *   &lt;!-- date in epoch ms; level 0 OK, 1 warning, 2 critical, 3 unknown (optional, 0) --&gt;
 *   &lt;alert id="a1" date="1767262500000" level="2"&gt;Subtitles missing: Morning news&lt;/alert&gt;
 * &lt;/alerts&gt;
 * </pre>
 */
public class TimelineAlertParser {

	/**
	 * @throws NumberFormatException when an alert's date or level is not a number
	 */
	public ArrayList<TimelineAlertModel> parse(String xml) throws JDOMException, IOException {
		ArrayList<TimelineAlertModel> retour = new ArrayList<TimelineAlertModel>();
		Element root = Xml2Utils.getRootElement(xml);
		for (Element alert : root.getChildren("alert")) {
			long date = Long.parseLong(alert.getAttributeValue("date"));
			String level = alert.getAttributeValue("level");
			retour.add(new TimelineAlertModel(date, level == null ? 0 : Integer.parseInt(level.trim()),
					alert.getTextTrim()));
		}
		return retour;
	}
}
