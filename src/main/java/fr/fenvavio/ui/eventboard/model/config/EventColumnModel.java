package fr.fenvavio.ui.eventboard.model.config;

import fr.fenvavio.ui.eventboard.model.data.EventModel;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * A column of event rows: the field it shows, its width in percent of the row and, for time
 * fields, the date pattern their epoch milliseconds are shown with.
 */
public class EventColumnModel {

	private final String m_field;
	private final int m_width;
	private final DateTimeFormatter m_format;

	/**
	 * @param format date pattern, null to show the text as received
	 * @throws IllegalArgumentException when the pattern is invalid
	 */
	public EventColumnModel(String field, int width, String format) {
		m_field = field;
		m_width = width;
		m_format = format == null ? null : DateTimeFormatter.ofPattern(format);
	}

	public int getWidth() {
		return m_width;
	}

	/**
	 * @return the event's text for this column, formatted as a date when a pattern is set and the
	 *         value is a number; "" when the event lacks the field
	 */
	public String getText(EventModel event) {
		String retour = event.getField(m_field);
		if (retour == null) {
			retour = "";
		} else if (m_format != null) {
			try {
				retour = m_format.format(Instant.ofEpochMilli(Long.parseLong(retour)).atZone(ZoneId.systemDefault()));
			} catch (NumberFormatException e) {
				// not a time: shown as received
			}
		}
		return retour;
	}
}
