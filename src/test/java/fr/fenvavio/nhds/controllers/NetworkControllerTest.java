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
import fr.fenvavio.common.NHDSConfiguration;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetworkController, with a headless NHDSController, against a server built on the project's SSLServer with the shipped
 * keystore.
 */
class NetworkControllerTest {

	private static final String KEYSTORE = "/player.keystore.jks";
	private static final String STOREPASS = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String KEYPASS = "KEY_PASSWORD_PLACEHOLDER";
	private static final String SEP = NDSv3Protocol.PDUSEPARATOR;

	@TempDir
	Path dir;
	private final NHDSConfiguration m_conf = NHDS._conf;
	private NHDSController controller;
	private NetworkController network;
	private SSLServer server;
	private Socket peer;
	private BufferedReader fromPlayer;
	private OutputStream toPlayer;

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeEach
	void headless() {
		controller = Frames.controller(dir);
		network = new NetworkController(controller);
	}

	/** Server on the shipped keystore, player connected to it and reading; by the controller's own loop or not */
	private void open(boolean loop) throws Exception {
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
		if (loop) {
			NHDS._conf._server_ip = "127.0.0.1";
			NHDS._conf._server_port = String.valueOf(port);
			controller.initializeSocket("127.0.0.1", port);
			controller.start();
		} else {
			assertTrue(network.connect(KEYSTORE, STOREPASS, KEYPASS, "127.0.0.1", port));
			network.start();
		}
		peer = accepted.get(10, TimeUnit.SECONDS);
		peer.setSoTimeout(10000);
		fromPlayer = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
		toPlayer = peer.getOutputStream();
	}

	private void send(String... lines) throws IOException {
		for (String line : lines)
			toPlayer.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		toPlayer.flush();
	}

	private static String pdu(String... fields) {
		return "SOT" + SEP + String.join(SEP, fields) + SEP + "EOT";
	}

	@AfterEach
	void close() throws Exception {
		controller.stopController();
		network.stopSession();
		if (peer != null)
			peer.close();
		if (server != null)
			server.close();
		network.join(5000);
		controller.join(5000);
		NHDS._conf = m_conf;
	}

	@Test
	void identifiesItselfOverTls() throws Exception {
		open(false);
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
	void lineIsCutIntoFields() {
		String graphData = "DATASETNAME=cpu (%)\",\"WARN=80\",\"CRIT=90\",\"DATASETID=0\",\"DATASET=12\",\"\\";
		assertEquals(Map.of("CONFID", "3", "TYPE", "GRAPH", "GRAPHDATA", graphData, "TEXT", ""),
				NetworkController.toMap(pdu("CONFID=3", "TYPE=GRAPH", "GRAPHDATA=" + graphData, "TEXT=")));
	}

	@Test
	void eachPduReachesTheController() throws Exception {
		List<String> displays = new CopyOnWriteArrayList<>();
		SerialDisplayControl tv = new SerialDisplayControl("test-tv") {
			@Override
			public void apply(int contrast, int luminosity, int volume, int power) {
				displays.add(contrast + " " + luminosity + " " + volume + " " + power);
			}
		};
		NHDS._sdc.add(tv);
		try {
			open(true);
			// a line that is no PDU and an empty one are skipped, a "\r\n" end is cut
			toPlayer.write(("garbage without frame\n\n" + pdu("CONFID=2", "TYPE=RECT", "ID=1") + "\r\n").getBytes(StandardCharsets.UTF_8));
			send(NDSv3Protocol.makeValidConfig(2));
			Frames.await(() -> controller.getView(2) != null && controller.getView(2).isValidated());
			send(NDSv3Protocol.makeCleanConfig(2), pdu("TYPE=AUTHENTICATE", "SUCCESS=true", "REASON=OK"));
			Frames.await(() -> controller.getView(2) == null && controller.isUserAuthenticated());

			send(pdu("TYPE=AUTHENTICATE", "SUCCESS=false", "REASON=Bad password"), NDSv3Protocol.makeDisplayControl(-1, 50, 20, 1),
					NDSv3Protocol.makePduSystemInfo().trim());
			// lines are handled in turn: the answer comes after the ones before it
			String info = fromPlayer.readLine();
			assertTrue(info.startsWith("SOT" + SEP + "TYPE=SYSTEMINFO" + SEP + "DATA=<SystemInfo>"), info);
			assertTrue(NDSv3Protocol.checkPdu(info), info);
			assertFalse(controller.isUserAuthenticated());
			assertEquals(List.of("-1 50 20 1"), displays);

			// the controller closes the session after 5 s and waits up to 5 s for the server to close it
			peer.setSoTimeout(20000);
			send(pdu("TYPE=CMD", "CMDTYPE=RESTART"));
			assertNull(fromPlayer.readLine());
		} finally {
			NHDS._sdc.remove(tv);
		}
	}

	@Test
	void eachSenderWritesItsLine() throws Exception {
		open(false);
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
			open(false);

			send(pdu("TYPE=IMAGELIST", "LIST=<images><file size=\"3\" extension=\"png\">same.png</file>"
					+ "<file size=\"" + image.length + "\" extension=\"png\">sub/new.png</file></images>"));
			assertEquals(NDSv3Protocol.makePduImageTransfertRequest("sub/new.png"), fromPlayer.readLine());

			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(compressed)) {
				gz.write(image);
			}
			send(NDSv3Protocol.makePduImageTransfert((long) image.length, compressed.size(), "sub/new.png"));
			toPlayer.write(compressed.toByteArray());
			send(NDSv3Protocol.makePduIndentification().trim());

			// the line after the image bytes is read as the next PDU
			assertEquals(NDSv3Protocol.makePduIndentificationResponse(3).trim(), fromPlayer.readLine());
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

		open(false);
		assertTrue(NetworkController.checkServerAvailability("127.0.0.1", peer.getLocalPort(), 2000, "uuid"));
		peer.close();
		network.join(5000);
		assertFalse(network.isAlive());
		assertThrows(IOException.class, network::requestPreviousView);
		network.stopSession();
	}
}
