package fr.fenvavio.ui.flat.SimpleGauge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Two flat ring gauges side by side sharing one range and unit: the left one (In) and the right
 * one (Out).
 */
public class SimpleDoubleCircleGauge extends FlatGauge
{
	private static final long	serialVersionUID	= 1L;

	private final GlidingValue	m_left				= new GlidingValue(this, 0);
	private final GlidingValue	m_right				= new GlidingValue(this, 0);
	private Color				m_cLeft				= DEFAULT_COLOR;
	private Color				m_cRight			= DEFAULT_COLOR;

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
	void paintGauge(Graphics2D g2, Font font)
	{
		double half = getWidth() / 2.0;
		double size = Math.min(half, getHeight() * 0.8) - 4;
		double left = m_left.shown(), right = m_right.shown();
		SimpleCircleGauge.paintRing(g2, font, (half - size) / 2, 1, size, fraction(left), m_cLeft, text(left), "In");
		SimpleCircleGauge.paintRing(g2, font, half + (half - size) / 2, 1, size, fraction(right), m_cRight, text(right), "Out");
	}
}
