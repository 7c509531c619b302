package fr.fenvavio.nhds.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that need a screen: the player started as a user would (its own JVM, from an empty folder) on an Xvfb
 * display, against the stand-in NDS server. The tests read what the server receives and what the screen shows.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreenJobsTest {

	private static final int WIDTH = 640, HEIGHT = 360;
	/// A view of the screen's size (not scaled): a green rectangle with an action on its left half
	private static final String SCENARIO = "SOT\";\"TYPE=INIT\";\"CONFID=1\";\"CONFNAME=Green\";\"RECTINTERVAL=0\";\"INFOSINTERVAL=0\";"
			+ "\"DETAILSINTERVAL=0\";\"GRAPHSINTERVAL=0\";\"BGCOLOR=#202020\";\"BLINKCOLOR=#FF0000\";\"WIDTH=640\";\"HEIGHT=360\";\"EOT\n"
			+ "SOT\";\"CONFID=1\";\"TYPE=RECT\";\"ID=1\";\"RECTID=101\";\"LAYER=2\";\"X=0\";\"Y=0\";\"WIDTH=320\";\"HEIGHT=360\";\"FONT=Dialog-16\";"
			+ "\"OPAQUE=true\";\"HALIGNEMENT=0\";\"HTEXTPOSITION=0\";\"VALIGNEMENT=0\";\"VTEXTPOSITION=0\";\"TEXT=\";\"BACKGROUND1=#00FF00\";"
			+ "\"BACKGROUND2=#00FF00\";\"FOREGROUND1=#FFFFFF\";\"FOREGROUND2=#FFFFFF\";\"ACTIONUUID=act-1\";\"EOT\n"
			+ "SOT\";\"TYPE=VALIDCONFIG\";\"CONFID=1\";\"EOT\n";

	@TempDir
	static Path m_dir;
	private static Process m_xvfb, m_server, m_player;
	private static String m_display;
	private static Writer m_serverIn;
	/// What the stand-in prints: every line the player sends starts with "<"
	private static final List<String> m_serverOut = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		for (String tool : new String[] { "Xvfb", "xdotool", "xwd", "convert" })
			assumeTrue(onPath(tool), tool + " is not installed");
		m_xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", WIDTH + "x" + HEIGHT + "x24", "-nolisten", "tcp")
				.redirectError(m_dir.resolve("xvfb.log").toFile()).start();
		m_display = ":" + new BufferedReader(new InputStreamReader(m_xvfb.getInputStream())).readLine();
		assertTrue(m_display.matches(":\\d+"), "Xvfb gave no display");

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.writeString(m_dir.resolve("scenario.txt"), SCENARIO);
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String classpath = System.getProperty("java.class.path");
		m_server = new ProcessBuilder(java, "-cp", classpath, "stubs/nds-server/NdsServer.java", "--port=" + port,
				"--scenario=" + m_dir.resolve("scenario.txt"), "--keystore=src/main/resources/player.keystore.jks",
				"--screenshots=" + m_dir).redirectErrorStream(true).start();
		m_serverIn = new OutputStreamWriter(m_server.getOutputStream(), StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(m_server.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = out.readLine()) != null;)
					m_serverOut.add(line);
			} catch (IOException e) {
			}
		}, "stand-in output");
		reader.setDaemon(true);
		reader.start();
		await(60, "the stand-in listens", () -> m_serverOut.stream().anyMatch(l -> l.contains("listening on port")));

		File folder = m_dir.resolve("player").toFile();
		folder.mkdir();
		Files.writeString(folder.toPath().resolve("nhds.xml"), "<nhds><splashEnabled>false</splashEnabled></nhds>\n");
		ProcessBuilder player = new ProcessBuilder(java, "-cp", classpath, "fr.fenvavio.nhds.NHDS", "127.0.0.1", String.valueOf(port))
				.directory(folder).redirectErrorStream(true).redirectOutput(m_dir.resolve("player.log").toFile());
		player.environment().put("DISPLAY", m_display);
		m_player = player.start();
	}

	@AfterAll
	static void stop() throws Exception {
		for (Process process : new Process[] { m_player, m_server, m_xvfb }) {
			if (process != null) {
				process.destroy();
				if (!process.waitFor(10, TimeUnit.SECONDS))
					process.destroyForcibly().waitFor();
			}
		}
	}

	/**
	 * SWITCHCONFIG puts the validated view on the surface: its rectangle fills the left half of the screen.
	 */
	@Test
	@Order(1)
	void switchConfigShowsTheViewOnTheSurface() throws Exception {
		showView();
		assertTrue(green(screen().getRGB(WIDTH / 2 - 10, HEIGHT - 10)), "the rectangle reaches the middle and the bottom");
	}

	/**
	 * A blocking MSG is written in white in the middle of the surface.
	 */
	@Test
	@Order(2)
	void blockingMessageShowsOnTheSurface() throws Exception {
		assertEquals(0, whiteInLowerHalf(screen()), "white before the message");
		sendToPlayer("SOT\";\"TYPE=MSG\";\"MESSAGE=Maintenance\";\"BLOCKING=true\";\"EOT");
		await(20, "the message on the screen", () -> whiteInLowerHalf(screen()) > 100);
	}

	/**
	 * A click on the rectangle sends its action.
	 */
	@Test
	@Order(3)
	void clickOnRectangleSendsItsAction() throws Exception {
		showView();
		xdotool("mousemove", String.valueOf(WIDTH / 4), String.valueOf(HEIGHT / 4), "click", "1");
		awaitReceived("TYPE=ACTION\";\"ACTIONUUID=act-1\"");
	}

	/**
	 * Once the surface has the keyboard (a click beside the rectangle), the right and left arrows ask the server for the
	 * next and the previous view, and space for play/pause.
	 */
	@Test
	@Order(4)
	void arrowsAndSpaceAskTheServer() throws Exception {
		xdotool("mousemove", String.valueOf(WIDTH * 3 / 4), String.valueOf(HEIGHT / 4), "click", "1");
		// the surface takes the keyboard shortly after the click: the first arrow may be lost
		String next = "TYPE=VIEWCONTROL\";\"ACTION=NEXT\"";
		for (int i = 0; i < 5 && !received(next); i++) {
			xdotool("key", "Right");
			poll(2, () -> received(next));
		}
		assertTrue(received(next), "VIEWCONTROL NEXT");
		xdotool("key", "Left");
		awaitReceived("TYPE=VIEWCONTROL\";\"ACTION=PREVIOUS\"");
		xdotool("key", "space");
		awaitReceived("TYPE=VIEWCONTROL\";\"ACTION=SWITCHPLAYPAUSE\"");
	}

	/**
	 * CMD SCRSHOOT of a view shown scaled (a 1280x720 view on the 640x360 screen) sends it at its own size: its blue
	 * rectangle fills the left half of the picture.
	 */
	@Test
	@Order(5)
	void screenshotOfAScaledViewHasTheViewsSize() throws Exception {
		sendToPlayer(SCENARIO.replace("CONFID=1", "CONFID=2").replace("Green", "Big").replace("=640", "=1280").replace("=360", "=720")
				.replace("=320", "=640").replace("#00FF00", "#0000FF").trim());
		// the frames handled before the view goes on the surface
		Thread.sleep(2000);
		BooleanSupplier shown = () -> blue(screen().getRGB(WIDTH / 4, HEIGHT / 4)) && !blue(screen().getRGB(WIDTH / 2 + 10, HEIGHT / 4));
		for (int i = 0; i < 5 && !shown.getAsBoolean(); i++) {
			sendToPlayer("SOT\";\"TYPE=SWITCHCONFIG\";\"DISPLAY=0\";\"CONFID=2\";\"EOT");
			poll(5, shown);
		}
		assertTrue(shown.getAsBoolean(), "the blue view on the left half of the screen");
		Path file = m_dir.resolve("Big.png");
		sendToPlayer("SOT\";\"TYPE=CMD\";\"CMDTYPE=SCRSHOOT\";\"CONFID=2\";\"EOT");
		awaitReceived("saved to " + file);
		BufferedImage shot = ImageIO.read(file.toFile());
		assertEquals(1280, shot.getWidth());
		assertTrue(blue(shot.getRGB(10, 10)) && blue(shot.getRGB(600, 700)) && !blue(shot.getRGB(700, 100)), "the rectangle on the left half");
	}

	/**
	 * Started without arguments from an empty folder, the player asks for the server's address and port and saves them.
	 */
	@Test
	@Order(90)
	void firstStartAsksForTheServer() throws Exception {
		String title = "NDS - Network Display Suite";
		File folder = m_dir.resolve("first").toFile();
		folder.mkdir();
		ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "fr.fenvavio.nhds.NHDS").directory(folder).redirectErrorStream(true)
				.redirectOutput(m_dir.resolve("first.log").toFile());
		pb.environment().put("DISPLAY", m_display);
		Process first = pb.start();
		try {
			String dialog = "";
			for (String answer : new String[] { "127.0.0.1", "4443" }) {
				String previous = dialog;
				await(30, "the dialog", () -> !windows(title).isEmpty() && !windows(title).equals(previous));
				dialog = windows(title);
				// a click in its text field gives it the keyboard, which the other player's surface holds
				xdotool("mousemove", "--window", dialog.trim(), "150", "35", "click", "1");
				xdotool("type", answer);
				xdotool("key", "Return");
			}
			await(10, "the saved server", () -> {
				try {
					return Files.readString(folder.toPath().resolve("nhds.xml")).contains("<server_port>4443<");
				} catch (IOException e) {
					return false;
				}
			});
			assertTrue(Files.readString(folder.toPath().resolve("nhds.xml")).contains("<server_ip>127.0.0.1<"));
		} finally {
			first.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	/**
	 * With a tray, each REBOOT (a new pass of the player) replaces the tray icon: there is still one.
	 */
	@Test
	@Order(91)
	void rebootKeepsOneTrayIcon() throws Exception {
		assumeTrue(onPath("trayer"), "trayer is not installed");
		ProcessBuilder pb = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--widthtype", "pixel", "--width", "64");
		pb.environment().put("DISPLAY", m_display);
		Process trayer = pb.start();
		try {
			for (int i = 1; i <= 2; i++) {
				long sessions = m_serverOut.stream().filter(l -> l.contains("TYPE=IDENT")).count();
				sendToPlayer("SOT\";\"TYPE=CMD\";\"CMDTYPE=REBOOT\";\"EOT");
				await(60, "a new session", () -> m_serverOut.stream().filter(l -> l.contains("TYPE=IDENT")).count() > sessions);
			}
			await(10, "the tray icon", () -> !windows("JavaEmbeddedFrame").isEmpty());
			assertEquals(1, windows("JavaEmbeddedFrame").lines().count(), "tray icons");
		} finally {
			trayer.destroy();
		}
	}

	/** The ids of the shown windows whose name matches, one a line, as xdotool finds them (the whole tree) */
	private static String windows(String name) {
		try {
			ProcessBuilder pb = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", name)
					.redirectError(ProcessBuilder.Redirect.DISCARD);
			pb.environment().put("DISPLAY", m_display);
			return new String(pb.start().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * SWITCHCONFIG once the stand-in has played the scenario. A component that reaches the view after the view is on
	 * the surface is painted at the next repaint only, so the view is set again until its rectangle shows.
	 */
	private static void showView() throws Exception {
		await(30, "the scenario played", () -> m_serverOut.stream().anyMatch(l -> l.contains("scenario done")));
		BooleanSupplier shown = () -> {
			BufferedImage screen = screen();
			return green(screen.getRGB(WIDTH / 4, HEIGHT / 4)) && !green(screen.getRGB(WIDTH / 2 + 10, HEIGHT / 4));
		};
		for (int i = 0; i < 5 && !shown.getAsBoolean(); i++) {
			sendToPlayer("SOT\";\"TYPE=SWITCHCONFIG\";\"DISPLAY=0\";\"CONFID=1\";\"EOT");
			poll(5, shown);
		}
		assertTrue(shown.getAsBoolean(), "the green view on the left half of the screen");
	}

	private static void sendToPlayer(String line) throws IOException {
		m_serverIn.write(line + "\n");
		m_serverIn.flush();
	}

	private static boolean received(String part) {
		return m_serverOut.stream().anyMatch(l -> l.contains(" < ") && l.contains(part));
	}

	private static void awaitReceived(String part) throws Exception {
		await(10, part, () -> received(part));
	}

	private static void xdotool(String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("xdotool");
		pb.command().addAll(List.of(args));
		pb.environment().put("DISPLAY", m_display);
		assertTrue(pb.inheritIO().start().waitFor(10, TimeUnit.SECONDS), "xdotool");
	}

	/**
	 * The whole X screen, read from xwd through imagemagick
	 */
	private static BufferedImage screen() {
		try {
			Process shot = new ProcessBuilder("sh", "-c", "xwd -root -silent -display " + m_display + " | convert xwd:- png:-")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			BufferedImage retour = ImageIO.read(shot.getInputStream());
			shot.waitFor(10, TimeUnit.SECONDS);
			return retour != null ? retour : new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int whiteInLowerHalf(BufferedImage image) {
		int retour = 0;
		for (int y = HEIGHT / 2; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				if ((image.getRGB(x, y) & 0xF0F0F0) == 0xF0F0F0)
					retour++;
		return retour;
	}

	private static boolean green(int rgb) {
		return (rgb >> 16 & 0xFF) < 40 && (rgb >> 8 & 0xFF) > 200 && (rgb & 0xFF) < 40;
	}

	private static boolean blue(int rgb) {
		return (rgb >> 16 & 0xFF) < 40 && (rgb >> 8 & 0xFF) < 40 && (rgb & 0xFF) > 200;
	}

	private static boolean onPath(String command) {
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
			if (Files.isExecutable(Paths.get(dir, command)))
				return true;
		return false;
	}

	private static boolean poll(int seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(200);
		}
		return true;
	}

	private static void await(int seconds, String what, BooleanSupplier condition) throws InterruptedException {
		assertTrue(poll(seconds, condition), "waited " + seconds + " s for " + what);
	}
}
