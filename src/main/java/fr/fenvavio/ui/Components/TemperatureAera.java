package fr.fenvavio.ui.Components;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * Translucent zone filling the component, coloured by its temperature like a patch of a heat map
 * laid over a floor plan, with the temperature written in its middle. The colour goes from blue
 * at MIN_CELSIUS through green to red at MAX_CELSIUS.
 */
public class TemperatureAera extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	static final float			MIN_CELSIUS			= 15;
	static final float			MAX_CELSIUS			= 35;
	private static final int	ALPHA				= 110;

	private float				m_fValue			= 0;

	public TemperatureAera()
	{
		setOpaque(false);
	}

	/**
	 * @param celsius the temperature of the zone
	 */
	public void set_value(float celsius)
	{
		m_fValue = celsius;
		repaint();
	}

	/**
	 * @return the translucent colour of a temperature: blue, green then red, clamped to the scale
	 */
	static Color colorOf(float celsius)
	{
		float f = Math.max(0, Math.min(1, (celsius - MIN_CELSIUS) / (MAX_CELSIUS - MIN_CELSIUS)));
		Color c = Color.getHSBColor((1 - f) * 2 / 3f, 1f, 1f);
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), ALPHA);
	}

	/**
	 * @return the zone's shape for the component's size
	 */
	protected Shape area(int width, int height)
	{
		return new Rectangle2D.Double(0, 0, width, height);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(colorOf(m_fValue));
		g2.fill(area(getWidth(), getHeight()));

		String text = String.format(Locale.ROOT, "%.1f °C", m_fValue);
		Font font = getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.BOLD, 12);
		g2.setFont(font.deriveFont(Font.BOLD));
		FontMetrics fm = g2.getFontMetrics();
		if (fm.stringWidth(text) < getWidth() && fm.getHeight() < getHeight())
		{
			g2.setColor(Color.white);
			g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
		}
		g2.dispose();
	}
}
