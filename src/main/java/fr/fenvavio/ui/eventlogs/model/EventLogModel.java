package fr.fenvavio.ui.eventlogs.model;

import java.util.Map;

/**
 * An event of an event-log zone: the id of its pattern and its fields by id.
 */
public class EventLogModel {

	private final String m_patternId;
	private final Map<String, EventLogField> m_fields;

	public EventLogModel(String patternId, Map<String, EventLogField> fields) {
		m_patternId = patternId;
		m_fields = fields;
	}

	public String getPatternId() {
		return m_patternId;
	}

	public Map<String, EventLogField> getFields() {
		return m_fields;
	}
}
