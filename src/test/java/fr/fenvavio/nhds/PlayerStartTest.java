package fr.fenvavio.nhds;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.socket.SSLServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The player as it is started: NHDS.main, headless in its own JVM, from an empty folder with the server's address and
 * port, against a TLS server on the shipped keystore.
 */
class PlayerStartTest {

	private static final String SEP = NDSv3Protocol.PDUSEPARATOR;
	private static final String INIT = "SOT\";\"TYPE=INIT\";\"CONFID=7\";\"CONFNAME=Joined\";\"DETAILSINTERVAL=0\";\"RECTINTERVAL=0\";\"INFOSINTERVAL=0\";\"GRAPHSINTERVAL=0\";\"BGCOLOR=#000000\";\"BLINKCOLOR=#FF0000\";\"WIDTH=1920\";\"HEIGHT=1080\";\"EOT";
	private static final String RECT = "SOT\";\"CONFID=7\";\"TYPE=RECT\";\"ID=1\";\"RECTID=1\";\"LAYER=1\";\"X=10\";\"Y=10\";\"WIDTH=200\";\"HEIGHT=80\";\"FONT=Dialog-BOLD-16\";\"OPAQUE=true\";\"HALIGNEMENT=0\";\"HTEXTPOSITION=0\";\"VALIGNEMENT=0\";\"VTEXTPOSITION=0\";\"DEFIL=false\";\"TEXT=web01\";\"BACKGROUND1=#00A000\";\"BACKGROUND2=#00A000\";\"FOREGROUND1=#FFFFFF\";\"FOREGROUND2=#FFFFFF\";\"HAVEDETAILS=false\";\"EOT";
	private static final Color GREEN = new Color(0x00A000);

	@TempDir
	Path dir;

	@Test
	void startsOnItsArgumentsSavesTheViewSendsItAndReboots() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("player"));
		Path out = Files.createDirectory(dir.resolve("out"));
		// as the README's headless paragraph: the output folder first, the arguments then set server and port
		Files.writeString(folder.resolve("nhds.xml"), "<nhds><imageOutputPath>" + out + "</imageOutputPath></nhds>");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// accept() gives up after 30 s
		SSLServer server = new SSLServer(port, 30000, "/player.keystore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "KEY_PASSWORD_PLACEHOLDER", false);
		Process player = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), NHDS.class.getName(), "127.0.0.1",
				String.valueOf(port)).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("player.log").toFile()).start();
		try {
			Socket peer = session(server);
			InputStream in = new BufferedInputStream(peer.getInputStream());
			send(peer, NDSv3Protocol.makePduAuthentication());
			assertTrue(line(in).startsWith("SOT" + SEP + "TYPE=AUTH" + SEP));
			assertEquals("SOT" + SEP + "TYPE=READY" + SEP + "EOT", line(in));
			String conf = Files.readString(folder.resolve("nhds.xml"));
			assertTrue(conf.contains("<server_ip>127.0.0.1</server_ip>") && conf.contains("<server_port>" + port + "<"), conf);

			// headless, each view is saved every 10 s: full size, then _moy and _mini
			send(peer, INIT, RECT, NDSv3Protocol.makeValidConfig(7));
			for (int i = 0; i < 250 && !Files.exists(out.resolve("Joined_mini.png")); i++)
				Thread.sleep(100);
			assertEquals(GREEN, new Color(ImageIO.read(out.resolve("Joined.png").toFile()).getRGB(100, 30)));

			send(peer, "SOT" + SEP + "TYPE=CMD" + SEP + "CMDTYPE=SCRSHOOT" + SEP + "CONFID=7" + SEP + "EOT");
			String header = line(in);
			assertTrue(header.startsWith("SOT" + SEP + "TYPE=IMAGETRANSFERT" + SEP + "PATH=Joined.png" + SEP), header);
			byte[] compressed = in.readNBytes(Integer.parseInt(header.replaceAll(".*COMPRESSEDSIZE=(\\d+).*", "$1")));
			BufferedImage sent = ImageIO.read(new GZIPInputStream(new ByteArrayInputStream(compressed)));
			assertEquals(1920, sent.getWidth());
			assertEquals(GREEN, new Color(sent.getRGB(100, 30)));

			// the player starts again: a new session
			send(peer, "SOT" + SEP + "TYPE=CMD" + SEP + "CMDTYPE=REBOOT" + SEP + "EOT");
			session(server).close();
			peer.close();
		} finally {
			player.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			server.close();
		}
	}

	/**
	 * With serial display control on and the stand-in TV (stubs/tv, linked under /dev: root) found at the start, a
	 * REBOOT detects the TV again; DISPLAYCONTROL then drives that TV, not the control closed by the first pass.
	 */
	@Test
	void afterARebootDisplayControlDrivesOnlyTheTvFoundAgain() throws Exception {
		Path link = Paths.get("/dev/cu.usbserial-PlayerStartTest");
		assumeTrue(new File("/usr/bin/python3").canExecute() && Files.isWritable(link.getParent()), "python3 and root needed");
		Path tvLog = dir.resolve("tv.txt");
		Process tv = new ProcessBuilder("/usr/bin/python3", "stubs/tv/tv.py", link.toString()).redirectErrorStream(true)
				.redirectOutput(tvLog.toFile()).start();
		Path folder = Files.createDirectory(dir.resolve("tv"));
		Files.writeString(folder.resolve("nhds.xml"), "<nhds><serialDisplayControlEnable>true</serialDisplayControlEnable></nhds>");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		SSLServer server = new SSLServer(port, 30000, "/player.keystore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "KEY_PASSWORD_PLACEHOLDER", false);
		Path log = dir.resolve("tv.log");
		Process player = null;
		try {
			for (int i = 0; i < 100 && !Files.exists(link); i++)
				Thread.sleep(50);
			player = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
					"-cp", System.getProperty("java.class.path"), NHDS.class.getName(), "127.0.0.1", String.valueOf(port))
					.directory(folder.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
			Socket peer = session(server);
			send(peer, "SOT" + SEP + "TYPE=CMD" + SEP + "CMDTYPE=REBOOT" + SEP + "EOT");
			Socket again = session(server);
			peer.close();
			send(again, "SOT" + SEP + "TYPE=DISPLAYCONTROL" + SEP + "LUMINOSITY=40" + SEP + "EOT");
			for (int i = 0; i < 200 && !Files.readString(tvLog).contains("kh 01 28"); i++)
				Thread.sleep(100);
			assertTrue(Files.readString(tvLog).contains("kh 01 28"), "luminosity 40 on the TV");
			assertFalse(Files.readString(log).contains("refused"), "a control closed by the first pass driven");
			again.close();
		} finally {
			if (player != null)
				player.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			server.close();
			tv.destroy();
			tv.waitFor(10, TimeUnit.SECONDS);
		}
	}

	/** The next connection, once the player has answered IDENT on it */
	private static Socket session(SSLServer server) throws IOException {
		Socket retour = server.acceptSocket();
		retour.setSoTimeout(30000);
		send(retour, NDSv3Protocol.makePduIndentification());
		assertEquals(NDSv3Protocol.makePduIndentificationResponse(3).trim(), line(retour.getInputStream()));
		return retour;
	}

	private static void send(Socket peer, String... lines) throws IOException {
		for (String line : lines)
			peer.getOutputStream().write((line.trim() + "\n").getBytes(UTF_8));
		peer.getOutputStream().flush();
	}

	/** A line read byte by byte, as the image bytes follow their header */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream retour = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1 && b != '\n';)
			retour.write(b);
		return retour.toString(UTF_8);
	}
}
