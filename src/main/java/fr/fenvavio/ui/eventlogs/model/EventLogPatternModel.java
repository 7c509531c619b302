package fr.fenvavio.ui.eventlogs.model;

import java.util.List;

/**
 * How an event is laid out: its lines, top to bottom.
 */
public class EventLogPatternModel {

	private final String m_id;
	private final String m_name;
	private final List<EventLogLineModel> m_lines;

	public EventLogPatternModel(String id, String name, List<EventLogLineModel> lines) {
		m_id = id;
		m_name = name;
		m_lines = lines;
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	public List<EventLogLineModel> getLines() {
		return m_lines;
	}
}
