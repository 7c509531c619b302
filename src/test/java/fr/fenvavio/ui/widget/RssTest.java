package fr.fenvavio.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Feed parsing, the ticker text and its scrolling, and the refresh loop of the RSS widgets.
 */
class RssTest {

	private static final String RSS = "<rss version=\"2.0\"><channel><title>Local</title>"
			+ "<item><title>One</title><link>http://l/1</link><description>d1</description><pubDate>Tue, 11 Jun 2024 09:00:00 GMT</pubDate></item>"
			+ "<item><title>Two</title></item></channel></rss>";

	private static RssFeed parse(String xml) throws Exception {
		return RssFeed.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void parsesRss2AndRdfFeeds() throws Exception {
		RssFeed feed = parse(RSS);
		assertEquals("Local", feed.title);
		assertEquals(2, feed.items.size());
		RssFeed.Item one = feed.items.get(0);
		assertEquals("One", one.title);
		assertEquals("http://l/1", one.link);
		assertEquals("d1", one.description);
		assertEquals("Tue, 11 Jun 2024 09:00:00 GMT", one.pubDate);
		assertNull(feed.items.get(1).link);

		RssFeed rdf = parse("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
				+ "<channel><title>R</title></channel><item><title>A</title></item><item><title>B</title></item></rdf:RDF>");
		assertEquals("R", rdf.title);
		assertEquals("B", rdf.items.get(1).title);
	}

	@Test
	void tickerJoinsTitlesAndScrollsLeftThenWraps() throws Exception {
		RssFeed feed = parse("<rss><channel><item><title>A</title></item><item><title></title></item><item><title>B</title></item></channel></rss>");
		assertEquals("A" + RssScrollingLabel.SEPARATOR + "B", RssScrollingLabel.tickerText(feed.items));
		// first step starts at the right edge, then moves left until the text has gone
		assertEquals(500, RssScrollingLabel.nextOffset(Integer.MIN_VALUE, 100, 500, 2));
		assertEquals(98, RssScrollingLabel.nextOffset(100, 100, 500, 2));
		assertEquals(-100, RssScrollingLabel.nextOffset(-98, 100, 500, 2));
		assertEquals(500, RssScrollingLabel.nextOffset(-100, 100, 500, 2));
	}

	@Test
	void refreshesTheFeedWithAuthenticationUntilStopped() throws Exception {
		String[] body = { RSS };
		String auth = "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", ex -> {
			boolean ok = auth.equals(ex.getRequestHeaders().getFirst("Authorization"));
			byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
			if (!ok) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"r\"");
			}
			ex.sendResponseHeaders(ok ? 200 : 401, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try {
			RssSimpleJPanel panel = new RssSimpleJPanel(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml"),
					"u", "p", 100);
			panel.start();
			waitFor(() -> panel.getItems().size() == 2);
			body[0] = "<rss><channel><item><title>Three</title></item></channel></rss>";
			waitFor(() -> panel.getItems().size() == 1);
			panel.stop();
			panel.m_loader.m_poller.getThread().join(2000);
			assertFalse(panel.m_loader.m_poller.getThread().isAlive());
		} finally {
			server.stop(0);
		}
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "condition not met in time");
			Thread.sleep(20);
		}
	}
}
