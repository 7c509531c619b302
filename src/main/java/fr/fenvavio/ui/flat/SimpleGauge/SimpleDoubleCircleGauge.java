package fr.fenvavio.ui.flat.SimpleGauge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Two flat ring gauges side by side sharing one range and unit: the left one (In) and the right
 * one (Out).
 */
public class SimpleDoubleCircleGauge extends JComponent
{
	private static final long	serialVersionUID	= 1L;

	private final GlidingValue	m_left				= new GlidingValue(this, 0);
	private final GlidingValue	m_right				= new GlidingValue(this, 0);
	private double				m_dMin				= 0;
	private double				m_dMax				= 100;
	private String				m_sUnit				= "";
	private Color				m_cLeft				= SimpleCircleGauge.DEFAULT_COLOR;
	private Color				m_cRight			= SimpleCircleGauge.DEFAULT_COLOR;

	public SimpleDoubleCircleGauge()
	{
		setOpaque(false);
	}

	public void setUnit(String unit)
	{
		m_sUnit = unit == null ? "" : unit;
		repaint();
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

	public void setLeftValue(double value)
	{
		m_left.set(value);
	}

	public void setLeftColor(Color color)
	{
		m_cLeft = color;
		repaint();
	}

	public void setRightValue(double value)
	{
		m_right.set(value);
	}

	public void setRightColor(Color color)
	{
		m_cRight = color;
		repaint();
	}

	/**
	 * @param animated true to make later values glide from the shown ones
	 */
	public void setAnimated(boolean animated)
	{
		m_left.setAnimated(animated);
		m_right.setAnimated(animated);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font font = getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		double half = getWidth() / 2.0;
		double size = Math.min(half, getHeight() * 0.8) - 4;
		double left = m_left.shown(), right = m_right.shown();
		SimpleCircleGauge.paintRing(g2, font, (half - size) / 2, 1, size, SimpleCircleGauge.fraction(left, m_dMin, m_dMax), m_cLeft,
				(SimpleCircleGauge.format(left) + " " + m_sUnit).trim(), "In");
		SimpleCircleGauge.paintRing(g2, font, half + (half - size) / 2, 1, size, SimpleCircleGauge.fraction(right, m_dMin, m_dMax), m_cRight,
				(SimpleCircleGauge.format(right) + " " + m_sUnit).trim(), "Out");
		g2.dispose();
	}
}
