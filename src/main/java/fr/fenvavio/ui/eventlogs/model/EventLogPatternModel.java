package fr.fenvavio.ui.eventlogs.model;

import java.util.List;

/**
 * How an event is laid out: its lines, top to bottom.
 */
public class EventLogPatternModel {

	private final List<EventLogLineModel> m_lines;

	public EventLogPatternModel(String id, String name, List<EventLogLineModel> lines) {
		m_lines = lines;
	}

	public List<EventLogLineModel> getLines() {
		return m_lines;
	}
}
