package fr.fenvavio.ui.timeline.view;

import fr.fenvavio.ui.timeline.model.TimelineModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Timeline zone: one row per timeline across the window from now - past to now + future, with hour
 * ticks (HH:mm) on top and a red "now" line. A row shows its label on the left (a sixth of the width),
 * its events as blocks with their title (the event under "now" highlighted), a BACKUP and a CACHE tag
 * when the data says so, and is dimmed when the last data had no channel for it. Once started, it is
 * repainted every second.
 */
public class TimelineContainer extends JComponent {

	private static final long serialVersionUID = 1L;

	static final Color EVENT_COLOR = new Color(0x4682B4);
	static final Color CURRENT_EVENT_COLOR = new Color(0xE08020);
	private static final Color GRID_COLOR = new Color(0x505050);

	/**
	 * A row: the timeline and its label.
	 */
	private static final class Row {
		private final TimelineModel m_model;
		private final String m_label;

		private Row(TimelineModel model, String label) {
			m_model = model;
			m_label = label;
		}
	}

	private final List<Row> m_rows = new CopyOnWriteArrayList<Row>();
	private volatile int m_pastMinutes = 30;
	private volatile int m_futureMinutes = 180;
	private final Timer m_repaintTimer = new Timer(1000, e -> repaint());

	/**
	 * White on black, like the other zones of the player.
	 */
	public TimelineContainer() {
		setOpaque(true);
		setBackground(Color.BLACK);
		setForeground(Color.WHITE);
	}

	/**
	 * Adds a row below the others.
	 */
	public void addTimeline(TimelineModel model, String label) {
		m_rows.add(new Row(model, label));
	}

	/**
	 * @param pastMinutes minutes shown before now
	 * @param futureMinutes minutes shown after now
	 */
	public void setWindow(int pastMinutes, int futureMinutes) {
		m_pastMinutes = pastMinutes;
		m_futureMinutes = futureMinutes;
	}

	public void start() {
		m_repaintTimer.start();
	}

	public void stop() {
		m_repaintTimer.stop();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			int w = getWidth();
			int h = getHeight();
			if (isOpaque() && getBackground() != null) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, w, h);
			}
			Font font = getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
			g2.setFont(font);
			FontMetrics fm = g2.getFontMetrics();
			long now = System.currentTimeMillis();
			long windowStart = now - m_pastMinutes * 60000L;
			long windowEnd = now + m_futureMinutes * 60000L;
			int labelWidth = w / 6;
			int axisHeight = fm.getHeight() + 2;
			List<Row> rows = new ArrayList<Row>(m_rows);
			int rowHeight = rows.isEmpty() ? 0 : (h - axisHeight) / rows.size();

			// hour ticks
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
				int x = toX(tick.getTimeInMillis(), windowStart, windowEnd, labelWidth, w);
				g2.setColor(GRID_COLOR);
				g2.drawLine(x, axisHeight - 2, x, h);
				String text = hours.format(new Date(tick.getTimeInMillis()));
				g2.setColor(getForeground());
				g2.drawString(text, x - fm.stringWidth(text) / 2, fm.getAscent());
				tick.add(Calendar.HOUR_OF_DAY, 1);
			}

			Composite normal = g2.getComposite();
			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				TimelineModel model = row.m_model;
				int y = axisHeight + i * rowHeight;
				g2.setComposite(model.isUpToDate() ? normal : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
				g2.setColor(GRID_COLOR);
				g2.drawLine(0, y, w, y);
				g2.setFont(font);
				g2.setColor(getForeground());
				Graphics2D label = (Graphics2D) g2.create(0, y, labelWidth, rowHeight);
				label.drawString(row.m_label, 2, (rowHeight - fm.getHeight()) / 2 + fm.getAscent());
				String tags = (model.isBackup() ? "BACKUP " : "") + (model.isFromCache() ? "CACHE" : "");
				if (!tags.isEmpty()) {
					label.setFont(font.deriveFont(font.getSize2D() * 0.7f));
					label.setColor(CURRENT_EVENT_COLOR);
					label.drawString(tags.trim(), 2, rowHeight - 3);
				}
				label.dispose();

				for (TimelineModel.Event event : model.getEvents()) {
					if (event.getEnd() <= windowStart || event.getStart() >= windowEnd) {
						continue;
					}
					int x1 = toX(Math.max(event.getStart(), windowStart), windowStart, windowEnd, labelWidth, w);
					int x2 = toX(Math.min(event.getEnd(), windowEnd), windowStart, windowEnd, labelWidth, w);
					boolean current = event.getStart() <= now && now < event.getEnd();
					g2.setColor(current ? CURRENT_EVENT_COLOR : EVENT_COLOR);
					g2.fillRect(x1, y + 2, Math.max(1, x2 - x1), Math.max(1, rowHeight - 4));
					g2.setColor(GRID_COLOR);
					g2.drawRect(x1, y + 2, Math.max(1, x2 - x1), Math.max(1, rowHeight - 4));
					if (event.getTitle() != null) {
						Graphics2D title = (Graphics2D) g2.create(x1 + 1, y + 2, Math.max(1, x2 - x1 - 2), Math.max(1, rowHeight - 4));
						title.setColor(Color.WHITE);
						title.drawString(event.getTitle(), 3, (rowHeight - 4 - fm.getHeight()) / 2 + fm.getAscent());
						title.dispose();
					}
				}
			}
			g2.setComposite(normal);

			int nowX = toX(now, windowStart, windowEnd, labelWidth, w);
			g2.setColor(Color.RED);
			g2.drawLine(nowX, 0, nowX, h);
		} finally {
			g2.dispose();
		}
	}

	private static int toX(long time, long windowStart, long windowEnd, int left, int right) {
		return left + (int) ((time - windowStart) * (right - left) / Math.max(1, windowEnd - windowStart));
	}
}
