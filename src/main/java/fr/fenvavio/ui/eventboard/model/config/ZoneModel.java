package fr.fenvavio.ui.eventboard.model.config;

import java.awt.Font;
import java.awt.Rectangle;

/**
 * What every zone of this area takes from its frame: bounds (unscaled), opacity, font and label.
 * Shared by the event board, group summaries and counters, workflow subtitle alerts and conductor
 * train config models.
 */
public class ZoneModel {

	private final Rectangle m_bounds;
	private final boolean m_opaque;
	private final Font m_font;
	private final String m_label;

	public ZoneModel(int x, int y, int width, int height, boolean opaque, Font font, String label) {
		m_bounds = new Rectangle(x, y, width, height);
		m_opaque = opaque;
		m_font = font;
		m_label = label;
	}

	public Rectangle getBounds() {
		return new Rectangle(m_bounds);
	}

	public boolean isOpaque() {
		return m_opaque;
	}

	public Font getFont() {
		return m_font;
	}

	/**
	 * @return the zone title, null when the frame has none
	 */
	public String getLabel() {
		return m_label;
	}
}
