package fr.fenvavio.ui.flat.Clock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Calendar;
import java.util.Date;

/**
 * Flat clock drawn as a ring: a grey track and an arc for the seconds from 12 o'clock, the time
 * (HH:mm) in the centre and the caption below it.
 */
public class CircleGaugeClock extends Clock {

	private static final long serialVersionUID = 1L;
	private static final Color TRACK = new Color(80, 80, 80);
	private static final Color ARC = new Color(30, 144, 255);

	public CircleGaugeClock(String timezone) {
		super(timezone);
	}

	@Override
	public int getWidgetType() {
		return 9;
	}

	/**
	 * @return the angle of the seconds arc, clockwise from 12 o'clock, in degrees
	 */
	int secondsAngle(Date date) {
		Calendar c = Calendar.getInstance(getTimeZone());
		c.setTime(date);
		return c.get(Calendar.SECOND) * 6;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Date now = new Date();
		int size = Math.min(getWidth(), getHeight());
		int stroke = Math.max(2, size / 12);
		int d = size - stroke;
		int x = (getWidth() - d) / 2;
		int y = (getHeight() - d) / 2;
		g2.setStroke(new BasicStroke(stroke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		g2.setColor(TRACK);
		g2.drawOval(x, y, d, d);
		g2.setColor(ARC);
		g2.drawArc(x, y, d, d, 90, -secondsAngle(now));
		Font font = getTextFont();
		g2.setColor(Color.WHITE);
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		int base = getHeight() / 2 + fm.getAscent() / 3;
		drawCentred(g2, format("HH:mm", now), base);
		String text = getText();
		if (text != null && !text.isEmpty()) {
			g2.setFont(font.deriveFont(font.getSize2D() / 2));
			drawCentred(g2, text, base + g2.getFontMetrics().getHeight());
		}
	}
}
