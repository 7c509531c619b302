package fr.fenvavio.ui.widget;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;
import java.util.List;

import javax.swing.Timer;

/**
 * RSS ticker: the item titles scroll right to left on one line, after the caption drawn fixed on
 * the left. It starts itself: the fetch loop (every 5 minutes) and the scrolling timer run from
 * the constructor until {@link #stop()}.
 */
public class RssScrollingLabel extends Widget {

	private static final long serialVersionUID = 1L;
	static final String SEPARATOR = " \u2022 ";
	private static final int STEP = 2;

	private final RssFeed.Loader m_loader;
	private final Timer m_timer;
	private volatile String m_ticker = "";
	private int m_offset = Integer.MIN_VALUE;

	public RssScrollingLabel(URL url, String user, String password) {
		this(url, user, password, RssFeed.PERIOD_MS);
	}

	RssScrollingLabel(URL url, String user, String password, long periodMs) {
		setLayout(null);
		m_loader = new RssFeed.Loader(url, user, password, periodMs, feed -> m_ticker = tickerText(feed.items));
		m_timer = new Timer(30, e -> step());
		m_loader.start();
		m_timer.start();
	}

	@Override
	public int getWidgetType() {
		return 3;
	}

	/**
	 * The caption is drawn on the left of the ticker, not in a title strip.
	 */
	@Override
	public void setTitleText(String text) {
		super.setTitleText(text);
		repaint();
	}

	public void stop() {
		m_timer.stop();
		m_loader.stop();
	}

	/**
	 * @return the item titles joined with a bullet
	 */
	static String tickerText(List<RssFeed.Item> items) {
		StringBuilder retour = new StringBuilder();
		for (RssFeed.Item item : items) {
			if (item.title == null || item.title.isEmpty()) {
				continue;
			}
			if (retour.length() > 0) {
				retour.append(SEPARATOR);
			}
			retour.append(item.title);
		}
		return retour.toString();
	}

	/**
	 * Moves the text one step left; once it has left the area it comes back from the right edge.
	 */
	static int nextOffset(int offset, int textWidth, int areaWidth, int step) {
		int retour = offset - step;
		if (offset == Integer.MIN_VALUE || retour + textWidth < 0) {
			retour = areaWidth;
		}
		return retour;
	}

	private int captionWidth(FontMetrics fm) {
		String caption = getTitleText();
		return caption == null || caption.isEmpty() ? 0 : fm.stringWidth(caption + "  ");
	}

	private void step() {
		FontMetrics fm = getFontMetrics(getFont());
		m_offset = nextOffset(m_offset, fm.stringWidth(m_ticker), getWidth() - captionWidth(fm), STEP);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
		int left = captionWidth(fm);
		if (m_offset != Integer.MIN_VALUE) {
			Graphics clip = g.create(left, 0, Math.max(0, getWidth() - left), getHeight());
			clip.drawString(m_ticker, m_offset, y);
			clip.dispose();
		}
		if (left > 0) {
			g.drawString(getTitleText(), 0, y);
		}
	}
}
