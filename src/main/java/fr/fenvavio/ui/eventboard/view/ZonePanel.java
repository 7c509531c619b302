package fr.fenvavio.ui.eventboard.view;

import fr.fenvavio.ui.eventboard.model.config.ZoneModel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * View of a zone of this area: bounds, font and opacity from its config model, black background
 * when opaque, white texts, a title line when the title is not empty. Painting uses the current
 * size and font only, which the layer rescales.
 */
public abstract class ZonePanel<M extends ZoneModel> extends JComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * Space around texts, in pixels.
	 */
	protected static final int PADDING = 2;

	private volatile M m_config;

	protected ZonePanel(M config) {
		m_config = config;
		setBackground(Color.BLACK);
		setForeground(Color.WHITE);
		applyConfig();
	}

	public M getConfigModel() {
		return m_config;
	}

	/**
	 * Keeps the new model and applies its unscaled bounds and font on the EDT, before the layer
	 * adds the view again and rescales it.
	 */
	public void setConfigModel(M config) {
		m_config = config;
		SwingUtilities.invokeLater(() -> {
			applyConfig();
			repaint();
		});
	}

	private void applyConfig() {
		M config = m_config;
		setBounds(config.getBounds());
		setFont(config.getFont());
		setOpaque(config.isOpaque());
	}

	/**
	 * @return the title line, null or empty for none
	 */
	protected String getTitle(M config) {
		return config.getLabel();
	}

	/**
	 * Paints the zone below its title line.
	 * 
	 * @param top first free line
	 * @param rowHeight height of a text line in the current font
	 */
	protected abstract void paintZone(Graphics2D g, M config, int top, int rowHeight);

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (isOpaque()) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			g2.setFont(getFont());
			M config = m_config;
			int rowHeight = g2.getFontMetrics().getHeight() + 2 * PADDING;
			int top = 0;
			String title = getTitle(config);
			if (title != null && !title.isEmpty()) {
				drawText(g2, title, null, 0, 0, getWidth(), rowHeight, false);
				top = rowHeight;
			}
			paintZone(g2, config, top, rowHeight);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Draws a text line in a cell, in the graphics' font, on the fill colour when not null, clipped
	 * to the cell and vertically centred.
	 */
	protected void drawText(Graphics2D g, String text, Color fill, int x, int y, int width, int height, boolean centred) {
		Graphics2D cell = (Graphics2D) g.create(x, y, width, height);
		if (fill != null) {
			cell.setColor(fill);
			cell.fillRect(0, 0, width, height);
		}
		cell.setColor(getForeground());
		FontMetrics fm = cell.getFontMetrics();
		int textX = centred ? (width - fm.stringWidth(text)) / 2 : PADDING;
		cell.drawString(text, textX, (height - fm.getHeight()) / 2 + fm.getAscent());
		cell.dispose();
	}
}
