package fr.fenvavio.ui.eventboard.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.fenvavio.ui.eventboard.model.config.EventBoardModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;

import java.awt.Font;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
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
		assertEquals("1:a 1:b 1:c 1:d 1:e 2:f", ids(parser.parse(xml, null, 1, 1, "level", null, true, ChronoUnit.HOURS, 0, 0, -1, null)));
		// without a level field every event is at level 0
		assertEquals(9, parser.parse(xml, null, 1, -1, "", null, true, ChronoUnit.HOURS, 0, 0, -1, null).get(0).size());
		assertThrows(XMLStreamException.class, () -> sorted("<events><event>", "k", 1));
	}

	@Test
	void slidingAndFixedWindows() throws XMLStreamException {
		ZonedDateTime today = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
		long start = today.toInstant().toEpochMilli();
		String xml = events("today t=" + start, "yesterday t=" + (start - 1), "tomorrow t=" + today.plusDays(1).toInstant().toEpochMilli(), "none", "text t=x");
		// fixed: from the start of the unit, the end excluded
		assertEquals("0:today", ids(parser.parse(xml, null, 1, -1, null, "t", false, ChronoUnit.DAYS, 0, 1, -1, null)));
		assertEquals("0:today 0:yesterday", ids(parser.parse(xml, null, 1, -1, null, "t", true, ChronoUnit.DAYS, -1, 0, -1, null)));
	}

	@Test
	void purgeAfterTheTimeLimit() throws XMLStreamException {
		long now = System.currentTimeMillis();
		String xml = events("ended end=" + (now - 61 * 60000), "ending end=" + (now - 59 * 60000), "open");
		assertEquals("0:ending 0:open", ids(parser.parse(xml, null, 1, -1, null, null, true, ChronoUnit.HOURS, 0, 0, 1, "end")));
		assertEquals("0:ended 0:ending 0:open", ids(parser.parse(xml, null, 1, -1, null, null, true, ChronoUnit.HOURS, 0, 0, -1, "end")));
	}

	@Test
	void boardConfigDefaults() {
		// without DATA, and from a malformed value on
		for (String xml : new String[] { null, "<eventBoard><severity>2</severity><eventSortingMode>x</eventSortingMode><fieldForLevel>l</fieldForLevel></eventBoard>" }) {
			EventBoardModel model = new EventBoardConfigParser().parseConfig(1, 2, 3, 4, true, Font.decode(null), null, xml);
			assertEquals("null 1 Hours -1", model.getFieldForLevel() + " " + model.getEventSortingMode() + " " + model.getTimeWindowUnit() + " " + model.getPurgeAfter());
		}
	}
}
