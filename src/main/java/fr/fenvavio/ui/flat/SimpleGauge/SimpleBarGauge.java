package fr.fenvavio.ui.flat.SimpleGauge;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Flat bar gauge: a track, a fill for the part of the range reached and the "value unit" text.
 */
public class SimpleBarGauge extends FlatGauge
{
	private static final long	serialVersionUID	= 1L;

	private final GlidingValue		m_value				= new GlidingValue(this, 0);
	private Color				m_cColor			= DEFAULT_COLOR;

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

	@Override
	void paintGauge(Graphics2D g2, Font font)
	{
		double shown = m_value.shown();
		g2.setFont(font.deriveFont(Font.BOLD, (float) Math.max(8, getHeight() / 4)));
		FontMetrics fm = g2.getFontMetrics();
		int w = getWidth() - 2, barY = fm.getHeight() + 2, barH = Math.max(4, getHeight() - barY - 2);

		g2.setColor(Color.white);
		g2.drawString(text(shown), 1, fm.getAscent());
		g2.setColor(TRACK);
		g2.fillRoundRect(1, barY, w, barH, barH / 2, barH / 2);
		g2.setColor(m_cColor);
		g2.fillRoundRect(1, barY, (int) Math.round(w * fraction(shown)), barH, barH / 2, barH / 2);
	}
}
