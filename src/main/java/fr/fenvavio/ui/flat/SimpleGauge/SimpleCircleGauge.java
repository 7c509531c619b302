package fr.fenvavio.ui.flat.SimpleGauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * Flat ring gauge: a grey track, a coloured arc for the part of the range reached, the value and
 * its unit in the centre and the description below.
 */
public class SimpleCircleGauge extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	static final Color			DEFAULT_COLOR		= new Color(0x33, 0x66, 0xff);
	static final Color			TRACK				= new Color(255, 255, 255, 50);

	private final GlidingValue	m_value				= new GlidingValue(this, 0);
	private double				m_dMin				= 0;
	private double				m_dMax				= 100;
	private String				m_sUnit				= "";
	private String				m_sDescription		= "";
	private Color				m_cColor			= DEFAULT_COLOR;

	public SimpleCircleGauge()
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
	 * @return the part of the range a value reaches, from 0 to 1
	 */
	static double fraction(double value, double min, double max)
	{
		double retour = max > min ? (value - min) / (max - min) : 0;
		return Math.max(0, Math.min(1, retour));
	}

	/**
	 * @return the value with at most one decimal
	 */
	static String format(double value)
	{
		String retour = String.format(Locale.ROOT, "%.1f", value);
		return retour.endsWith(".0") ? retour.substring(0, retour.length() - 2) : retour;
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
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font font = getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		double shown = m_value.shown();
		double size = Math.min(getWidth(), getHeight() * 0.8) - 2;
		String text = (format(shown) + " " + m_sUnit).trim();
		paintRing(g2, font, (getWidth() - size) / 2, 1, size, fraction(shown, m_dMin, m_dMax), m_cColor, text, m_sDescription);
		g2.dispose();
	}
}
