package fr.fenvavio.ui.widget;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Draws the last image scaled to fit (aspect kept) and centred, or a text when there is none.
 */
public final class ImagePane extends JComponent {

	private static final long serialVersionUID = 1L;

	private volatile BufferedImage m_image;
	private final String m_emptyText;

	public ImagePane(Color background, String emptyText) {
		m_emptyText = emptyText;
		setBackground(background);
		setForeground(Color.WHITE);
		setOpaque(true);
	}

	public void setImage(BufferedImage image) {
		m_image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		BufferedImage img = m_image;
		if (img == null) {
			if (m_emptyText != null) {
				g.setColor(getForeground());
				g.setFont(getFont());
				FontMetrics fm = g.getFontMetrics();
				g.drawString(m_emptyText, (getWidth() - fm.stringWidth(m_emptyText)) / 2, (getHeight() + fm.getAscent()) / 2);
			}
			return;
		}
		double scale = Math.min((double) getWidth() / img.getWidth(), (double) getHeight() / img.getHeight());
		int w = (int) Math.round(img.getWidth() * scale);
		int h = (int) Math.round(img.getHeight() * scale);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
	}
}
