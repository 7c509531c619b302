package fr.fenvavio.nhds.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.socket.SSLServer;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.data.SerialDisplayControl;

import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetworkController against a server built on the project's SSLServer with the shipped keystore.
 */
class NetworkControllerTest {

	private static final String KEYSTORE = "/player.keystore.jks";
	private static final String STOREPASS = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String KEYPASS = "KEY_PASSWORD_PLACEHOLDER";
	private static final String SEP = NDSv3Protocol.PDUSEPARATOR;

	/** Controller that records what the network side asks of it */
	static class RecordingController extends NHDSController {
		final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
		final BlockingQueue<HashMap<String, String>> components = new LinkedBlockingQueue<>();

		@Override
		public void setView(int displayId, int confId) { calls.add("setView " + displayId + " " + confId); }
		@Override
		public void validView(int viewId) { calls.add("validView " + viewId); }
		@Override
		public void cleanView(int viewId) { calls.add("cleanView " + viewId); }
		@Override
		public void removeViewFromContainer(int viewId) { calls.add("removeViewFromContainer " + viewId); }
		@Override
		public void manageComponentPdu(HashMap<String, String> trame) {
			components.add(trame);
			calls.add("component " + trame.get("TYPE"));
		}
		@Override
		public void showMessage(String text) { calls.add("showMessage " + text); }
		@Override
		public void showMessage(String text, int duration) { calls.add("showMessage " + text + " " + duration); }
		@Override
		public void hideMessage() { calls.add("hideMessage"); }
		@Override
		public void showNotification(String title, String message, String type) { calls.add("notification " + title + "|" + message + "|" + type); }
		@Override
		public void showNotification(String title, String message, String type, String sound) { calls.add("notification " + title + "|" + message + "|" + type + "|" + sound); }
		@Override
		public void setUserAuthenticated(boolean userAuthenticated) { calls.add("userAuthenticated " + userAuthenticated); }
		@Override
		public void restart(boolean waitServerCloseConnection, int waitTime) { calls.add("restart " + waitServerCloseConnection + " " + waitTime); }
	}

	private final RecordingController controller = new RecordingController();
	private final NetworkController network = new NetworkController(controller);
	private SSLServer server;
	private Socket peer;
	private BufferedReader fromPlayer;
	private OutputStream toPlayer;

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Server on the shipped keystore, player connected to it and reading */
	private void open() throws Exception {
		int port = freePort();
		server = new SSLServer(port, 0, KEYSTORE, STOREPASS, KEYPASS, true);
		CompletableFuture<Socket> accepted = CompletableFuture.supplyAsync(() -> {
			try {
				Socket s = server.acceptSocket();
				((SSLSocket) s).startHandshake();
				return s;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(network.connect(KEYSTORE, STOREPASS, KEYPASS, "127.0.0.1", port));
		peer = accepted.get(10, TimeUnit.SECONDS);
		peer.setSoTimeout(10000);
		fromPlayer = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
		toPlayer = peer.getOutputStream();
		network.start();
	}

	private void send(String... lines) throws IOException {
		for (String line : lines)
			toPlayer.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		toPlayer.flush();
	}

	private static String pdu(String... fields) {
		return "SOT" + SEP + String.join(SEP, fields) + SEP + "EOT";
	}

	private List<String> calls(int count) throws InterruptedException {
		List<String> retour = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String call = controller.calls.poll(10, TimeUnit.SECONDS);
			assertNotNull(call, "only " + retour);
			retour.add(call);
		}
		return retour;
	}

	@AfterEach
	void close() throws Exception {
		network.stopSession();
		network.join(5000);
		if (peer != null)
			peer.close();
		if (server != null)
			server.close();
		controller.stopAllTimer();
	}

	@Test
	void identifiesItselfOverTls() throws Exception {
		open();
		assertEquals("TLSv1.2", ((SSLSocket) peer).getSession().getProtocol());

		send(NDSv3Protocol.makePduIndentification().trim());
		assertEquals(NDSv3Protocol.makePduIndentificationResponse(3).trim(), fromPlayer.readLine());

		send(pdu("TYPE=TOKENUPDATE", "TOKENVALUE=tok-42"), NDSv3Protocol.makePduAuthentication().trim());
		HashMap<String, String> auth = NetworkController.toMap(fromPlayer.readLine());
		assertEquals("AUTH", auth.get("TYPE"));
		assertEquals(NHDS.getUUID(), auth.get("MACADDRESS"));
		assertEquals("tok-42", auth.get("DEVICETOKEN"));
		assertEquals("127.0.0.1", auth.get("IPADDRESS"));
		assertEquals("0", auth.get("SCREENWIDTH"));
		assertNotNull(auth.get("HOSTNAME"));
		assertNotNull(auth.get("TIMEZONE"));
		assertEquals(pdu("TYPE=READY"), fromPlayer.readLine());
	}

	@Test
	void receivedLineBecomesFieldMap() throws Exception {
		open();
		String graphData = "DATASETNAME=cpu (%)\",\"WARN=80\",\"CRIT=90\",\"DATASETID=0\",\"DATASET=12\",\"\\";
		toPlayer.write(("garbage without frame\n\n" + pdu("CONFID=3", "TYPE=GRAPH", "GRAPHTYPE=bar", "GRAPHDATA=" + graphData, "TEXT=")
				+ "\r\n" + pdu("WIDGETTYPE=clock", "TYPE=WIDGET") + "\n").getBytes(StandardCharsets.UTF_8));
		toPlayer.flush();

		HashMap<String, String> graph = controller.components.poll(10, TimeUnit.SECONDS);
		assertNotNull(graph);
		assertEquals("GRAPH", graph.get("TYPE"));
		assertEquals("3", graph.get("CONFID"));
		assertEquals(graphData, graph.get("GRAPHDATA"));
		assertEquals("", graph.get("TEXT"));
		assertEquals(5, graph.size());

		HashMap<String, String> widget = controller.components.poll(10, TimeUnit.SECONDS);
		assertNotNull(widget);
		assertEquals("WIDGET", widget.get("TYPE"));
		assertEquals("clock", widget.get("WIDGETTYPE"));
		assertNull(widget.get("CONFID"));
		assertEquals(List.of("component GRAPH", "component WIDGET"), calls(2));
	}

	@Test
	void eachPduTypeReachesItsHandler() throws Exception {
		List<String> displays = new CopyOnWriteArrayList<>();
		SerialDisplayControl tv = new SerialDisplayControl("test-tv") {
			@Override
			public void apply(int contrast, int luminosity, int volume, int power) {
				displays.add(contrast + " " + luminosity + " " + volume + " " + power);
			}
		};
		NHDS._sdc.add(tv);
		try {
			open();
			send(pdu("TYPE=SWITCHCONFIG", "DISPLAY=1", "CONFID=2"),
					NDSv3Protocol.makeValidConfig(2),
					NDSv3Protocol.makeCleanConfig(4),
					pdu("CONFID=2", "TYPE=RECT", "ID=1"),
					NDSv3Protocol.makePduMessage("Blocked", "T", "INFO", true, 5),
					NDSv3Protocol.makePduMessage("Untimed", "T", "INFO", true, 0),
					NDSv3Protocol.makePduMessage("", "T", "INFO", true, 0),
					NDSv3Protocol.makePduMessage("Hello", "Title", "WARNING", false, 5),
					NDSv3Protocol.makePduMessage("Sure?", "Ask", "YESNO", false, 5),
					pdu("TYPE=MSG", "MESSAGETYPE=ERROR", "MESSAGE=Down", "TITLE=Alarm", "BLOCKING=false", "SOUND=alarm.wav"),
					pdu("TYPE=AUTHENTICATE", "SUCCESS=true", "REASON=OK"),
					pdu("TYPE=AUTHENTICATE", "SUCCESS=false", "REASON=Bad password"),
					pdu("TYPE=READY"),
					NDSv3Protocol.makeDisplayControl(-1, 50, 20, 1),
					pdu("TYPE=CMD", "CMDTYPE=RESTART"));
			assertEquals(List.of("setView 1 2", "validView 2", "removeViewFromContainer 4", "cleanView 4", "component RECT",
					"showMessage Blocked 5", "showMessage Untimed", "hideMessage",
					"notification Title|Hello|WARNING", "notification Ask|Sure?|INFO", "notification Alarm|Down|ERROR|alarm.wav",
					"userAuthenticated true", "userAuthenticated false", "restart true 5"), calls(14));
			assertEquals(List.of("-1 50 20 1"), displays);

			send(NDSv3Protocol.makePduSystemInfo().trim());
			String info = fromPlayer.readLine();
			assertTrue(info.startsWith("SOT" + SEP + "TYPE=SYSTEMINFO" + SEP + "DATA=<SystemInfo>"), info);
			assertTrue(NDSv3Protocol.checkPdu(info), info);
		} finally {
			NHDS._sdc.remove(tv);
		}
	}

	@Test
	void eachSenderWritesItsLine() throws Exception {
		open();
		network.requestNextView();
		network.requestPreviousView();
		network.requestSwitchPlayPause();
		network.sendAcknownledgement("col-1-Host-web-Svc-ping", "bob", "on it");
		network.sendDowntime("col-1-Host-web", 1000, 4600, "bob", "maintenance");
		network.sendDeleteDowntime("plain-id");
		network.sendAction("act-7");
		network.openSession("bob", "0123abcd");
		network.sendModifyZimbraApptRequest("agenda-1", "task-2", "20261218T100000", "20261218T110000", "Meeting", "Room B");
		network.sendWiFiCollect("<list><wifi ssid=\"lab\"/></list>");
		network.sendBleCollect("<list/>");

		assertEquals(NDSv3Protocol.makePduViewNext(), fromPlayer.readLine());
		assertEquals(NDSv3Protocol.makePduViewPrevious(), fromPlayer.readLine());
		assertEquals(NDSv3Protocol.makePduViewSwitchPlayPause(), fromPlayer.readLine());
		assertEquals(pdu("TYPE=NAGCMD", "NAGCMDTYPE=ACKNOWLEDGE", "OBJTYPE=service", "HOST=web", "SERVICE=ping",
				"USERNAME=bob", "MESSAGE=on it"), fromPlayer.readLine());
		assertEquals(pdu("TYPE=NAGCMD", "NAGCMDTYPE=DOWNTIME", "OBJTYPE=host", "HOST=web", "USERNAME=bob",
				"MESSAGE=maintenance", "START_TIME=1000", "END_TIME=4600", "DURATION=3600"), fromPlayer.readLine());
		assertEquals(pdu("TYPE=NAGCMD", "NAGCMDTYPE=DELETEDOWNTIME", "OBJTYPE=host", "HOST=plain-id"), fromPlayer.readLine());
		assertEquals(pdu("TYPE=ACTION", "ACTIONUUID=act-7"), fromPlayer.readLine());
		assertEquals(NDSv3Protocol.makeAuthentication("bob", "0123abcd"), fromPlayer.readLine());
		assertEquals(pdu("TYPE=ZIMBRAMODIFYAPPT", "AGENDAID=agenda-1", "TASKID=task-2", "STARTTIME=20261218T100000",
				"ENDTIME=20261218T110000", "OBJECT=Meeting", "DESCRIPTION=Room B"), fromPlayer.readLine());
		assertEquals(pdu("TYPE=WIFICOLLECT", "DATA=<list><wifi ssid=\"lab\"/></list>"), fromPlayer.readLine());
		assertEquals(pdu("TYPE=BLECOLLECT", "DATA=<list/>"), fromPlayer.readLine());
	}

	@Test
	void imageTransferIsWrittenUnderImagePath(@TempDir Path images) throws Exception {
		String previous = global.imagePath;
		global.imagePath = images.toString() + "/";
		List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();
		network.addTransfertListener(events::add);
		try {
			Files.write(images.resolve("same.png"), new byte[] { 1, 2, 3 });
			byte[] image = new byte[20000];
			for (int i = 0; i < image.length; i++)
				image[i] = (byte) (i * 31 % 251);
			open();

			send(pdu("TYPE=IMAGELIST", "LIST=<images><file size=\"3\" extension=\"png\">same.png</file>"
					+ "<file size=\"" + image.length + "\" extension=\"png\">sub/new.png</file></images>"));
			assertEquals(NDSv3Protocol.makePduImageTransfertRequest("sub/new.png"), fromPlayer.readLine());

			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(compressed)) {
				gz.write(image);
			}
			send(NDSv3Protocol.makePduImageTransfert((long) image.length, compressed.size(), "sub/new.png"));
			toPlayer.write(compressed.toByteArray());
			send(NDSv3Protocol.makeValidConfig(7));

			// the line after the image bytes is read as the next PDU
			assertEquals(List.of("validView 7"), calls(1));
			assertArrayEquals(image, Files.readAllBytes(images.resolve("sub/new.png")));
			assertEquals("transfertStart", events.get(0).getPropertyName());
			assertEquals("sub/new.png", events.get(0).getNewValue());
			assertEquals(100, events.get(events.size() - 2).getNewValue());
			assertEquals("transfertEnded", events.get(events.size() - 1).getPropertyName());
			assertTrue(events.stream().allMatch(e -> e.getSource() == network));
		} finally {
			global.imagePath = previous;
		}
	}

	@Test
	void failuresAndEndOfSession() throws Exception {
		int closedPort = freePort();
		assertThrows(ConnectException.class, () -> network.connect(KEYSTORE, STOREPASS, KEYPASS, "127.0.0.1", closedPort));
		assertThrows(KeyStoreException.class, () -> network.connect("/missing.jks", STOREPASS, KEYPASS, "127.0.0.1", closedPort));
		assertFalse(NetworkController.checkServerAvailability("127.0.0.1", closedPort, 500, "uuid"));

		// not connected: view control fails, the periodic reports do nothing
		assertThrows(IOException.class, network::requestNextView);
		network.sendWiFiCollect("<list/>");
		network.manageSystemInfoPDU();
		network.stopSession();

		open();
		assertTrue(NetworkController.checkServerAvailability("127.0.0.1", peer.getLocalPort(), 2000, "uuid"));
		peer.close();
		network.join(5000);
		assertFalse(network.isAlive());
		assertThrows(IOException.class, network::requestPreviousView);
		network.stopSession();
	}
}
