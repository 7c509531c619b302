package fr.fenvavio.ui.timeline_alerts.model;

import java.awt.Font;

/**
 * Configuration of a timeline-alert zone: geometry, opacity, font, label and the minutes shown before
 * and after now.
 */
public class TimelineAlertZoneConfigModel {

	private final int m_x;
	private final int m_y;
	private final int m_width;
	private final int m_height;
	private final boolean m_opaque;
	private final Font m_font;
	private final String m_labelText;
	private final int m_pastMinutes;
	private final int m_futureMinutes;

	public TimelineAlertZoneConfigModel(int x, int y, int width, int height, boolean opaque, Font font, String labelText, int pastMinutes,
			int futureMinutes) {
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		m_opaque = opaque;
		m_font = font;
		m_labelText = labelText;
		m_pastMinutes = pastMinutes;
		m_futureMinutes = futureMinutes;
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

	public boolean isOpaque() {
		return m_opaque;
	}

	public Font getFont() {
		return m_font;
	}

	public String getLabelText() {
		return m_labelText;
	}

	public int getPastMinutes() {
		return m_pastMinutes;
	}

	public int getFutureMinutes() {
		return m_futureMinutes;
	}
}
