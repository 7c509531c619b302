package fr.fenvavio.ui.graphs;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.InputStream;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LCD-style readout: the value large and its unit smaller, in the foreground colour, scaled to the
 * component.
 */
public class LCDPanel extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	private static final Logger	_log				= LoggerFactory.getLogger(LCDPanel.class);
	/** The LCD font the view registers, or a bold monospaced font when the resource is missing. */
	private static final Font	LCDFONT				= loadFont();

	private String				m_sValue			= "";
	private String				m_sUnit				= "";

	public LCDPanel()
	{
		setOpaque(false);
	}

	private static Font loadFont()
	{
		Font retour = new Font(Font.MONOSPACED, Font.BOLD, 12);
		try (InputStream in = LCDPanel.class.getResourceAsStream("/resources/LCD2U___.TTF"))
		{
			if (in != null)
				retour = Font.createFont(Font.TRUETYPE_FONT, in);
		}
		catch (Exception e)
		{
			_log.debug("LCD font not loaded", e);
		}
		return retour;
	}

	/**
	 * @param value the text of the value
	 * @param unit the unit written after it
	 */
	public void setText(String value, String unit)
	{
		m_sValue = value == null ? "" : value;
		m_sUnit = unit == null ? "" : unit;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int w = getWidth(), h = getHeight();
		// Sizes the value to the height, then shrinks both texts until they fit the width
		float size = Math.max(4, h * 0.8f);
		Font big, small;
		FontMetrics fmBig, fmSmall;
		do
		{
			big = LCDFONT.deriveFont(size);
			small = LCDFONT.deriveFont(size / 2);
			fmBig = g2.getFontMetrics(big);
			fmSmall = g2.getFontMetrics(small);
			size -= 1;
		} while (size > 4 && fmBig.stringWidth(m_sValue) + fmSmall.stringWidth(" " + m_sUnit) > w);

		int total = fmBig.stringWidth(m_sValue) + fmSmall.stringWidth(" " + m_sUnit);
		int x = (w - total) / 2, y = (h + fmBig.getAscent() - fmBig.getDescent()) / 2;
		g2.setColor(Painting.foregroundOf(this));
		g2.setFont(big);
		g2.drawString(m_sValue, x, y);
		g2.setFont(small);
		g2.drawString(" " + m_sUnit, x + fmBig.stringWidth(m_sValue), y);
		g2.dispose();
	}
}
