package fr.fenvavio.ui.widget;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import fr.fenvavio.common.NHDSConfiguration;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.nhds.views.agenda.AgendaPanel;
import fr.fenvavio.ui.OrchestratorJPanel;
import fr.fenvavio.ui.flat.Clock.CircleGaugeClock;
import fr.fenvavio.ui.flat.Clock.Clock;
import fr.fenvavio.ui.flat.Weather.Weather;
import fr.fenvavio.ui.widget.TruViewConnex.NfSiteAppUsageTrendView;

/**
 * WIDGET frames through the player's dispatch: what each widget type shows (fetched from a loopback server),
 * the later frames that change a widget, and the view's clean stopping their work.
 */
class WidgetFramesTest {

	private static final String[] COMMON = { "CONFID=5", "TYPE=WIDGET", "X=0", "Y=0", "WIDTH=300", "HEIGHT=200", "LAYER=0" };

	@TempDir
	Path m_dir;
	private NHDSController m_controller;

	private void send(String... fields) throws Exception {
		Frames.send(m_controller, Stream.concat(Stream.of(COMMON), Stream.of(fields)).toArray(String[]::new));
	}

	/** Sends the frame and waits for its widget in the view. */
	private <T> T show(Class<T> type, String... fields) throws Exception {
		send(fields);
		return Frames.await(m_controller, 5, type);
	}

	/** the camera answers admin:secret only */
	private static HttpServer serve() throws Exception {
		Map<String, byte[]> bodies = Map.of("/snapshot.jpg", picture(Color.RED, "jpg"), "/chart.png", picture(Color.GREEN, "png"),
				"/feed.xml", RssTest.RSS.getBytes(StandardCharsets.UTF_8),
				"/trend.html", "<html><body>Usage 42</body></html>".getBytes(StandardCharsets.UTF_8));
		String auth = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
		HttpServer retour = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		retour.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			boolean ok = !path.equals("/snapshot.jpg") || auth.equals(ex.getRequestHeaders().getFirst("Authorization"));
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cam\"");
			ex.sendResponseHeaders(ok ? 200 : 401, ok ? bodies.get(path).length : -1);
			if (ok) {
				ex.getResponseBody().write(bodies.get(path));
			}
			ex.close();
		});
		retour.start();
		return retour;
	}

	static byte[] picture(Color colour, String format) throws Exception {
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 8, 6);
		g.dispose();
		ByteArrayOutputStream retour = new ByteArrayOutputStream();
		ImageIO.write(image, format, retour);
		return retour.toByteArray();
	}

	/** a calendar task of an hour from now + start minutes */
	private static String task(String name, String status, long start) {
		start = System.currentTimeMillis() + start * 60000;
		return "<appt id=\"" + name + "\"><inv><comp name=\"" + name + "\" status=\"" + status + "\"><s u=\"" + start + "\"/><e u=\""
				+ (start + 3600000) + "\"/></comp></inv></appt>";
	}

	/** what the component paints on black, laid out as a window lays it out */
	static int[] pixels(Component c) {
		BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			SwingUtilities.invokeAndWait(() -> {
				lay(c);
				Graphics g = shot.getGraphics();
				c.paint(g);
				g.dispose();
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return shot.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
	}

	private static void lay(Component c) {
		if (c instanceof Container) {
			((Container) c).doLayout();
			for (Component child : ((Container) c).getComponents()) {
				lay(child);
			}
		}
	}

	/** whether the component paints that colour (each channel within 24) */
	static boolean shows(Component c, Color colour) {
		for (int p : pixels(c)) {
			if (Math.abs((p >> 16 & 0xFF) - colour.getRed()) < 24 && Math.abs((p >> 8 & 0xFF) - colour.getGreen()) < 24
					&& Math.abs((p & 0xFF) - colour.getBlue()) < 24) {
				return true;
			}
		}
		return false;
	}

	/** the text the pane shows, read under its document's lock */
	private static String text(JEditorPane pane) {
		String[] retour = { "" };
		pane.getDocument().render(() -> retour[0] = pane.getText());
		return retour[0];
	}

	@Test
	void eachWidgetShowsWhatItsFrameNamesUntilTheViewIsCleaned() throws Exception {
		NHDSConfiguration conf = NHDS._conf;
		HttpServer server = serve();
		String host = "127.0.0.1:" + server.getAddress().getPort();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		m_controller = Frames.controller(m_dir);
		try {
			CameraPanel2 camera = show(CameraPanel2.class, "ID=1", "WIDGETTYPE=ipcamera", "WIDGETADDRESS=http://" + host + "/snapshot.jpg",
					"WIDGETUSERNAME=admin", "WIDGETPASSWORD=secret", "TEXT=Cam");
			assertEquals("Cam", Frames.find(camera, JLabel.class).getText());
			Frames.await(() -> shows(camera, Color.RED));
			// no caption: the channel title
			RssSimpleJPanel rss = show(RssSimpleJPanel.class, "ID=2", "WIDGETTYPE=rss", "WIDGETADDRESS=feed://" + host + "/feed.xml");
			Frames.await(() -> "Local".equals(Frames.find(rss, JLabel.class).getText()));
			// the titles come in from the right and move left
			RssScrollingLabel ticker = show(RssScrollingLabel.class, "ID=3", "WIDGETTYPE=rss-scrolling", "WIDGETADDRESS=http://" + host
					+ "/feed.xml");
			Frames.await(() -> shows(ticker, Color.WHITE));
			int[] moving = pixels(ticker);
			Frames.await(() -> !Arrays.equals(moving, pixels(ticker)));
			show(NdsPartnerWidget.class, "ID=4", "WIDGETTYPE=partner", "WIDGETADDRESS=127.0.0.1", "TEXT=REQ-42");
			// the first frame builds, the later ones replace the text, without the charset header
			OrchestratorJPanel orchestrator = show(OrchestratorJPanel.class, "ID=5", "WIDGETTYPE=orchestrator", "TEXT=<html>x</html>");
			send("ID=5", "WIDGETTYPE=orchestrator", "TEXT=<html><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\" />"
					+ "</head><body>Job 7 running</body></html>");
			Frames.await(() -> text(orchestrator.getBodyText()).contains("Job 7 running"));
			ImageViewer viewer = show(ImageViewer.class, "ID=6", "WIDGETTYPE=imageviewer", "WIDGETADDRESS=http://" + host + "/chart.png");
			Frames.await(() -> shows(viewer, Color.GREEN));
			NfSiteAppUsageTrendView trend = show(NfSiteAppUsageTrendView.class, "ID=7", "WIDGETTYPE=j3tel", "WIDGETADDRESS=http://" + host
					+ "/trend.html");
			Frames.await(() -> text(Frames.find(trend, JEditorPane.class)).contains("Usage 42"));
			assertTrue(shows(show(Clock.class, "ID=8", "WIDGETTYPE=clock", "WIDGETADDRESS=Europe/Paris", "WIDGETDESCRIPTION=Paris"),
					Color.WHITE));
			assertTrue(shows(show(CircleGaugeClock.class, "ID=9", "WIDGETTYPE=circleGaugeClock", "WIDGETADDRESS=UTC"), new Color(80, 80, 80)));
			assertTrue(shows(show(Weather.class, "ID=10", "WIDGETTYPE=meteo", "WIDGETADDRESS=Paris,FR"), Color.WHITE));
			// a later frame brings the title and the tasks: validated, switched by hand (blue), not validated (orange)
			AgendaPanel agenda = show(AgendaPanel.class, "ID=11", "WIDGETTYPE=calendar", "WIDGETID=john:Calendar", "TEXT=Plan",
					"_OPTIONS=<ZimbraNCModel><manualSwitching>true</manualSwitching></ZimbraNCModel>", "DATA=<calendar><items>"
							+ task("B", "CONF", 60) + "</items></calendar>");
			send("ID=11", "WIDGETTYPE=calendar", "TEXT=Plan 2", "DATA=<calendar><items>" + task("C", "CONF", 60) + task("D", "TENT", 90)
					+ "</items></calendar>");
			Frames.await(() -> {
				Component[] tasks = agenda.getSchedulePanel().getComponents();
				return "Plan 2".equals(Frames.find(agenda, JLabel.class).getText()) && tasks.length == 2
						&& "C".equals(((JComponent) tasks[0]).getToolTipText()) && shows(tasks[0], new Color(0, 0, 128))
						&& shows(tasks[1], new Color(200, 129, 0)) && tasks[0].getY() != tasks[1].getY();
			});

			List<Thread> loops = RssTest.newThreads(before, "CameraPanel2", "RssFeed", "ImageViewer", "NfSiteAppUsageTrendView",
					"NdsPartnerWidget");
			assertEquals(6, loops.size());
			Frames.close(m_controller, 5);
			RssTest.assertEnd(loops);
			// the ticker no longer steps (every 30 ms while it runs)
			int[] still = pixels(ticker);
			Thread.sleep(300);
			assertArrayEquals(still, pixels(ticker));
		} finally {
			Frames.close(m_controller, 5);
			server.stop(0);
			NHDS._conf = conf;
		}
	}
}
