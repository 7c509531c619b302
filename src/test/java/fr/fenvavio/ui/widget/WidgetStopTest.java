package fr.fenvavio.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;


/**
 * Camera and partner widgets against loopback servers, and what stop releases.
 */
class WidgetStopTest {

	/**
	 * @return where the picture pane, 160 x 60, paints black at x = 39, 40, 119 and 120 ("B", else "-"):
	 * "-BB-" for the black 8 x 6 picture, scaled to 80 x 60 and centred
	 */
	private static String painted(CameraPanel2 camera) {
		BufferedImage shot = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
		camera.m_pane.setSize(160, 60);
		Graphics g = shot.getGraphics();
		camera.m_pane.paint(g);
		g.dispose();
		StringBuilder retour = new StringBuilder();
		for (int x : new int[] { 39, 40, 119, 120 }) {
			retour.append((shot.getRGB(x, 5) & 0xFF) < 32 ? 'B' : '-');
		}
		return retour.toString();
	}

	@Test
	void cameraShowsSnapshotsAndMjpegAndStopsAHangingRequest() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] picture = jpeg.toByteArray();
		String auth = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
		CountDownLatch done = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/snapshot.jpg", ex -> {
			boolean ok = auth.equals(ex.getRequestHeaders().getFirst("Authorization"));
			if (!ok) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cam\"");
			}
			ex.sendResponseHeaders(ok ? 200 : 401, ok ? picture.length : -1);
			if (ok) {
				ex.getResponseBody().write(picture);
			}
			ex.close();
		});
		server.createContext("/camera.mjpg", ex -> {
			ex.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=f");
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			out.write("--f\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.write(picture);
			out.flush();
			try {
				done.await(10, TimeUnit.SECONDS); // the stream stays open
			} catch (InterruptedException e) {
				// ends
			}
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			CameraPanel2 wrong = new CameraPanel2(base + "/snapshot.jpg", "admin", "bad");
			CameraPanel2 snapshot = new CameraPanel2(base + "/snapshot.jpg", "admin", "secret");
			CameraPanel2 mjpeg = new CameraPanel2(base + "/camera.mjpg", null, null);
			wrong.start();
			snapshot.start();
			mjpeg.start();
			RssTest.waitFor(() -> painted(snapshot).equals("-BB-") && painted(mjpeg).equals("-BB-"));
			assertEquals("----", painted(wrong));
			List<Thread> loops = RssTest.newThreads(before, "CameraPanel2");
			assertEquals(3, loops.size());
			for (CameraPanel2 c : new CameraPanel2[] { wrong, snapshot, mjpeg }) {
				c.stop();
			}
			RssTest.assertEnd(loops);
			new CameraPanel2(base, null, null).stop();
		} finally {
			done.countDown();
			server.stop(0);
		}
	}

	@Test
	void partnerSendsTheRequestIdShowsTheAnswerAndStopCloses() throws Exception {
		try (ServerSocket partner = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			NdsPartnerWidget widget = new NdsPartnerWidget("127.0.0.1", partner.getLocalPort());
			widget.setRequestId("REQ-42");
			widget.start();
			try (Socket s = partner.accept()) {
				assertEquals("REQ-42", new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
				s.getOutputStream().write("<html><b>REQ-42</b> tick 0</html>\n<html><b>REQ-42</b> tick 1</html>\n".getBytes(StandardCharsets.UTF_8));
				s.getOutputStream().flush();
				RssTest.waitFor(() -> ((javax.swing.JLabel) widget.getComponent(0)).getText().endsWith("tick 1</html>"));
				widget.stop();
				widget.m_thread.join(2000);
				assertFalse(widget.m_thread.isAlive());
				assertEquals(-1, s.getInputStream().read());
			}
		}
	}
}
