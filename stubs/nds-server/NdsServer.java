/*
 * Stand-in for the NDS server that commands the NHDS players, for local runs and tests; not part
 * of the product. Built on the project's SSLServer, SSLServerClient and NDSv3Protocol.
 *
 * Start (from the repository root, after the build has left target/classes and target/lib):
 *   java -cp "target/classes:target/lib/*" stubs/nds-server/NdsServer.java [options]
 * Options (defaults in brackets):
 *   --port=N           [4443]
 *   --scenario=FILE    [stubs/nds-server/scenario.txt]  PDUs sent to each player after the handshake
 *   --images=DIR       [stubs/nds-server/images]  images offered by IMAGELIST, served on GETIMAGE
 *   --user=NAME        [admin]  with --password=TEXT [admin]: the user whose AUTHENTICATE succeeds
 *   --keystore=FILE    [src/main/resources/player.keystore.jks]
 *   --screenshots=DIR  [target/nds-screenshots]  where views sent by players (CMD SCRSHOOT) are saved
 *
 * Scenario file: one PDU a line (SOT";"KEY=VALUE";"...";"EOT), sent as it is. Also:
 *   # text      a comment, skipped (blank lines too)
 *   WAIT n      wait n seconds (decimals allowed) before the next line
 *   IMAGELIST   send the list of the files under --images (the player asks for those it lacks)
 * In every line sent, {now}, {now+30m}, {now-2m}... become the time (plus or minus the minutes) in epoch
 * milliseconds, {now-2m:unix} in epoch seconds, and {now+60m:yyyyMMdd'T'HHmmss} in that pattern, in UTC.
 * Lines typed on standard input (PDUs, IMAGELIST) go to every connected player. Every line a
 * player sends is printed with "<", every line sent with ">".
 */

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.socket.SSLServer;
import fr.fenvavio.com.socket.SSLServerClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSocket;

public class NdsServer {

	/// The same constants as NHDSController: the player and this stand-in share one keystore
	private static final String _keystorepass = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String _keypass = "KEY_PASSWORD_PLACEHOLDER";

	private static final List<Session> m_sessions = new CopyOnWriteArrayList<>();
	private static Map<String, String> m_options = new HashMap<>();

	public static void main(String[] args) throws Exception {
		m_options.put("port", "4443");
		m_options.put("scenario", "stubs/nds-server/scenario.txt");
		m_options.put("images", "stubs/nds-server/images");
		m_options.put("user", "admin");
		m_options.put("password", "admin");
		m_options.put("keystore", "src/main/resources/player.keystore.jks");
		m_options.put("screenshots", "target/nds-screenshots");
		for (String arg : args) {
			int index = arg.indexOf('=');
			if (!arg.startsWith("--") || index < 0) {
				System.err.println("Usage: NdsServer.java [--port=N] [--scenario=FILE] [--images=DIR] [--user=NAME] [--password=TEXT] [--keystore=FILE] [--screenshots=DIR]");
				System.exit(2);
			}
			m_options.put(arg.substring(2, index), arg.substring(index + 1));
		}

		SSLServer server = new SSLServer(Integer.parseInt(m_options.get("port")), 0, m_options.get("keystore"),
				_keystorepass, _keypass, true);
		server.addAcceptListener(event -> {
			SSLServerClient client = (SSLServerClient) event.getNewValue();
			if (client != null)
				new Session(client.getSocket()).start();
		});
		server.start();
		System.out.println("NDS stand-in listening on port " + m_options.get("port") + ", scenario " + m_options.get("scenario"));

		// standard input: each line goes to every connected player
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = stdin.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			if (m_sessions.isEmpty())
				System.out.println("(no player connected)");
			for (Session session : m_sessions) {
				try {
					session.sendCommand(line);
				} catch (IOException e) {
					System.out.println(session.m_name + " send failed: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Fields of a PDU line, each cut at its first "="
	 */
	static Map<String, String> fields(String pdu) {
		Map<String, String> retour = new HashMap<>();
		if (!NDSv3Protocol.checkPdu(pdu) || pdu.length() < 12)
			return retour;
		String body = pdu.substring(6, pdu.length() - 6);
		for (String field : body.split(NDSv3Protocol.PDUSEPARATOR, -1)) {
			int index = field.indexOf('=');
			if (index > 0)
				retour.put(field.substring(0, index), field.substring(index + 1));
		}
		return retour;
	}

	/**
	 * The line with its time placeholders replaced: {now[+-Nm]} in epoch milliseconds, {now[+-Nm]:unix} in
	 * epoch seconds, {now[+-Nm]:pattern} in UTC
	 */
	static String times(String line) {
		Matcher matcher = Pattern.compile("\\{now(?:([+-]\\d+)m)?(?::([^}]+))?\\}").matcher(line);
		StringBuilder retour = new StringBuilder();
		while (matcher.find()) {
			long time = System.currentTimeMillis() + (matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1)) * 60000);
			matcher.appendReplacement(retour, Matcher.quoteReplacement(matcher.group(2) == null ? String.valueOf(time)
					: matcher.group(2).equals("unix") ? String.valueOf(time / 1000)
					: DateTimeFormatter.ofPattern(matcher.group(2)).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(time))));
		}
		return matcher.appendTail(retour).toString();
	}

	static String md5(String text) throws Exception {
		StringBuilder retour = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			retour.append(String.format("%02x", b));
		return retour.toString();
	}

	/**
	 * One connected player: a reader (prints, answers) and the scenario writer
	 */
	static class Session extends Thread {
		private final Socket m_socket;
		private final String m_name;
		private OutputStream m_out;
		private final CountDownLatch m_identified = new CountDownLatch(1);
		private final CountDownLatch m_authenticated = new CountDownLatch(1);
		/// configurations validated by the scenario, for view control
		private final TreeSet<Integer> m_configs = new TreeSet<>();
		private int m_current = -1;

		Session(Socket socket) {
			m_socket = socket;
			m_name = "[" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort() + "]";
			setName("Session " + m_name);
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				((SSLSocket) m_socket).startHandshake();
				m_out = m_socket.getOutputStream();
				System.out.println(m_name + " connected, " + ((SSLSocket) m_socket).getSession().getProtocol()
						+ " " + ((SSLSocket) m_socket).getSession().getCipherSuite());
			} catch (IOException e) {
				System.out.println(m_name + " no TLS session (" + e.getMessage() + ")");
				close();
				return;
			}
			m_sessions.add(this);
			Thread scenario = new Thread(this::playScenario, "Scenario " + m_name);
			scenario.setDaemon(true);
			scenario.start();
			try {
				InputStream in = new BufferedInputStream(m_socket.getInputStream());
				String line;
				while ((line = readLine(in)) != null)
					received(line, in);
			} catch (IOException e) {
				System.out.println(m_name + " " + e.getMessage());
			} finally {
				m_sessions.remove(this);
				scenario.interrupt();
				close();
				System.out.println(m_name + " disconnected");
			}
		}

		private void close() {
			try {
				m_socket.close();
			} catch (IOException e) {
			}
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n')
				line.write(b);
			if (b == -1 && line.size() == 0)
				return null;
			String retour = line.toString(StandardCharsets.UTF_8);
			return retour.endsWith("\r") ? retour.substring(0, retour.length() - 1) : retour;
		}

		/**
		 * Prints a player's line and answers what asks for an answer; an image the player sends
		 * (its header, then the GZIP bytes) is saved under --screenshots
		 */
		private void received(String line, InputStream in) throws IOException {
			System.out.println(m_name + " < " + line);
			Map<String, String> pdu = fields(line);
			String type = pdu.getOrDefault(NDSv3Protocol.PDUTYPE, "");

			if (m_identified.getCount() > 0 && !type.isEmpty() && type.chars().allMatch(Character::isDigit)) {
				m_identified.countDown();
			} else if (type.equals(NDSv3Protocol.PDUTYPEAUTH)) {
				m_authenticated.countDown();
			} else if (type.equals(NDSv3Protocol.PDUTYPEVIEWCONTROL)) {
				String action = pdu.get(NDSv3Protocol.ACTION);
				int config = -1;
				synchronized (m_configs) {
					if (!m_configs.isEmpty() && NDSv3Protocol.NEXT.equals(action)) {
						Integer next = m_configs.higher(m_current);
						config = next != null ? next : m_configs.first();
					} else if (!m_configs.isEmpty() && NDSv3Protocol.PREVIOUS.equals(action)) {
						Integer previous = m_configs.lower(m_current);
						config = previous != null ? previous : m_configs.last();
					}
				}
				if (config >= 0)
					send(NDSv3Protocol.makeSwitchConfig(0, config));
			} else if (type.equals(NDSv3Protocol.PDUTYPEAUTHENTICATION)) {
				boolean success;
				try {
					success = m_options.get("user").equals(pdu.get(NDSv3Protocol.PDULOGIN))
							&& md5(m_options.get("password")).equalsIgnoreCase(pdu.get(NDSv3Protocol.PDUPASSWORD));
				} catch (Exception e) {
					success = false;
				}
				send("SOT" + NDSv3Protocol.PDUSEPARATOR
						+ NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEAUTHENTICATION + NDSv3Protocol.PDUSEPARATOR
						+ NDSv3Protocol.PDUSUCCESS + "=" + success + NDSv3Protocol.PDUSEPARATOR
						+ NDSv3Protocol.PDUREASON + "=" + (success ? "OK" : "Bad login or password") + NDSv3Protocol.PDUSEPARATOR
						+ "EOT");
			} else if (type.equals(NDSv3Protocol.PDUTYPEGETIMAGE)) {
				sendImage(pdu.get(NDSv3Protocol.IMAGEPATH));
			} else if (type.equals(NDSv3Protocol.PDUTYPEIMAGETRANSFERT)) {
				byte[] compressed = in.readNBytes(Integer.parseInt(pdu.get(NDSv3Protocol.COMPRESSEDSIZE)));
				File file = new File(m_options.get("screenshots"), new File(pdu.get(NDSv3Protocol.IMAGEPATH)).getName());
				file.getParentFile().mkdirs();
				try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
					Files.write(file.toPath(), gz.readAllBytes());
				}
				System.out.println(m_name + " < (" + compressed.length + " bytes, saved to " + file + ")");
			}
		}

		/**
		 * Sends one line, with its end of line
		 */
		void send(String pdu) throws IOException {
			if (pdu.endsWith("\n"))
				pdu = pdu.substring(0, pdu.length() - 1);
			synchronized (this) {
				m_out.write((pdu + "\n").getBytes(StandardCharsets.UTF_8));
				m_out.flush();
			}
			System.out.println(m_name + " > " + pdu);
			Map<String, String> fields = fields(pdu);
			String type = fields.getOrDefault(NDSv3Protocol.PDUTYPE, "");
			synchronized (m_configs) {
				if (type.equals(NDSv3Protocol.PDUTYPEVALIDCONFIG))
					m_configs.add(Integer.decode(fields.get(NDSv3Protocol.PDUCONFID)));
				else if (type.equals(NDSv3Protocol.PDUTYPECLEANCONFIG))
					m_configs.remove(Integer.decode(fields.get(NDSv3Protocol.PDUCONFID)));
				else if (type.equals(NDSv3Protocol.PDUTYPESWITCHCONFIG))
					m_current = Integer.decode(fields.get(NDSv3Protocol.PDUCONFID));
			}
		}

		/**
		 * A scenario or standard-input line: IMAGELIST or a PDU
		 */
		void sendCommand(String line) throws IOException {
			if (line.equals("IMAGELIST"))
				send(NDSv3Protocol.makePduImagesList(m_options.get("images")));
			else
				send(times(line));
		}

		/**
		 * IMAGETRANSFERT header, then the GZIP bytes of the file
		 */
		private void sendImage(String path) throws IOException {
			File file = new File(m_options.get("images"), path);
			if (path == null || !file.isFile()) {
				System.out.println(m_name + " no image " + path);
				return;
			}
			byte[] image = Files.readAllBytes(file.toPath());
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(compressed)) {
				gz.write(image);
			}
			synchronized (this) {
				send(NDSv3Protocol.makePduImageTransfert((long) image.length, compressed.size(), path));
				m_out.write(compressed.toByteArray());
				m_out.flush();
			}
			System.out.println(m_name + " > (" + compressed.size() + " bytes of " + path + ")");
		}

		/**
		 * Handshake (IDENT, AUTH), then the scenario file
		 */
		private void playScenario() {
			try {
				send(NDSv3Protocol.makePduIndentification());
				if (!m_identified.await(10, TimeUnit.SECONDS))
					System.out.println(m_name + " no answer to IDENT");
				send(NDSv3Protocol.makePduAuthentication());
				if (!m_authenticated.await(10, TimeUnit.SECONDS))
					System.out.println(m_name + " no answer to AUTH");

				for (String line : Files.readAllLines(new File(m_options.get("scenario")).toPath(), StandardCharsets.UTF_8)) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					if (line.startsWith("WAIT "))
						Thread.sleep((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
					else
						sendCommand(line);
				}
				System.out.println(m_name + " scenario done; type PDUs to send them");
			} catch (InterruptedException e) {
			} catch (IOException e) {
				System.out.println(m_name + " scenario stopped: " + e.getMessage());
			}
		}
	}
}
