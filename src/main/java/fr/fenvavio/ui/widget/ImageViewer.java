package fr.fenvavio.ui.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image read from a URL, drawn to fit on the background and read again every minute until
 * {@link #stop()}. It starts itself from the constructor.
 */
public class ImageViewer extends Widget {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(ImageViewer.class);
	static final long PERIOD_MS = 60 * 1000;

	private final URL m_url;
	private final ImagePane m_pane;
	private final Poller m_poller;

	public ImageViewer(URL url, Color background) {
		this(url, background, PERIOD_MS);
	}

	ImageViewer(URL url, Color background, long periodMs) {
		m_url = url;
		m_pane = new ImagePane(background, null);
		setBackground(background);
		setForeground(background.getRed() + background.getGreen() + background.getBlue() > 384 ? Color.BLACK : Color.WHITE);
		add(m_pane, BorderLayout.CENTER);
		m_poller = new Poller("ImageViewer", periodMs, this::load);
		m_poller.start();
	}

	@Override
	public int getWidgetType() {
		return 7;
	}

	public void stop() {
		m_poller.stop();
	}

	private void load() {
		try {
			m_pane.setImage(ImageIO.read(m_url));
		} catch (IOException | RuntimeException e) {
			if (m_poller.isRunning()) {
				_log.warn("Image {}: {}", m_url, e.toString());
			}
		}
	}
}
