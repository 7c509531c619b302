package fr.fenvavio.ui.eventlogs.model;

/**
 * A cell of a pattern line: the id of the event field it shows, its share of the width in percent,
 * its alignment ("left", "center" or "right"; may be null), its default colours (#RRGGBBAA) and the
 * size of its border.
 */
public class EventLogCellModel {

	private final String m_id;
	private final int m_widthPercent;
	private final String m_textAlign;
	private final String m_defaultBackground;
	private final String m_defaultForeground;
	private final int m_borderSize;

	public EventLogCellModel(String id, int widthPercent, String textAlign, String defaultBackground, String defaultForeground, int borderSize) {
		m_id = id;
		m_widthPercent = widthPercent;
		m_textAlign = textAlign;
		m_defaultBackground = defaultBackground;
		m_defaultForeground = defaultForeground;
		m_borderSize = borderSize;
	}

	public String getId() {
		return m_id;
	}

	public int getWidthPercent() {
		return m_widthPercent;
	}

	public String getTextAlign() {
		return m_textAlign;
	}

	public String getDefaultBackground() {
		return m_defaultBackground;
	}

	public String getDefaultForeground() {
		return m_defaultForeground;
	}

	public int getBorderSize() {
		return m_borderSize;
	}
}
