package fr.fenvavio.ui.graphs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Battery icon filled up to the charge in percent, with the "NN %" text.
 */
public class BatteryCapacityPanel extends JComponent
{
	private static final long	serialVersionUID	= 1L;

	/** Painting and bounds, as scaled by the caller. For a capacity warn is above crit. */
	public double				crit, warn, max, min;

	private double				m_dValue			= 0;
	Color						m_cColor			= Color.green;

	public BatteryCapacityPanel()
	{
		setOpaque(false);
	}

	/**
	 * Sets the charge and colours it green, orange or red against the thresholds.
	 */
	public void setValueAndColor(double value)
	{
		m_cColor = Painting.colorOf(value, warn, crit, Color.green);
		setValue(value);
	}

	/**
	 * @param value the charge in percent
	 */
	public void setValue(double value)
	{
		m_dValue = value;
		repaint();
	}

	public void setColor(Color color)
	{
		m_cColor = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth(), h = getHeight();
		int tip = Math.max(3, w / 14), bw = w - tip - 4, bh = h - 4;
		int round = Math.max(4, Math.min(bw, bh) / 6);
		double f = Math.max(0, Math.min(100, m_dValue)) / 100;

		g2.setColor(new Color(255, 255, 255, 40));
		g2.fillRoundRect(2, 2, bw, bh, round, round);
		g2.setColor(m_cColor);
		g2.fillRoundRect(5, 5, (int) Math.round((bw - 6) * f), bh - 6, round, round);
		g2.setColor(Color.lightGray);
		g2.drawRoundRect(2, 2, bw, bh, round, round);
		g2.fillRect(2 + bw, 2 + bh / 3, tip, bh / 3);

		String text = Math.round(m_dValue) + " %";
		g2.setFont(Painting.fontOf(this).deriveFont(Font.BOLD, (float) Math.max(8, bh / 2.5)));
		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(Color.white);
		g2.drawString(text, 2 + (bw - fm.stringWidth(text)) / 2, 2 + (bh - fm.getHeight()) / 2 + fm.getAscent());
		g2.dispose();
	}
}
