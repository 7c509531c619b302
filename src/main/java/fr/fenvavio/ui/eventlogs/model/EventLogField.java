package fr.fenvavio.ui.eventlogs.model;

/**
 * A field of an event: the text of the pattern cell with the same id, with its own colours
 * (#RRGGBBAA), null when the cell's defaults apply.
 */
public class EventLogField {

	private final String m_text;
	private final String m_background;
	private final String m_foreground;

	public EventLogField(String id, String text, String background, String foreground) {
		m_text = text;
		m_background = background;
		m_foreground = foreground;
	}

	public String getText() {
		return m_text;
	}

	public String getBackground() {
		return m_background;
	}

	public String getForeground() {
		return m_foreground;
	}
}
