package fr.fenvavio.ui.widget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An RSS feed (2.0, or 0.9x/RDF with namespaced items) and the loop that fetches it for the RSS widgets.
 */
final class RssFeed {

	private static final Logger _log = LoggerFactory.getLogger(RssFeed.class);
	static final long PERIOD_MS = 5 * 60 * 1000;

	static final class Item {
		final String title;

		Item(String title) {
			this.title = title;
		}
	}

	final String title;
	final List<Item> items;

	private RssFeed(String title, List<Item> items) {
		this.title = title;
		this.items = Collections.unmodifiableList(items);
	}

	/**
	 * Reads the channel title and the items in feed order, matching elements by local name.
	 */
	static RssFeed parse(InputStream in) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = builder.build(in).getRootElement();
		String title = null;
		List<Item> items = new ArrayList<Item>();
		for (Element e : root.getDescendants(Filters.element())) {
			if (title == null && e.getName().equals("channel")) {
				title = childText(e, "title");
			} else if (e.getName().equals("item")) {
				items.add(new Item(childText(e, "title")));
			}
		}
		return new RssFeed(title, items);
	}

	private static String childText(Element parent, String name) {
		for (Element c : parent.getChildren()) {
			if (c.getName().equals(name)) {
				return c.getTextTrim();
			}
		}
		return null;
	}

	/**
	 * Fetches the feed now and every period until stopped, with Basic authentication when a user is given.
	 * A failed fetch keeps the last feed.
	 */
	static final class Loader {
		private final URL m_url;
		private final CloseableHttpClient m_client;
		private final Consumer<RssFeed> m_listener;
		private final Poller m_poller;

		Loader(URL url, String user, String password, long periodMs, Consumer<RssFeed> listener) {
			m_url = url;
			m_listener = listener;
			HttpClientBuilder builder = HttpClientBuilder.create();
			if (user != null && !user.isEmpty()) {
				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				credsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
				builder.setDefaultCredentialsProvider(credsProvider);
			}
			m_client = builder.build();
			m_poller = new Poller("RssFeed", periodMs, this::load);
		}

		void start() {
			m_poller.start();
		}

		void stop() {
			m_poller.stop();
			try {
				m_client.close();
			} catch (IOException e) {
				_log.debug("close", e);
			}
		}

		private void load() {
			try (CloseableHttpResponse response = m_client.execute(new HttpGet(m_url.toString()))) {
				HttpEntity entity = response.getEntity();
				if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
					_log.warn("RSS {}: {}", m_url, response.getStatusLine());
					EntityUtils.consumeQuietly(entity);
					return;
				}
				try (InputStream in = entity.getContent()) {
					m_listener.accept(parse(in));
				}
			} catch (IOException | JDOMException | RuntimeException e) {
				if (m_poller.isRunning()) {
					_log.warn("RSS {}: {}", m_url, e.toString());
				}
			}
		}
	}
}
