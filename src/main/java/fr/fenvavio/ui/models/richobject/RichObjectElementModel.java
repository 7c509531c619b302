package fr.fenvavio.ui.models.richobject;

import java.util.Map;

/**
 * An element of a rich-object service: all the attributes it was sent with, by name.
 */
public class RichObjectElementModel {

	private final Map<String, String> m_properties;

	public RichObjectElementModel(Map<String, String> properties) {
		m_properties = properties;
	}

	/**
	 * @return the property's value, null when the element has none
	 */
	public String getProperty(String name) {
		return m_properties.get(name);
	}
}
