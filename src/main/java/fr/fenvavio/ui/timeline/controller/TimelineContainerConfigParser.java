package fr.fenvavio.ui.timeline.controller;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.timeline.model.TimelineModel;
import fr.fenvavio.ui.timeline.view.TimelineContainer;

import java.io.IOException;
import java.util.concurrent.ConcurrentMap;

import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * Builds a timeline zone from the DATA of a TIMELINE frame. The two documents of the zone are:
 *
 * <pre>
 * &lt;!-- TIMELINE DATA: past/future are the minutes shown before/after now (optional, 30 and 180) --&gt;
 * &lt;timelines past="30" future="180"&gt;
 *   &lt;timeline id="CH1" label="Channel 1"/&gt;   &lt;!-- label optional, the id by default --&gt;
 * &lt;/timelines&gt;
 *
 * &lt;!-- TIMELINEDATA DATA: each channel carries the full event set of the timeline whose id it contains --&gt;
 * &lt;channels&gt;
 *   &lt;channel id="PLAYOUT-CH1-MAIN" backup="false" fromCache="false"&gt;
 *     &lt;event id="ev1" start="1767261600000" end="1767263400000"&gt;Morning news&lt;/event&gt;  &lt;!-- epoch ms --&gt;
 *   &lt;/channel&gt;
 * &lt;/channels&gt;
 * </pre>
 *
 * Element names are free: the children of the root are read in order. Zones showing the same
 * timeline id share its model.
 */
public class TimelineContainerConfigParser {

	public TimelineContainerConfigParser() {
	}

	/**
	 * @param xml the TIMELINE DATA
	 * @param models the shared timeline models by id; missing ones are added
	 * @return the zone, not started and without bounds
	 * @throws IllegalArgumentException when the XML cannot be read, or a timeline has no id
	 */
	public TimelineContainer parseCongig(String xml, ConcurrentMap<String, TimelineModel> models) {
		Element root;
		try {
			root = Xml2Utils.getRootElement(xml);
		} catch (JDOMException | IOException e) {
			throw new IllegalArgumentException(e);
		}
		TimelineContainer retour = new TimelineContainer();
		retour.setWindow(minutes(root, "past", 30), minutes(root, "future", 180));
		// checked first, so that a rejected document adds no model
		for (Element timeline : root.getChildren()) {
			String id = timeline.getAttributeValue("id");
			if (id == null || id.isEmpty()) {
				throw new IllegalArgumentException("timeline without id: " + Xml2Utils.toString(timeline));
			}
		}
		for (Element timeline : root.getChildren()) {
			String id = timeline.getAttributeValue("id");
			String label = timeline.getAttributeValue("label", id);
			models.putIfAbsent(id, new TimelineModel());
			retour.addTimeline(models.get(id), label);
		}
		return retour;
	}

	private static int minutes(Element root, String name, int defaultValue) {
		String value = root.getAttributeValue(name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}
}
