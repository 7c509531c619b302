package fr.fenvavio.ui.graphs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

/**
 * Thermometer: a tube and a bulb filled with mercury from the minimum to the value, marks at the
 * warning and critical levels, the title above and the value with its unit below.
 */
public class ThermometerComponent extends JComponent
{
	private static final long	serialVersionUID	= 1L;

	public double				_level_critical		= 0;
	public double				_level_warning		= 0;
	public double				_maximum			= 100;
	public double				_minimum			= 0;
	public String				_unit				= "";

	private String				m_sTitle			= "";
	private double				m_dValue			= 0;
	Color						m_cColor			= Color.green;

	public ThermometerComponent()
	{
		setOpaque(false);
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
	 * @param color the mercury colour
	 */
	public void setColor(Color color)
	{
		m_cColor = color;
		repaint();
	}

	/**
	 * Sets the value and colours the mercury green, orange or red against the warning and critical
	 * levels.
	 */
	public void setValueAndColor(double value)
	{
		m_cColor = Painting.colorOf(value, _level_warning, _level_critical, Color.green);
		setValue(value);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(Painting.fontOf(this));
		FontMetrics fm = g2.getFontMetrics();
		int w = getWidth(), h = getHeight(), line = fm.getHeight();

		g2.setColor(Painting.foregroundOf(this));
		g2.drawString(m_sTitle, (w - fm.stringWidth(m_sTitle)) / 2, fm.getAscent());
		String text = Painting.format(m_dValue) + " " + _unit;
		g2.drawString(text, (w - fm.stringWidth(text)) / 2, h - fm.getDescent());

		int top = line + 4, bottom = h - line - 4;
		int bulb = Math.max(8, Math.min(w / 3, (bottom - top) / 4));
		int tube = Math.max(4, bulb / 2);
		int cx = w / 2;
		int tubeTop = top, tubeBottom = bottom - bulb;
		if (tubeBottom <= tubeTop)
		{
			g2.dispose();
			return;
		}
		RoundRectangle2D tubeShape = new RoundRectangle2D.Double(cx - tube / 2.0, tubeTop, tube, tubeBottom - tubeTop + bulb / 2.0, tube, tube);
		Ellipse2D bulbShape = new Ellipse2D.Double(cx - bulb / 2.0, bottom - bulb, bulb, bulb);

		g2.setColor(new Color(255, 255, 255, 60));
		g2.fill(tubeShape);
		int mercury = (int) Math.round(Painting.fraction(m_dValue, _minimum, _maximum) * (tubeBottom - tubeTop));
		g2.setColor(m_cColor);
		g2.fillRect(cx - tube / 2 + 1, tubeBottom - mercury, tube - 2, mercury + bulb / 2);
		g2.fill(bulbShape);

		g2.setColor(Painting.foregroundOf(this));
		g2.setStroke(new BasicStroke(1.5f));
		g2.draw(tubeShape);
		g2.draw(bulbShape);
		// Marks of the warning and critical levels beside the tube
		double[] levels = { _level_warning, _level_critical };
		Color[] colors = { Color.orange, Color.red };
		for (int i = 0; i < levels.length; i++)
		{
			int y = tubeBottom - (int) Math.round(Painting.fraction(levels[i], _minimum, _maximum) * (tubeBottom - tubeTop));
			g2.setColor(colors[i]);
			g2.drawLine(cx + tube / 2 + 2, y, cx + tube / 2 + tube, y);
		}
		g2.dispose();
	}
}
