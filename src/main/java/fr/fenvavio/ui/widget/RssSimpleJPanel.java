package fr.fenvavio.ui.widget;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * RSS headline list: the title strip (the caption, or else the channel title) and one row per
 * item title, in feed order, as many as fit. Refreshed every 5 minutes from {@link #start()}.
 */
public class RssSimpleJPanel extends Widget {

	private static final long serialVersionUID = 1L;

	private final RssFeed.Loader m_loader;
	private volatile List<RssFeed.Item> m_items = Collections.emptyList();

	public RssSimpleJPanel(URL url, String user, String password) {
		this(url, user, password, RssFeed.PERIOD_MS);
	}

	RssSimpleJPanel(URL url, String user, String password, long periodMs) {
		m_loader = new RssFeed.Loader(url, user, password, periodMs, this::setFeed);
		add(new Rows(), BorderLayout.CENTER);
	}

	@Override
	public int getWidgetType() {
		return 3;
	}

	public void start() {
		m_loader.start();
	}

	public void stop() {
		m_loader.stop();
	}

	private void setFeed(RssFeed feed) {
		m_items = feed.items;
		SwingUtilities.invokeLater(() -> {
			String caption = getTitleText();
			showTitle(caption == null || caption.isEmpty() ? feed.title : caption);
			revalidate();
			repaint();
		});
	}

	private class Rows extends JComponent {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(RssSimpleJPanel.this.getForeground());
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			int y = fm.getAscent();
			for (RssFeed.Item item : m_items) {
				if (y - fm.getAscent() + fm.getHeight() > getHeight()) {
					break;
				}
				if (item.title != null) {
					g.drawString(item.title, 2, y);
				}
				y += fm.getHeight();
			}
		}
	}
}
