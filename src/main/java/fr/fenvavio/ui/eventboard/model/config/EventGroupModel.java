package fr.fenvavio.ui.eventboard.model.config;

import java.awt.Color;

/**
 * A value of the grouping field (board level or summaries/counters status) with its label and
 * colour.
 */
public class EventGroupModel {

	private final int m_value;
	private final String m_label;
	private final Color m_color;

	/**
	 * @param color null for no fill
	 */
	public EventGroupModel(int value, String label, Color color) {
		m_value = value;
		m_label = label;
		m_color = color;
	}

	public int getValue() {
		return m_value;
	}

	public String getLabel() {
		return m_label;
	}

	public Color getColor() {
		return m_color;
	}
}
