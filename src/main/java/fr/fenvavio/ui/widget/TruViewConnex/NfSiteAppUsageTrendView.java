package fr.fenvavio.ui.widget.TruViewConnex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fr.fenvavio.ui.widget.ImagePane;
import fr.fenvavio.ui.widget.Poller;
import fr.fenvavio.ui.widget.Widget;

/**
 * Site application usage trend of a TruView server: shows what the address serves, an HTML page
 * or a picture, read again every minute until {@link #stop()}. It starts itself from the constructor.
 */
public class NfSiteAppUsageTrendView extends Widget {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(NfSiteAppUsageTrendView.class);
	static final long PERIOD_MS = 60 * 1000;

	private final URL m_url;
	private final HTMLEditorKit m_kit = new HTMLEditorKit();
	private final JEditorPane m_page = new JEditorPane();
	private final ImagePane m_picture = new ImagePane(Color.WHITE, null);
	private final Poller m_poller;

	public NfSiteAppUsageTrendView(URL url) {
		this(url, PERIOD_MS);
	}

	NfSiteAppUsageTrendView(URL url, long periodMs) {
		m_url = url;
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		m_page.setEditable(false);
		m_page.setEditorKit(m_kit);
		m_page.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		add(m_page, BorderLayout.CENTER);
		m_poller = new Poller("NfSiteAppUsageTrendView", periodMs, this::load);
		m_poller.start();
	}

	@Override
	public int getWidgetType() {
		return 8;
	}

	public void stop() {
		m_poller.stop();
	}

	private void load() {
		try {
			read();
		} catch (IOException | BadLocationException | RuntimeException e) {
			if (m_poller.isRunning()) {
				_log.warn("TruView {}: {}", m_url, e.toString());
			}
		}
	}

	private void read() throws IOException, BadLocationException {
		URLConnection connection = m_url.openConnection();
		connection.setUseCaches(false);
		String type = connection.getContentType() == null ? "" : connection.getContentType().toLowerCase();
		byte[] body;
		try (InputStream in = connection.getInputStream()) {
			body = in.readAllBytes();
		}
		if (type.startsWith("image/")) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
			m_picture.setImage(image);
			SwingUtilities.invokeLater(() -> show(m_picture));
		} else {
			HTMLDocument doc = (HTMLDocument) m_kit.createDefaultDocument();
			doc.setBase(m_url);
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			m_kit.read(new StringReader(new String(body, charset(type))), doc, 0);
			SwingUtilities.invokeLater(() -> {
				m_page.setDocument(doc);
				show(m_page);
			});
		}
	}

	private void show(Component c) {
		if (c.getParent() != this) {
			remove(c == m_page ? m_picture : m_page);
			c.setFont(getFont());
			add(c, BorderLayout.CENTER);
			revalidate();
		}
		c.repaint();
	}

	private static Charset charset(String contentType) {
		int i = contentType.indexOf("charset=");
		if (i >= 0) {
			try {
				return Charset.forName(contentType.substring(i + 8).split("[;\\s]")[0].replace("\"", ""));
			} catch (RuntimeException e) {
				_log.debug("charset", e);
			}
		}
		return StandardCharsets.UTF_8;
	}
}
