package fr.fenvavio.ui.eventlogs.model;

import java.util.List;

/**
 * A line of a pattern: its cells, left to right.
 */
public class EventLogLineModel {

	private final List<EventLogCellModel> m_cells;

	public EventLogLineModel(List<EventLogCellModel> cells) {
		m_cells = cells;
	}

	public List<EventLogCellModel> getCells() {
		return m_cells;
	}
}
