package fr.fenvavio.ui.timeline_alerts.model;

/**
 * One alert of a timeline-alert zone: id, date (epoch ms), level (Nagios codes: 0 OK, 1 warning,
 * 2 critical, 3 unknown) and text.
 */
public class TimelineAlertModel {

	private final String m_id;
	private final long m_date;
	private final int m_level;
	private final String m_text;

	public TimelineAlertModel(String id, long date, int level, String text) {
		m_id = id;
		m_date = date;
		m_level = level;
		m_text = text;
	}

	public String getId() {
		return m_id;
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
