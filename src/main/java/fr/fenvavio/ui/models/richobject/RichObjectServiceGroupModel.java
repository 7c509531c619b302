package fr.fenvavio.ui.models.richobject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A rich-object service group: its type and its services by id, in document order.
 */
public class RichObjectServiceGroupModel {

	private final String m_type;
	private final Map<String, RichObjectServiceModel> m_serviceMap = new LinkedHashMap<String, RichObjectServiceModel>();

	/**
	 * @param type "" when the group has none
	 */
	public RichObjectServiceGroupModel(String type) {
		m_type = type;
	}

	public String getType() {
		return m_type;
	}

	public Map<String, RichObjectServiceModel> getServiceMap() {
		return m_serviceMap;
	}
}
