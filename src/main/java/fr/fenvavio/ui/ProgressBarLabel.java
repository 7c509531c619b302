package fr.fenvavio.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label over a progress bar: the left value% of its width is filled with a vertical gradient.
 */
public class ProgressBarLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private Color m_cGradientColor1 = Color.LIGHT_GRAY;
	private Color m_cGradientColor2 = Color.GRAY;
	private int m_iValue = 0;

	public ProgressBarLabel() {
		super();
	}

	public void setGradientColor2(Color color) {
		m_cGradientColor2 = color;
		repaint();
	}

	/**
	 * @param percent filled part of the width, kept within 0-100
	 */
	public void setValue(int percent) {
		m_iValue = Math.max(0, Math.min(100, percent));
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (isOpaque()) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			g2.setPaint(new GradientPaint(0, 0, m_cGradientColor1, 0, getHeight(), m_cGradientColor2));
			g2.fillRect(0, 0, getWidth() * m_iValue / 100, getHeight());
			// The background is already painted, so the look and feel draws only the text and icon.
			if (ui != null) {
				ui.paint(g2, this);
			}
		} finally {
			g2.dispose();
		}
	}
}
