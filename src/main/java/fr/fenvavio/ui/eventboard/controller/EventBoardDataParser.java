package fr.fenvavio.ui.eventboard.controller;

import fr.fenvavio.ui.eventboard.model.data.EventModel;

import java.io.StringReader;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the events DATA of the board, group summaries and group counters frames, and keeps the
 * events a zone shows, grouped and sorted. Layout (root name free, times in epoch milliseconds):
 * 
 * <pre>
 * &lt;events&gt;
 *   &lt;event id="e1"&gt;&lt;field id="start"&gt;1718000000000&lt;/field&gt;&lt;field id="level"&gt;2&lt;/field&gt;&lt;field id="title"&gt;Encoder 3 down&lt;/field&gt;&lt;/event&gt;
 * &lt;/events&gt;
 * </pre>
 * 
 * Each frame is a full snapshot. No state is kept between calls.
 */
public class EventBoardDataParser {
	private static final Logger _log = LoggerFactory.getLogger(EventBoardDataParser.class);

	/**
	 * Rules in this order: level, minimum severity, time window, purge, then sorting inside each
	 * level.
	 * 
	 * @param fieldForSorting field the events of a level are sorted on (numbers before texts,
	 *            missing values last); null keeps document order
	 * @param eventSortingMode 1 ascending, any other value descending
	 * @param severity minimum level kept; negative keeps all
	 * @param fieldForLevel integer field giving the level; null puts every event at level 0. An
	 *            event without a valid level is left out
	 * @param timeWindowFieldReference time field that must lie in [base + inf, base + sup); null
	 *            for no window. Events without a valid time are left out
	 * @param slidingTimeWindow base = now when true, else now truncated to the unit (DAYS: today
	 *            00:00)
	 * @param purgeAfter an event is left out once its purge field + purgeAfter units is past;
	 *            negative for no purge. Events without a valid purge time are kept
	 * @return level to events, only levels holding events, in ascending level order
	 */
	public Map<Integer, Set<EventModel>> parse(String xml, String fieldForSorting, int eventSortingMode, int severity, String fieldForLevel,
			String timeWindowFieldReference, boolean slidingTimeWindow, ChronoUnit timeWindowUnit, int timeWindowInf, int timeWindowSup,
			int purgeAfter, String purgeTimeLimitFieldReference) throws XMLStreamException {
		long now = System.currentTimeMillis();
		ZonedDateTime base = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault());
		boolean window = isSet(timeWindowFieldReference);
		long windowStart = 0;
		long windowEnd = 0;
		if (window) {
			if (!slidingTimeWindow) {
				base = base.truncatedTo(timeWindowUnit);
			}
			windowStart = base.plus(timeWindowInf, timeWindowUnit).toInstant().toEpochMilli();
			windowEnd = base.plus(timeWindowSup, timeWindowUnit).toInstant().toEpochMilli();
		}
		boolean purge = purgeAfter >= 0 && isSet(purgeTimeLimitFieldReference);

		Map<Integer, List<EventModel>> levels = new TreeMap<Integer, List<EventModel>>();
		for (EventModel event : readEvents(xml)) {
			int level = 0;
			if (isSet(fieldForLevel)) {
				Long value = toLong(event.getField(fieldForLevel));
				if (value == null || value.intValue() != value) {
					_log.debug("Event {} has no level", event.getId());
					continue;
				}
				level = value.intValue();
			}
			if (severity >= 0 && level < severity) {
				continue;
			}
			if (window) {
				Long time = toLong(event.getField(timeWindowFieldReference));
				if (time == null || time < windowStart || time >= windowEnd) {
					continue;
				}
			}
			if (purge) {
				Long limit = toLong(event.getField(purgeTimeLimitFieldReference));
				if (limit != null && Instant.ofEpochMilli(limit).atZone(ZoneId.systemDefault()).plus(purgeAfter, timeWindowUnit).toInstant().toEpochMilli() < now) {
					continue;
				}
			}
			levels.computeIfAbsent(level, k -> new ArrayList<EventModel>()).add(event);
		}

		Map<Integer, Set<EventModel>> retour = new TreeMap<Integer, Set<EventModel>>();
		for (Map.Entry<Integer, List<EventModel>> level : levels.entrySet()) {
			// the sort is stable: equal values keep document order
			if (isSet(fieldForSorting)) {
				level.getValue().sort(comparator(fieldForSorting, eventSortingMode == 1));
			}
			retour.put(level.getKey(), new LinkedHashSet<EventModel>(level.getValue()));
		}
		return retour;
	}

	private static List<EventModel> readEvents(String xml) throws XMLStreamException {
		List<EventModel> retour = new ArrayList<EventModel>();
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		try {
			EventModel event = null;
			while (reader.hasNext()) {
				int type = reader.next();
				if (type == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("event")) {
					event = new EventModel(reader.getAttributeValue(null, "id"));
					retour.add(event);
				} else if (type == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("field") && event != null) {
					String fieldId = reader.getAttributeValue(null, "id");
					event.putField(fieldId, reader.getElementText().trim());
				} else if (type == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals("event")) {
					event = null;
				}
			}
		} finally {
			reader.close();
		}
		return retour;
	}

	/**
	 * Ascending: numbers (as longs) before texts; descending reverses it. Missing values last
	 * whatever the direction.
	 */
	private static Comparator<EventModel> comparator(String field, boolean ascending) {
		return (a, b) -> {
			String textA = a.getField(field);
			String textB = b.getField(field);
			if (textA == null || textB == null) {
				return textA == null ? (textB == null ? 0 : 1) : -1;
			}
			Long numberA = toLong(textA);
			Long numberB = toLong(textB);
			int retour;
			if (numberA != null && numberB != null) {
				retour = Long.compare(numberA, numberB);
			} else if (numberA != null || numberB != null) {
				retour = numberA != null ? -1 : 1;
			} else {
				retour = textA.compareTo(textB);
			}
			return ascending ? retour : -retour;
		};
	}

	private static boolean isSet(String fieldId) {
		return fieldId != null && !fieldId.isEmpty();
	}

	private static Long toLong(String text) {
		Long retour = null;
		if (text != null) {
			try {
				retour = Long.parseLong(text);
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return retour;
	}
}
