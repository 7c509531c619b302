package fr.fenvavio.ui.timeline.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom2.Element;

/**
 * The events of one timeline (a channel), filled from TIMELINEDATA by the model's updater thread and
 * read by the painting thread. Events are gathered in a pending list and published all at once by
 * updateEvents(), so a half-filled channel is never shown.
 */
public class TimelineModel {

	/**
	 * One event of a timeline: its start and end (epoch ms) and title.
	 */
	public static final class Event {
		private final long m_start;
		private final long m_end;
		private final String m_title;

		public Event(long start, long end, String title) {
			m_start = start;
			m_end = end;
			m_title = title;
		}

		public long getStart() {
			return m_start;
		}

		public long getEnd() {
			return m_end;
		}

		public String getTitle() {
			return m_title;
		}
	}

	private final List<Event> m_pendingEvents = new ArrayList<Event>();
	private volatile List<Event> m_events = Collections.emptyList();
	private volatile boolean m_upToDate = false;
	private volatile boolean m_backup = false;
	private volatile boolean m_fromCache = false;

	/**
	 * @param upToDate false when the last document had no channel for this timeline
	 */
	public void setUpToDate(boolean upToDate) {
		m_upToDate = upToDate;
	}

	public boolean isUpToDate() {
		return m_upToDate;
	}

	public void setBackup(boolean backup) {
		m_backup = backup;
	}

	public boolean isBackup() {
		return m_backup;
	}

	public void setFromCache(boolean fromCache) {
		m_fromCache = fromCache;
	}

	public boolean isFromCache() {
		return m_fromCache;
	}

	/**
	 * Empties the pending events; the shown events stay until updateEvents().
	 */
	public void clear() {
		m_pendingEvents.clear();
	}

	/**
	 * Adds one event element (id, start and end attributes in epoch ms, the text as title) to the
	 * pending events.
	 *
	 * @throws NumberFormatException when start or end is missing or not a number
	 */
	public void addEventFromXml(Element event) {
		long start = Long.parseLong(event.getAttributeValue("start"));
		long end = Long.parseLong(event.getAttributeValue("end"));
		m_pendingEvents.add(new Event(start, end, event.getTextTrim()));
	}

	/**
	 * Publishes the pending events, sorted by start, as the events shown.
	 */
	public void updateEvents() {
		List<Event> events = new ArrayList<Event>(m_pendingEvents);
		events.sort(Comparator.comparingLong(Event::getStart));
		m_events = Collections.unmodifiableList(events);
	}

	/**
	 * @return the events shown, sorted by start
	 */
	public List<Event> getEvents() {
		return m_events;
	}
}
