package fr.fenvavio.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import fr.fenvavio.nhds.controllers.Frames;

/**
 * Feed parsing, and the refresh loop of the RSS widgets.
 */
class RssTest {

	static final String RSS = "<rss version=\"2.0\"><channel><title>Local</title>"
			+ "<item><title>One</title><link>http://l/1</link></item>"
			+ "<item><title>Two</title></item></channel></rss>";

	private static RssFeed parse(String xml) throws Exception {
		return RssFeed.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void parsesRss2AndRdfFeeds() throws Exception {
		RssFeed feed = parse(RSS);
		assertEquals("Local", feed.title);
		assertEquals(2, feed.items.size());
		assertEquals("One", feed.items.get(0).title);

		RssFeed rdf = parse("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
				+ "<channel><title>R</title></channel><item><title>A</title></item><item><title>B</title></item></rdf:RDF>");
		assertEquals("R", rdf.title);
		assertEquals("B", rdf.items.get(1).title);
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
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			RssSimpleJPanel panel = new RssSimpleJPanel(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml"),
					"u", "p", 100);
			panel.start();
			Frames.await(() -> paintedRows(panel) == 2);
			body[0] = "<rss><channel><item><title>Three</title></item></channel></rss>";
			Frames.await(() -> paintedRows(panel) == 1);
			List<Thread> loop = newThreads(before, "RssFeed");
			assertEquals(1, loop.size());
			panel.stop();
			assertEnd(loop);
		} finally {
			server.stop(0);
		}
	}

	/** how many rows of headlines the list paints, 300 x 200 */
	private static int paintedRows(RssSimpleJPanel panel) {
		JComponent rows = (JComponent) panel.getComponent(0);
		rows.setSize(300, 200);
		int[] shot = WidgetFramesTest.pixels(rows);
		int h = rows.getFontMetrics(rows.getFont()).getHeight();
		int retour = 0;
		for (int i = 0; i < shot.length; i++) {
			if (shot[i] != 0xFF000000) {
				retour = i / 300 / h + 1;
			}
		}
		return retour;
	}

	/** the live threads of these names that were not in before */
	static List<Thread> newThreads(Set<Thread> before, String... names) {
		List<Thread> retour = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && Arrays.asList(names).contains(t.getName())) {
				retour.add(t);
			}
		}
		return retour;
	}

	static void assertEnd(List<Thread> threads) throws InterruptedException {
		for (Thread t : threads) {
			t.join(2000);
			assertFalse(t.isAlive(), t.getName());
		}
	}
}
