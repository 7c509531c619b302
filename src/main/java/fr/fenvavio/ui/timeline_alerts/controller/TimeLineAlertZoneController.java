package fr.fenvavio.ui.timeline_alerts.controller;

import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertModel;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertZoneConfigModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Timeline-alert zone ("workflow"): under the zone label, a time axis from now - past to now + future
 * with hour ticks (HH:mm) and a "now" mark; each alert of the window is a dot in its level colour at
 * its date, with its text beside it. Each data frame replaces the whole set of alerts.
 */
public class TimeLineAlertZoneController {

	private static final Color[] LEVEL_COLORS = { new Color(0x00C000), new Color(0xFF9900), new Color(0xE00000), Color.GRAY };

	private final TimelineAlertZoneConfigModel m_config;
	private final AlertZoneView m_view;
	private volatile List<TimelineAlertModel> m_alerts = Collections.emptyList();

	public TimeLineAlertZoneController(TimelineAlertZoneConfigModel config) {
		m_config = config;
		m_view = new AlertZoneView();
		m_view.setBounds(config.getX(), config.getY(), config.getWidth(), config.getHeight());
		m_view.setOpaque(config.isOpaque());
		m_view.setBackground(Color.BLACK);
		m_view.setForeground(Color.WHITE);
		if (config.getFont() != null) {
			m_view.setFont(config.getFont());
		}
	}

	public JComponent getView() {
		return m_view;
	}

	/**
	 * Replaces the alerts shown.
	 */
	public void updateData(List<TimelineAlertModel> alerts) {
		m_alerts = Collections.unmodifiableList(new ArrayList<TimelineAlertModel>(alerts));
		SwingUtilities.invokeLater(m_view::repaint);
	}

	/**
	 * @return the alerts whose date is in the window around now, in the order received
	 */
	public List<TimelineAlertModel> getVisibleAlerts(long now) {
		long windowStart = now - m_config.getPastMinutes() * 60000L;
		long windowEnd = now + m_config.getFutureMinutes() * 60000L;
		List<TimelineAlertModel> retour = new ArrayList<TimelineAlertModel>();
		for (TimelineAlertModel alert : m_alerts) {
			if (alert.getDate() >= windowStart && alert.getDate() <= windowEnd) {
				retour.add(alert);
			}
		}
		return retour;
	}

	private static Color levelColor(int level) {
		return level >= 0 && level < LEVEL_COLORS.length ? LEVEL_COLORS[level] : Color.GRAY;
	}

	/**
	 * The zone's panel.
	 */
	private final class AlertZoneView extends JPanel {

		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				int w = getWidth();
				int h = getHeight();
				Font font = getFont();
				g2.setFont(font);
				FontMetrics fm = g2.getFontMetrics();
				g2.setColor(getForeground());
				int top = 0;
				if (m_config.getLabelText() != null) {
					g2.drawString(m_config.getLabelText(), 4, fm.getAscent());
					top = fm.getHeight() + 2;
				}

				long now = System.currentTimeMillis();
				long windowStart = now - m_config.getPastMinutes() * 60000L;
				long windowEnd = now + m_config.getFutureMinutes() * 60000L;
				int left = 4;
				int right = w - 4;
				// the axis leaves room for three lines of alert texts above it and the hours below
				int axisY = Math.max(top + 1, h - fm.getHeight() - 4);

				g2.setColor(Color.GRAY);
				g2.drawLine(left, axisY, right, axisY);
				Calendar tick = Calendar.getInstance();
				tick.setTimeInMillis(windowStart);
				tick.set(Calendar.MINUTE, 0);
				tick.set(Calendar.SECOND, 0);
				tick.set(Calendar.MILLISECOND, 0);
				if (tick.getTimeInMillis() < windowStart) {
					tick.add(Calendar.HOUR_OF_DAY, 1);
				}
				SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
				while (tick.getTimeInMillis() <= windowEnd) {
					int x = toX(tick.getTimeInMillis(), windowStart, windowEnd, left, right);
					String text = hours.format(new Date(tick.getTimeInMillis()));
					g2.setColor(Color.GRAY);
					g2.drawLine(x, axisY - 3, x, axisY + 3);
					g2.setColor(getForeground());
					g2.drawString(text, x - fm.stringWidth(text) / 2, axisY + 4 + fm.getAscent());
					tick.add(Calendar.HOUR_OF_DAY, 1);
				}
				int nowX = toX(now, windowStart, windowEnd, left, right);
				g2.setColor(Color.RED);
				g2.setStroke(new BasicStroke(2f));
				g2.drawLine(nowX, top, nowX, axisY + 4);

				int dot = Math.max(6, fm.getAscent() / 2);
				List<TimelineAlertModel> alerts = getVisibleAlerts(now);
				for (int i = 0; i < alerts.size(); i++) {
					TimelineAlertModel alert = alerts.get(i);
					int x = toX(alert.getDate(), windowStart, windowEnd, left, right);
					g2.setColor(levelColor(alert.getLevel()));
					g2.fillOval(x - dot / 2, axisY - dot / 2, dot, dot);
					if (alert.getText() != null) {
						// texts are staggered on three lines so that close alerts stay readable
						int textY = axisY - dot - (i % 3) * fm.getHeight();
						g2.drawLine(x, axisY - dot / 2, x, textY);
						g2.drawString(alert.getText(), x + 3, textY);
					}
				}
			} finally {
				g2.dispose();
			}
		}
	}

	private static int toX(long time, long windowStart, long windowEnd, int left, int right) {
		return left + (int) ((time - windowStart) * (right - left) / Math.max(1, windowEnd - windowStart));
	}
}
