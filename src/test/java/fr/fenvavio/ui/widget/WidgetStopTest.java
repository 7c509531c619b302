package fr.fenvavio.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import fr.fenvavio.nhds.controllers.Frames;

/**
 * Camera and partner widgets against loopback servers: a refused picture, an MJPEG stream, the partner's lines, and
 * what stop releases (threads, a hanging request, the partner link).
 */
class WidgetStopTest {

	/**
	 * @return where the camera, 160 x 60, paints black at x = 39, 40, 119 and 120 ("B", else "-"):
	 * "-BB-" for the black 8 x 6 picture, scaled to 80 x 60 and centred
	 */
	private static String painted(CameraPanel2 camera) {
		camera.setSize(160, 60);
		int[] shot = WidgetFramesTest.pixels(camera);
		StringBuilder retour = new StringBuilder();
		for (int x : new int[] { 39, 40, 119, 120 }) {
			retour.append((shot[5 * 160 + x] & 0xFF) < 32 ? 'B' : '-');
		}
		return retour.toString();
	}

	@Test
	void cameraShowsAStreamNotARefusedPictureAndStopEndsAHangingRequest() throws Exception {
		byte[] picture = WidgetFramesTest.picture(Color.BLACK, "jpg");
		CountDownLatch done = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/snapshot.jpg", ex -> {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cam\"");
			ex.sendResponseHeaders(401, -1);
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
			CameraPanel2 mjpeg = new CameraPanel2(base + "/camera.mjpg", null, null);
			wrong.start();
			mjpeg.start();
			Frames.await(() -> painted(mjpeg).equals("-BB-"));
			assertEquals("----", painted(wrong));
			List<Thread> loops = RssTest.newThreads(before, "CameraPanel2");
			assertEquals(2, loops.size());
			wrong.stop();
			mjpeg.stop();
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
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			widget.start();
			try (Socket s = partner.accept()) {
				assertEquals("REQ-42", new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
				s.getOutputStream().write("<html><b>REQ-42</b> tick 0</html>\n<html><b>REQ-42</b> tick 1</html>\n".getBytes(StandardCharsets.UTF_8));
				s.getOutputStream().flush();
				Frames.await(() -> Frames.find(widget, JLabel.class).getText().endsWith("tick 1</html>"));
				List<Thread> loop = RssTest.newThreads(before, "NdsPartnerWidget");
				assertEquals(1, loop.size());
				widget.stop();
				RssTest.assertEnd(loop);
				assertEquals(-1, s.getInputStream().read());
			}
		}
	}
}
