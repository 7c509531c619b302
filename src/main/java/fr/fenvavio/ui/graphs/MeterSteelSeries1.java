package fr.fenvavio.ui.graphs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

/**
 * Round dial with warning and critical sections, a needle, an LCD readout of the value and a
 * status LED.
 */
public class MeterSteelSeries1 extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	private static final Color	LCD					= new Color(0xC8, 0xD8, 0xB0);

	private double				m_dMin, m_dMax, m_dWarn, m_dCrit, m_dValue;
	private String				m_sTitle			= "";
	private String				m_sUnit				= "";
	/** LED colour, also tinting the LCD. */
	Color						m_cLed				= Color.green;
	/** Start angle of the scale (degrees, counterclockwise from 3 o'clock) and its clockwise extent. */
	private final double		m_dStart, m_dExtent;

	public MeterSteelSeries1(double value, Font font, double min, double max)
	{
		this(value, font, min, max, 225, 270);
	}

	MeterSteelSeries1(double value, Font font, double min, double max, double start, double extent)
	{
		m_dValue = value;
		m_dMin = min;
		m_dMax = max;
		m_dStart = start;
		m_dExtent = extent;
		setFont(font);
		setOpaque(false);
	}

	/**
	 * Sets the scale, the thresholds, the title and the unit. Repaints only when one of them
	 * changed.
	 */
	public void reInitialize(double min, double max, double warn, double crit, String title, String unit)
	{
		if (min != m_dMin || max != m_dMax || warn != m_dWarn || crit != m_dCrit || !String.valueOf(title).equals(m_sTitle) || !String.valueOf(unit).equals(m_sUnit))
		{
			m_dMin = min;
			m_dMax = max;
			m_dWarn = warn;
			m_dCrit = crit;
			m_sTitle = String.valueOf(title);
			m_sUnit = String.valueOf(unit);
			repaint();
		}
	}

	public void update(double value)
	{
		m_dValue = value;
		repaint();
	}

	public void setLedLcdNormal()
	{
		m_cLed = Color.green;
		repaint();
	}

	public void setLedLcdWarning()
	{
		m_cLed = Color.orange;
		repaint();
	}

	public void setLedLcdCritical()
	{
		m_cLed = Color.red;
		repaint();
	}

	/**
	 * @return the angle of a value on the scale, in degrees, the value clamped to the scale
	 */
	private double angle(double value)
	{
		return m_dStart - Painting.fraction(value, m_dMin, m_dMax) * m_dExtent;
	}

	private Arc2D section(double cx, double cy, double r, double from, double to)
	{
		double a = angle(Math.min(from, to)), b = angle(Math.max(from, to));
		return new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, a, b - a, Arc2D.OPEN);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth(), h = getHeight();
		boolean half = m_dExtent <= 180;
		double r = half ? Math.min(w / 2.0, h * 0.8) - 4 : Math.min(w, h) / 2.0 - 4;
		double cx = w / 2.0, cy = half ? (h - 1.1 * r) / 2.0 + r : h / 2.0;
		if (r < 10)
		{
			g2.dispose();
			return;
		}

		// Frame and face
		Shape face = half ? new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, 0, 180, Arc2D.CHORD) : new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r);
		g2.setPaint(new GradientPaint(0, (float) (cy - r), new Color(0x50, 0x50, 0x58), 0, (float) (half ? cy : cy + r), new Color(0x10, 0x10, 0x14)));
		g2.fill(face);
		g2.setColor(Color.lightGray);
		g2.setStroke(new BasicStroke((float) (r / 25)));
		g2.draw(face);

		// Sections: above the thresholds when warn < crit, below them otherwise
		double rs = r * 0.82;
		g2.setStroke(new BasicStroke((float) (r / 10), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
		if (m_dWarn != 0 || m_dCrit != 0)
		{
			g2.setColor(new Color(255, 165, 0, 200));
			g2.draw(section(cx, cy, rs, m_dWarn, m_dCrit));
			g2.setColor(new Color(255, 0, 0, 200));
			g2.draw(m_dWarn < m_dCrit ? section(cx, cy, rs, m_dCrit, m_dMax) : section(cx, cy, rs, m_dMin, m_dCrit));
		}

		// Ticks and their labels
		Font font = Painting.fontOf(this).deriveFont((float) Math.max(8, r / 8));
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		g2.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i <= 10; i++)
		{
			double v = m_dMin + (m_dMax - m_dMin) * i / 10;
			double a = Math.toRadians(angle(v));
			double cos = Math.cos(a), sin = Math.sin(a);
			g2.setColor(Color.white);
			g2.draw(new Line2D.Double(cx + cos * r * 0.9, cy - sin * r * 0.9, cx + cos * r * 0.74, cy - sin * r * 0.74));
			if (i % 2 == 0)
			{
				String label = Painting.format(v);
				g2.drawString(label, (float) (cx + cos * r * 0.6 - fm.stringWidth(label) / 2.0), (float) (cy - sin * r * 0.6 + fm.getAscent() / 2.0));
			}
		}

		// Title and LCD with the value and unit
		g2.drawString(m_sTitle, (float) (cx - fm.stringWidth(m_sTitle) / 2.0), (float) (cy - r * (half ? 0.3 : 0.25)));
		String text = Painting.format(m_dValue) + " " + m_sUnit;
		double lw = Math.max(fm.stringWidth(text) + 8, r * 0.6), lh = fm.getHeight() + 4;
		double ly = half ? cy - lh - r * 0.05 : cy + r * 0.35;
		RoundRectangle2D lcd = new RoundRectangle2D.Double(cx - lw / 2, ly, lw, lh, 6, 6);
		g2.setPaint(new GradientPaint(0, (float) ly, LCD, 0, (float) (ly + lh), mix(LCD, m_cLed)));
		g2.fill(lcd);
		g2.setColor(Color.black);
		g2.drawString(text, (float) (cx - fm.stringWidth(text) / 2.0), (float) (ly + 2 + fm.getAscent()));

		// LED, right of the LCD
		double led = Math.min(lh, r / 8);
		g2.setColor(m_cLed);
		g2.fill(new Ellipse2D.Double(cx + lw / 2 + 4, ly + (lh - led) / 2, led, led));

		// Needle
		double a = Math.toRadians(angle(m_dValue));
		g2.setColor(Color.red);
		g2.setStroke(new BasicStroke((float) Math.max(2, r / 30), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.draw(new Line2D.Double(cx, cy, cx + Math.cos(a) * r * 0.8, cy - Math.sin(a) * r * 0.8));
		g2.setColor(Color.darkGray);
		g2.fill(new Ellipse2D.Double(cx - r / 12, cy - r / 12, r / 6, r / 6));
		g2.dispose();
	}

	private static Color mix(Color a, Color b)
	{
		return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
	}
}
