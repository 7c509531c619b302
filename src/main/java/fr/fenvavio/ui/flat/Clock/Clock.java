package fr.fenvavio.ui.flat.Clock;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import fr.fenvavio.ui.widget.Widget;

/**
 * Flat digital clock of a time zone (the default zone when none is given, GMT when the id is
 * unknown), with a caption below. Repainted every second by {@link ClockTimer}.
 */
public class Clock extends Widget {

	private static final long serialVersionUID = 1L;

	private final TimeZone m_timeZone;
	private Font m_textFont;
	private String m_text;

	public Clock(String timezone) {
		m_timeZone = timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
		setOpaque(false);
		ClockTimer.register(this);
	}

	@Override
	public int getWidgetType() {
		return 10;
	}

	public TimeZone getTimeZone() {
		return m_timeZone;
	}

	/**
	 * Sets the font of the clock and its caption.
	 */
	public void setText(Font font, String text) {
		m_textFont = font;
		m_text = text;
		repaint();
	}

	/**
	 * @return the time of this clock's zone with the pattern (e.g. HH:mm:ss)
	 */
	public String format(String pattern, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(m_timeZone);
		return sdf.format(date);
	}

	protected Font getTextFont() {
		return m_textFont != null ? m_textFont : getFont();
	}

	protected String getText() {
		return m_text;
	}

	/**
	 * Draws a line centred horizontally with its baseline at y.
	 */
	protected void drawCentred(Graphics g, String s, int y) {
		FontMetrics fm = g.getFontMetrics();
		g.drawString(s, (getWidth() - fm.stringWidth(s)) / 2, y);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Font font = getTextFont();
		Font small = font.deriveFont(font.getSize2D() / 2);
		boolean caption = m_text != null && !m_text.isEmpty();
		int timeHeight = g.getFontMetrics(font).getAscent();
		int captionHeight = caption ? g.getFontMetrics(small).getHeight() : 0;
		int y = (getHeight() - timeHeight - captionHeight) / 2 + timeHeight;
		g.setColor(Color.WHITE);
		g.setFont(font);
		drawCentred(g, format("HH:mm:ss", new Date()), y);
		if (caption) {
			g.setFont(small);
			drawCentred(g, m_text, y + captionHeight);
		}
	}
}
