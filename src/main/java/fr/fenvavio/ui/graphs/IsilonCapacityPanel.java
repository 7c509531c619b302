package fr.fenvavio.ui.graphs;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Storage capacity bar: the title, a bar from the minimum to the maximum filled up to the used
 * value in its threshold colour, marks at the warning and critical levels, and "value / max".
 */
public class IsilonCapacityPanel extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	private static final Color	NORMAL				= new Color(0x33, 0x66, 0xff);

	private double				m_dCritical, m_dWarning, m_dMaximum, m_dMinimum, m_dValue;
	private String				m_sTitle			= "";

	public IsilonCapacityPanel()
	{
		setOpaque(false);
	}

	public void setCritical(double critical)
	{
		m_dCritical = critical;
		repaint();
	}

	public void setWarning(double warning)
	{
		m_dWarning = warning;
		repaint();
	}

	public void setMaximum(double maximum)
	{
		m_dMaximum = maximum;
		repaint();
	}

	public void setMinimum(double minimum)
	{
		m_dMinimum = minimum;
		repaint();
	}

	public void setTitle(String title)
	{
		m_sTitle = title == null ? "" : title;
		repaint();
	}

	public void setValue(double value)
	{
		m_dValue = value;
		repaint();
	}

	/**
	 * @return the x of a value on a bar of that width, clamped to the bar
	 */
	private int x(double value, int width)
	{
		return (int) Math.round(Painting.fraction(value, m_dMinimum, m_dMaximum) * width);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(Painting.fontOf(this));
		FontMetrics fm = g2.getFontMetrics();
		int w = getWidth() - 8, line = fm.getHeight();
		int barY = line + 4, barH = Math.max(6, getHeight() - 2 * line - 12);

		g2.setColor(Painting.foregroundOf(this));
		g2.drawString(m_sTitle, 4, fm.getAscent());
		g2.setColor(new Color(255, 255, 255, 50));
		g2.fillRect(4, barY, w, barH);
		g2.setColor(Painting.colorOf(m_dValue, m_dWarning, m_dCritical, NORMAL));
		g2.fillRect(4, barY, x(m_dValue, w), barH);
		g2.setColor(Painting.foregroundOf(this));
		g2.drawRect(4, barY, w, barH);
		if (m_dWarning != 0)
		{
			g2.setColor(Color.orange);
			g2.fillRect(4 + x(m_dWarning, w) - 1, barY - 3, 3, barH + 6);
		}
		if (m_dCritical != 0)
		{
			g2.setColor(Color.red);
			g2.fillRect(4 + x(m_dCritical, w) - 1, barY - 3, 3, barH + 6);
		}
		String text = Painting.format(m_dValue) + " / " + Painting.format(m_dMaximum);
		g2.setColor(Painting.foregroundOf(this));
		g2.drawString(text, 4 + w - fm.stringWidth(text), barY + barH + 4 + fm.getAscent());
		g2.dispose();
	}
}
