package fr.fenvavio.ui.eventboard.controller;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.eventboard.model.config.EventBoardModel;
import fr.fenvavio.ui.eventboard.model.config.EventColumnModel;
import fr.fenvavio.ui.eventboard.model.config.EventGroupModel;
import fr.fenvavio.ui.eventboard.model.config.EventGroupZoneModel;
import fr.fenvavio.ui.eventboard.model.config.EventZoneModel;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the DATA of an EVENTBOARD frame. Every element is optional (absent: the model default):
 * 
 * <pre>
 * &lt;eventBoard&gt;
 *   &lt;fieldForSorting&gt;start&lt;/fieldForSorting&gt;
 *   &lt;eventSortingMode&gt;1&lt;/eventSortingMode&gt;
 *   &lt;severity&gt;1&lt;/severity&gt;
 *   &lt;fieldForLevel&gt;level&lt;/fieldForLevel&gt;
 *   &lt;timeWindow fieldReference="start" sliding="true" unit="HOURS" inf="-2" sup="12"/&gt;
 *   &lt;purge after="1" timeLimitFieldReference="end"/&gt;
 *   &lt;levels&gt;&lt;level value="2" color="#C00000"/&gt;&lt;level value="1" color="#C07000"/&gt;&lt;/levels&gt;
 *   &lt;columns&gt;&lt;column field="start" width="20%" format="HH:mm"/&gt;&lt;column field="title" width="80%"/&gt;&lt;/columns&gt;
 * &lt;/eventBoard&gt;
 * </pre>
 * 
 * unit: a ChronoUnit name (MINUTES, HOURS, DAYS); format: a date pattern for epoch milliseconds.
 * The group summaries and counters configs are read here too (see {@link #readGroupZone}). A
 * malformed document or value is logged and ends the reading: the settings not read yet keep their
 * defaults.
 */
public class EventBoardConfigParser {
	private static final Logger _log = LoggerFactory.getLogger(EventBoardConfigParser.class);

	public EventBoardModel parseConfig(int x, int y, int width, int height, boolean opaque, Font font, String labelText, String xml) {
		EventBoardModel retour = new EventBoardModel(x, y, width, height, opaque, font, labelText);
		if (xml != null) {
			try {
				Element root = Xml2Utils.getRootElement(xml);
				retour.setFieldForSorting(root.getChildTextTrim("fieldForSorting"));
				if (root.getChild("eventSortingMode") != null) {
					retour.setEventSortingMode(Integer.parseInt(root.getChildTextTrim("eventSortingMode")));
				}
				if (root.getChild("severity") != null) {
					retour.setSeverity(Integer.parseInt(root.getChildTextTrim("severity")));
				}
				retour.setFieldForLevel(root.getChildTextTrim("fieldForLevel"));
				Element purge = root.getChild("purge");
				if (purge != null) {
					retour.setPurgeAfter(purge.getAttribute("after").getIntValue());
					retour.setPurgeTimeLimitFieldReference(purge.getAttributeValue("timeLimitFieldReference"));
				}
				readEventZone(root, retour, "levels", "level");
			} catch (JDOMException | IOException | RuntimeException e) {
				_log.error("EventBoard config parsing", e);
			}
		}
		return retour;
	}

	/**
	 * Reads a group summaries or counters config (root name free; counters have no columns):
	 * 
	 * <pre>
	 * &lt;eventGroupSummaries&gt;
	 *   &lt;statusId&gt;status&lt;/statusId&gt;
	 *   &lt;timeWindow fieldReference="start" sliding="false" unit="DAYS" inf="0" sup="1"/&gt;
	 *   &lt;groups&gt;&lt;group value="0" label="Planned" color="#305080"/&gt;&lt;group value="1" label="Running" color="#C07000"/&gt;&lt;/groups&gt;
	 *   &lt;columns&gt;&lt;column field="start" width="25%" format="HH:mm"/&gt;&lt;column field="title" width="75%"/&gt;&lt;/columns&gt;
	 * &lt;/eventGroupSummaries&gt;
	 * </pre>
	 * 
	 * Groups are shown in document order; a group without label shows its value.
	 * 
	 * @param xml null leaves the defaults
	 */
	public static void readGroupZone(String xml, EventGroupZoneModel model) {
		if (xml != null) {
			try {
				Element root = Xml2Utils.getRootElement(xml);
				model.setStatusId(root.getChildTextTrim("statusId"));
				readEventZone(root, model, "groups", "group");
			} catch (JDOMException | IOException | RuntimeException e) {
				_log.error("Event group zone config parsing", e);
			}
		}
	}

	/**
	 * Reads the timeWindow element, the groups (groupsName/groupName elements: value, label,
	 * color) and the columns (field, width as "25%", format).
	 */
	private static void readEventZone(Element root, EventZoneModel model, String groupsName, String groupName) throws JDOMException {
		Element window = root.getChild("timeWindow");
		if (window != null) {
			model.setTimeWindowFieldReference(window.getAttributeValue("fieldReference"));
			if (window.getAttribute("sliding") != null) {
				model.setSlidingTimeWindow(Boolean.parseBoolean(window.getAttributeValue("sliding")));
			}
			if (window.getAttribute("unit") != null) {
				model.setTimeWindowUnit(ChronoUnit.valueOf(window.getAttributeValue("unit").toUpperCase()));
			}
			Attribute inf = window.getAttribute("inf");
			if (inf != null) {
				model.setTimeWindowInf(inf.getIntValue());
			}
			Attribute sup = window.getAttribute("sup");
			if (sup != null) {
				model.setTimeWindowSup(sup.getIntValue());
			}
		}
		if (root.getChild(groupsName) != null) {
			List<EventGroupModel> groups = new ArrayList<EventGroupModel>();
			for (Element group : root.getChild(groupsName).getChildren(groupName)) {
				String color = group.getAttributeValue("color");
				groups.add(new EventGroupModel(group.getAttribute("value").getIntValue(), group.getAttributeValue("label", group.getAttributeValue("value")),
						color == null ? null : Color.decode(color)));
			}
			model.setGroups(groups);
		}
		if (root.getChild("columns") != null) {
			List<EventColumnModel> columns = new ArrayList<EventColumnModel>();
			for (Element column : root.getChild("columns").getChildren("column")) {
				// The last character of the width is dropped: "25%" gives 25.
				String width = column.getAttributeValue("width");
				columns.add(new EventColumnModel(column.getAttributeValue("field"), Integer.parseInt(width.substring(0, width.length() - 1)),
						column.getAttributeValue("format")));
			}
			model.setColumns(columns);
		}
	}
}
