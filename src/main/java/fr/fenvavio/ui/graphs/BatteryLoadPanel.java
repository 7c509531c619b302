package fr.fenvavio.ui.graphs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Load bar from the minimum to the maximum, coloured against the thresholds, with the value text.
 */
public class BatteryLoadPanel extends JComponent
{
	private static final long	serialVersionUID	= 1L;

	/** Painting and bounds, as scaled by the caller. */
	public double				crit, warn, max, min;

	private double				m_dValue			= 0;
	Color						m_cColor			= Color.green;

	public BatteryLoadPanel()
	{
		setOpaque(false);
	}

	/**
	 * Sets the load and colours it green, orange or red against the thresholds.
	 */
	public void setValue(double value)
	{
		m_dValue = value;
		m_cColor = Painting.colorOf(value, warn, crit, Color.green);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth() - 4, h = getHeight() - 4;
		double f = Painting.fraction(m_dValue, min, max);

		g2.setColor(new Color(255, 255, 255, 40));
		g2.fillRect(2, 2, w, h);
		g2.setColor(m_cColor);
		g2.fillRect(2, 2, (int) Math.round(w * f), h);
		g2.setColor(Color.lightGray);
		g2.drawRect(2, 2, w, h);

		String text = Painting.format(m_dValue);
		g2.setFont(Painting.fontOf(this).deriveFont(Font.BOLD, (float) Math.max(8, h / 2)));
		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(Color.white);
		g2.drawString(text, 2 + (w - fm.stringWidth(text)) / 2, 2 + (h - fm.getHeight()) / 2 + fm.getAscent());
		g2.dispose();
	}
}
