package fr.fenvavio.ui.eventboard.model.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event of an events document: its id and its fields (field id to text), in document order.
 */
public class EventModel {

	private final String m_id;
	private final Map<String, String> m_fields = new LinkedHashMap<String, String>();

	public EventModel(String id) {
		m_id = id;
	}

	public String getId() {
		return m_id;
	}

	public void putField(String fieldId, String value) {
		m_fields.put(fieldId, value);
	}

	/**
	 * @return the field's text, null when the event has no such field
	 */
	public String getField(String fieldId) {
		return m_fields.get(fieldId);
	}

	public Map<String, String> getFields() {
		return m_fields;
	}
}
