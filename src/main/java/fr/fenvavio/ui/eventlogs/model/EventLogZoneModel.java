package fr.fenvavio.ui.eventlogs.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An event-log zone: its look (colours are #RRGGBBAA strings), its patterns by id and the events
 * received, oldest first, at most capacity of them.
 */
public class EventLogZoneModel {

	private final int m_x;
	private final int m_y;
	private final int m_width;
	private final int m_height;
	private final String m_title;
	private final int m_titleHeight;
	private final int m_capacity;
	private final String m_borderColor;
	private final int m_borderSize;
	private final String m_foreground;
	private final String m_background;
	private final int m_direction;
	private final String m_patternsDefaultForeground;
	private final String m_fontFamily;
	private final String m_fontStyle;
	private final int m_lineHeight;
	private final Map<String, EventLogPatternModel> m_patterns;
	private final ArrayDeque<EventLogModel> m_eventLogs = new ArrayDeque<EventLogModel>();

	/**
	 * @param direction 1 to show the oldest event first, 0 to show the newest first
	 * @param patternsDefaultForeground may be null
	 */
	public EventLogZoneModel(int x, int y, int width, int height, String title, int titleHeight, int capacity, String borderColor,
			int borderSize, String foreground, String background, int direction, String patternsDefaultForeground, String fontFamily,
			String fontStyle, int lineHeight, Map<String, EventLogPatternModel> patterns) {
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		m_title = title;
		m_titleHeight = titleHeight;
		m_capacity = capacity;
		m_borderColor = borderColor;
		m_borderSize = borderSize;
		m_foreground = foreground;
		m_background = background;
		m_direction = direction;
		m_patternsDefaultForeground = patternsDefaultForeground;
		m_fontFamily = fontFamily;
		m_fontStyle = fontStyle;
		m_lineHeight = lineHeight;
		m_patterns = patterns;
	}

	/**
	 * Appends the events of a frame in their order, then drops the oldest beyond the capacity.
	 */
	public synchronized void addEventLogs(ArrayDeque<EventLogModel> eventLogs) {
		m_eventLogs.addAll(eventLogs);
		while (m_eventLogs.size() > Math.max(0, m_capacity)) {
			m_eventLogs.pollFirst();
		}
	}

	/**
	 * @return a copy of the events, oldest first
	 */
	public synchronized List<EventLogModel> getEventLogs() {
		return new ArrayList<EventLogModel>(m_eventLogs);
	}

	public int getX() {
		return m_x;
	}

	public int getY() {
		return m_y;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public String getTitle() {
		return m_title;
	}

	public int getTitleHeight() {
		return m_titleHeight;
	}

	public String getBorderColor() {
		return m_borderColor;
	}

	public int getBorderSize() {
		return m_borderSize;
	}

	public String getForeground() {
		return m_foreground;
	}

	public String getBackground() {
		return m_background;
	}

	public int getDirection() {
		return m_direction;
	}

	public String getPatternsDefaultForeground() {
		return m_patternsDefaultForeground;
	}

	public String getFontFamily() {
		return m_fontFamily;
	}

	public String getFontStyle() {
		return m_fontStyle;
	}

	public int getLineHeight() {
		return m_lineHeight;
	}

	public Map<String, EventLogPatternModel> getPatterns() {
		return m_patterns;
	}
}
