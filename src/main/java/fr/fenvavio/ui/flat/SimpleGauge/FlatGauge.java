package fr.fenvavio.ui.flat.SimpleGauge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * What the flat gauges share: the range and unit of their values, their colours, the value text and
 * the antialiased painting in the component's font.
 */
abstract class FlatGauge extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	static final Color			DEFAULT_COLOR		= new Color(0x33, 0x66, 0xff);
	static final Color			TRACK				= new Color(255, 255, 255, 50);

	private double				m_dMin				= 0;
	private double				m_dMax				= 100;
	private String				m_sUnit				= "";

	FlatGauge()
	{
		setOpaque(false);
	}

	public void setMin(double min)
	{
		m_dMin = min;
		repaint();
	}

	public void setMax(double max)
	{
		m_dMax = max;
		repaint();
	}

	public void setUnit(String unit)
	{
		m_sUnit = unit == null ? "" : unit;
		repaint();
	}

	/**
	 * @return the part of the range a value reaches, from 0 to 1
	 */
	double fraction(double value)
	{
		double retour = m_dMax > m_dMin ? (value - m_dMin) / (m_dMax - m_dMin) : 0;
		return Math.max(0, Math.min(1, retour));
	}

	/**
	 * @return the value with at most one decimal, then the unit
	 */
	String text(double value)
	{
		String retour = String.format(Locale.ROOT, "%.1f", value);
		if (retour.endsWith(".0"))
			retour = retour.substring(0, retour.length() - 2);
		return (retour + " " + m_sUnit).trim();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintGauge(g2, getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		g2.dispose();
	}

	/**
	 * Draws the gauge in the font of the component, or a plain 12 point font while it has none.
	 */
	abstract void paintGauge(Graphics2D g2, Font font);
}
