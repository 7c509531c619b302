package fr.fenvavio.ui.flat.Weather;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.util.Date;

import fr.fenvavio.ui.widget.Widget;

/**
 * Flat weather panel: the location with today's date below. No weather source is named by the
 * frames, so nothing is fetched.
 */
public class Weather extends Widget {

	private static final long serialVersionUID = 1L;

	private final String m_location;

	public Weather(String location) {
		m_location = location == null ? "" : location;
		setOpaque(false);
	}

	@Override
	public int getWidgetType() {
		return 11;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.WHITE);
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, getHeight() / 4));
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		int y = getHeight() / 2 - fm.getDescent();
		g2.drawString(m_location, (getWidth() - fm.stringWidth(m_location)) / 2, y);
		String date = DateFormat.getDateInstance(DateFormat.FULL).format(new Date());
		g2.setFont(font.deriveFont(Font.PLAIN, font.getSize2D() / 2));
		fm = g2.getFontMetrics();
		g2.drawString(date, (getWidth() - fm.stringWidth(date)) / 2, y + fm.getHeight() + fm.getDescent());
	}
}
