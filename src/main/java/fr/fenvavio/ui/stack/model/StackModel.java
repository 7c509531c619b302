package fr.fenvavio.ui.stack.model;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * A stack zone: its geometry and title, and the elements it holds (in it or leaving it). The model
 * keeps every element; the display cap of maxElements is applied by the StackPanel.
 */
public class StackModel {

	private final String m_id;
	private final String m_title;
	private final Color m_titleColor;
	private final Font m_titleFont;
	private final int m_maxElements;
	private final int m_x;
	private final int m_y;
	private final int m_width;
	private final int m_height;
	private final Color m_backgroundColor;
	private final Color m_borderColor;
	private final int m_borderThickness;
	private final List<ElementModel> m_elementModels = new ArrayList<ElementModel>();

	/**
	 * @param backgroundColor null for a transparent stack
	 */
	public StackModel(String id, String title, Color titleColor, Font titleFont, int maxElements, int x, int y, int width, int height,
			Color backgroundColor, Color borderColor, int borderThickness) {
		m_id = id;
		m_title = title;
		m_titleColor = titleColor;
		m_titleFont = titleFont;
		m_maxElements = maxElements;
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		m_backgroundColor = backgroundColor;
		m_borderColor = borderColor;
		m_borderThickness = borderThickness;
	}

	/**
	 * @return the live list of the elements of this stack
	 */
	public List<ElementModel> getElementModels() {
		return m_elementModels;
	}

	/**
	 * Appends the element, once.
	 */
	public void addElementModel(ElementModel elementModel) {
		if (!m_elementModels.contains(elementModel)) {
			m_elementModels.add(elementModel);
		}
	}

	public void removeAllElementModels() {
		m_elementModels.clear();
	}

	public String getId() {
		return m_id;
	}

	public String getTitle() {
		return m_title;
	}

	public Color getTitleColor() {
		return m_titleColor;
	}

	public Font getTitleFont() {
		return m_titleFont;
	}

	public int getMaxElements() {
		return m_maxElements;
	}

	public int getX() {
		return m_x;
	}

	public int getY() {
		return m_y;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public Color getBackgroundColor() {
		return m_backgroundColor;
	}

	public Color getBorderColor() {
		return m_borderColor;
	}

	public int getBorderThickness() {
		return m_borderThickness;
	}
}
