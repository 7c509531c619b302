package fr.fenvavio.ui.timeline_alerts.model;

/**
 * One alert of a timeline-alert zone: date (epoch ms), level (Nagios codes: 0 OK, 1 warning,
 * 2 critical, 3 unknown) and text.
 */
public class TimelineAlertModel {

	private final long m_date;
	private final int m_level;
	private final String m_text;

	public TimelineAlertModel(long date, int level, String text) {
		m_date = date;
		m_level = level;
		m_text = text;
	}

	public long getDate() {
		return m_date;
	}

	public int getLevel() {
		return m_level;
	}

	public String getText() {
		return m_text;
	}
}
