package fr.fenvavio.ui.flat.SimpleGauge;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Flat bar gauge: a track, a fill for the part of the range reached and the "value unit" text.
 */
public class SimpleBarGauge extends JComponent
{
	private static final long	serialVersionUID	= 1L;

	final GlidingValue			m_value				= new GlidingValue(this, 0);
	private double				m_dMin				= 0;
	private double				m_dMax				= 100;
	private String				m_sUnit				= "";
	private Color				m_cColor			= SimpleCircleGauge.DEFAULT_COLOR;

	public SimpleBarGauge()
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
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font font = getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		double shown = m_value.shown();
		String text = (SimpleCircleGauge.format(shown) + " " + m_sUnit).trim();
		g2.setFont(font.deriveFont(Font.BOLD, (float) Math.max(8, getHeight() / 4)));
		FontMetrics fm = g2.getFontMetrics();
		int w = getWidth() - 2, barY = fm.getHeight() + 2, barH = Math.max(4, getHeight() - barY - 2);

		g2.setColor(Color.white);
		g2.drawString(text, 1, fm.getAscent());
		g2.setColor(SimpleCircleGauge.TRACK);
		g2.fillRoundRect(1, barY, w, barH, barH / 2, barH / 2);
		g2.setColor(m_cColor);
		g2.fillRoundRect(1, barY, (int) Math.round(w * SimpleCircleGauge.fraction(shown, m_dMin, m_dMax)), barH, barH / 2, barH / 2);
		g2.dispose();
	}
}
