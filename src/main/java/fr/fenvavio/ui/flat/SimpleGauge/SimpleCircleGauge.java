package fr.fenvavio.ui.flat.SimpleGauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

/**
 * Flat ring gauge: a grey track, a coloured arc for the part of the range reached, the value and
 * its unit in the centre and the description below.
 */
public class SimpleCircleGauge extends FlatGauge
{
	private static final long	serialVersionUID	= 1L;

	private final GlidingValue	m_value				= new GlidingValue(this, 0);
	private String				m_sDescription		= "";
	private Color				m_cColor			= DEFAULT_COLOR;

	public void setDescription(String description)
	{
		m_sDescription = description == null ? "" : description;
		repaint();
	}

	public void setValue(double value)
	{
		m_value.set(value);
	}

	public void setColor(Color color)
	{
		m_cColor = color;
		repaint();
	}

	/**
	 * @param animated true to make later values glide from the shown one
	 */
	public void setAnimated(boolean animated)
	{
		m_value.setAnimated(animated);
	}

	/**
	 * Draws a ring gauge in the square of side size at x, y: the track, the arc clockwise from the
	 * top, the text in the centre and the description below the ring.
	 */
	static void paintRing(Graphics2D g2, Font font, double x, double y, double size, double fraction, Color color, String text, String description)
	{
		double thick = Math.max(3, size / 10);
		Arc2D ring = new Arc2D.Double(x + thick / 2, y + thick / 2, size - thick, size - thick, 90, 360, Arc2D.OPEN);
		g2.setStroke(new BasicStroke((float) thick, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
		g2.setColor(TRACK);
		g2.draw(ring);
		ring.setAngleExtent(-360 * fraction);
		g2.setColor(color);
		g2.draw(ring);

		g2.setColor(Color.white);
		g2.setFont(font.deriveFont(Font.BOLD, (float) Math.max(8, size / 5)));
		FontMetrics fm = g2.getFontMetrics();
		g2.drawString(text, (float) (x + (size - fm.stringWidth(text)) / 2), (float) (y + size / 2 + (fm.getAscent() - fm.getDescent()) / 2.0));
		g2.setFont(font.deriveFont((float) Math.max(8, size / 9)));
		fm = g2.getFontMetrics();
		g2.drawString(description, (float) (x + (size - fm.stringWidth(description)) / 2), (float) (y + size + fm.getAscent()));
	}

	@Override
	void paintGauge(Graphics2D g2, Font font)
	{
		double shown = m_value.shown();
		double size = Math.min(getWidth(), getHeight() * 0.8) - 2;
		paintRing(g2, font, (getWidth() - size) / 2, 1, size, fraction(shown), m_cColor, text(shown), m_sDescription);
	}
}
