/*
 * Stand-in for the outside things the player widgets reach, for local runs and tests; not part of the product.
 * One program, on 127.0.0.1 only:
 *   HTTP (port 8000 by default)
 *     /snapshot.jpg  IP camera snapshot: a new JPEG picture per request (frame number and time drawn in),
 *                    behind Basic authentication admin/secret
 *     /camera.mjpg   the same pictures as an MJPEG stream (multipart/x-mixed-replace, 5 per second), same authentication
 *     /video.mjpg    the MJPEG stream without authentication, for the vlc widget
 *     /chart.png     a picture for the imageviewer and j3tel widgets, drawn anew on each request
 *     /anything-else the files of the www folder (feed.xml: RSS feed; trend.html: web page)
 *   TCP 45123        partner application: reads a request id on one line, then writes
 *                    "<html><b>ID</b> tick N</html>" every 2 s (N < 100)
 *
 * Run: java stubs/widgets/WidgetsStandIn.java [http port (8000)] [www folder (stubs/widgets/www)]
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WidgetsStandIn {

	private static final String CAMERA_AUTH = "Basic "
			+ Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
	private static final int PARTNER_PORT = 45123;
	private static final AtomicInteger frames = new AtomicInteger();
	private static Path www;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		www = Paths.get(args.length > 1 ? args[1] : "stubs/widgets/www").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", WidgetsStandIn::http);
		server.start();
		System.out.println("Widgets stand-in: http://127.0.0.1:" + port + "/ (files from " + www + "), partner on 127.0.0.1:" + PARTNER_PORT);
		partner();
	}

	private static void http(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		System.out.println("GET " + path);
		try {
			if (path.equals("/snapshot.jpg") || path.equals("/camera.mjpg")) {
				if (!CAMERA_AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
					ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cam\"");
					send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/snapshot.jpg")) {
					send(ex, 200, "image/jpeg", picture("jpg", "Camera"));
				} else {
					stream(ex, "Camera");
				}
			} else if (path.equals("/video.mjpg")) {
				stream(ex, "Video");
			} else if (path.equals("/chart.png")) {
				send(ex, 200, "image/png", picture("png", "Chart"));
			} else {
				Path file = www.resolve(path.substring(1)).normalize();
				if (!file.startsWith(www) || !Files.isRegularFile(file)) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = Files.probeContentType(file);
					send(ex, 200, path.endsWith(".xml") ? "application/rss+xml" : type == null ? "application/octet-stream" : type,
							Files.readAllBytes(file));
				}
			}
		} catch (IOException e) {
			System.out.println(path + ": " + e);
		} finally {
			ex.close();
		}
	}

	/** MJPEG: the pictures one after the other until the client goes. */
	private static void stream(HttpExchange ex, String label) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		while (true) {
			byte[] jpeg = picture("jpg", label);
			out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			out.write(jpeg);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A 320x240 picture with a moving bar, the frame number and the time. */
	private static byte[] picture(String format, String label) throws IOException {
		int n = frames.incrementAndGet();
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(20, 40, 80));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.ORANGE);
		g.fillRect((n * 8) % 320, 200, 40, 20);
		g.setColor(Color.WHITE);
		g.drawRect(0, 0, 319, 239);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString(label + " #" + n, 20, 80);
		g.drawString(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), 20, 130);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** Partner application: one thread per connection. */
	private static void partner() throws IOException {
		try (ServerSocket server = new ServerSocket()) {
			server.bind(new InetSocketAddress("127.0.0.1", PARTNER_PORT));
			while (true) {
				Socket s = server.accept();
				new Thread(() -> answer(s), "partner").start();
			}
		}
	}

	private static void answer(Socket s) {
		try (Socket socket = s) {
			String id = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			System.out.println("partner request " + id);
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < 100; i++) {
				out.write(("<html><b>" + id + "</b> tick " + i + "</html>\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				Thread.sleep(2000);
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("partner: " + e);
		}
	}
}
