package fr.fenvavio.ui.eventboard.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.ui.eventboard.model.config.EventBoardModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;

import java.awt.Color;
import java.awt.Font;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;

/**
 * The rules of the event data parser and the board config parser.
 */
class EventBoardParsersTest {

	private final EventBoardDataParser parser = new EventBoardDataParser();

	private static String events(String... events) {
		StringBuilder retour = new StringBuilder("<events>");
		for (String event : events) {
			String[] fields = event.split(" ");
			retour.append("<event id=\"").append(fields[0]).append("\">");
			for (int i = 1; i < fields.length; i++) {
				String[] field = fields[i].split("=");
				retour.append("<field id=\"").append(field[0]).append("\"> ").append(field[1]).append(" </field>");
			}
			retour.append("</event>");
		}
		return retour.append("</events>").toString();
	}

	private static String ids(Map<Integer, Set<EventModel>> data) {
		List<String> retour = new ArrayList<String>();
		data.forEach((level, set) -> set.forEach(e -> retour.add(level + ":" + e.getId())));
		return String.join(" ", retour);
	}

	private Map<Integer, Set<EventModel>> sorted(String xml, String field, int mode) throws XMLStreamException {
		return parser.parse(xml, field, mode, -1, "level", null, true, ChronoUnit.HOURS, 0, 0, -1, null);
	}

	@Test
	void groupsByLevelFiltersBySeverityAndSortsBothWays() throws XMLStreamException {
		String xml = events("a level=1 k=10", "b level=1 k=9", "c level=1 k=x", "d level=1", "e level=1 k=9", "f level=2 k=1",
				"g level=0 k=1", "h level=high k=1", "i k=1");
		// numbers numerically before texts, missing last, equal values in document order
		assertEquals("0:g 1:b 1:e 1:a 1:c 1:d 2:f", ids(sorted(xml, "k", 1)));
		assertEquals("0:g 1:c 1:a 1:b 1:e 1:d 2:f", ids(sorted(xml, "k", 0)));
		assertEquals("0:g 1:a 1:b 1:c 1:d 1:e 2:f", ids(sorted(xml, null, 1)));
		assertEquals("1:a 1:b 1:c 1:d 1:e 2:f", ids(parser.parse(xml, null, 1, 1, "level", null, true, ChronoUnit.HOURS, 0, 0, -1, null)));
		// without a level field every event is at level 0
		assertEquals(9, parser.parse(xml, null, 1, -1, "", null, true, ChronoUnit.HOURS, 0, 0, -1, null).get(0).size());
		assertTrue(sorted("<events/>", "k", 1).isEmpty());
		assertThrows(XMLStreamException.class, () -> sorted("<events><event>", "k", 1));
	}

	@Test
	void slidingAndFixedWindows() throws XMLStreamException {
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		String xml = events("today t=" + (today + 1000), "yesterday t=" + (today - 1000), "none", "text t=x");
		assertEquals("0:today", ids(parser.parse(xml, null, 1, -1, null, "t", false, ChronoUnit.DAYS, 0, 1, -1, null)));
		assertEquals("0:today 0:yesterday", ids(parser.parse(xml, null, 1, -1, null, "t", true, ChronoUnit.DAYS, -1, 0, -1, null)));
		// the end is excluded
		assertEquals("", ids(parser.parse(xml, null, 1, -1, null, "t", false, ChronoUnit.DAYS, 0, 0, -1, null)));
	}

	@Test
	void purgeAfterTheTimeLimit() throws XMLStreamException {
		long now = System.currentTimeMillis();
		String xml = events("ended end=" + (now - 61 * 60000), "ending end=" + (now - 59 * 60000), "open");
		assertEquals("0:ending 0:open", ids(parser.parse(xml, null, 1, -1, null, null, true, ChronoUnit.HOURS, 0, 0, 1, "end")));
		assertEquals("0:ended 0:ending 0:open", ids(parser.parse(xml, null, 1, -1, null, null, true, ChronoUnit.HOURS, 0, 0, -1, "end")));
	}

	@Test
	void boardConfig() {
		Font font = Font.decode(null);
		EventBoardModel model = new EventBoardConfigParser().parseConfig(1, 2, 3, 4, true, font, null,
				"<eventBoard><fieldForSorting>start</fieldForSorting><eventSortingMode>0</eventSortingMode><severity>2</severity>"
						+ "<fieldForLevel>level</fieldForLevel><timeWindow fieldReference=\"start\" sliding=\"false\" unit=\"days\" inf=\"-2\" sup=\"12\"/>"
						+ "<purge after=\"1\" timeLimitFieldReference=\"end\"/><levels><level value=\"2\" color=\"#C00000\"/></levels>"
						+ "<columns><column field=\"start\" width=\"20%\" format=\"HH:mm\"/><column field=\"title\" width=\"80%\"/></columns></eventBoard>");
		assertEquals("start 0 2 level start false DAYS -2 12 1 end", model.getFieldForSorting() + " " + model.getEventSortingMode() + " "
				+ model.getSeverity() + " " + model.getFieldForLevel() + " " + model.getTimeWindowFieldReference() + " " + model.isSlidingTimeWindow() + " "
				+ model.getTimeWindowUnit().name() + " " + model.getTimeWindowInf() + " " + model.getTimeWindowSup() + " " + model.getPurgeAfter() + " "
				+ model.getPurgeTimeLimitFieldReference());
		assertEquals(new Color(0xC00000), model.getGroups().get(0).getColor());
		EventModel event = new EventModel("e");
		event.putField("start", Long.toString(LocalDate.now().atTime(7, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		event.putField("title", "Encoder");
		assertEquals("07:05 Encoder 20", model.getColumns().get(0).getText(event) + " " + model.getColumns().get(1).getText(event) + " "
				+ model.getColumns().get(0).getWidth());

		// without DATA, and from a malformed value on, the defaults
		for (String xml : new String[] { null, "<eventBoard><severity>2</severity><eventSortingMode>x</eventSortingMode><fieldForLevel>l</fieldForLevel></eventBoard>" }) {
			model = new EventBoardConfigParser().parseConfig(1, 2, 3, 4, true, font, null, xml);
			assertNull(model.getFieldForLevel());
			assertEquals(1, model.getEventSortingMode());
			assertEquals(ChronoUnit.HOURS, model.getTimeWindowUnit());
			assertEquals(-1, model.getPurgeAfter());
		}
	}
}
