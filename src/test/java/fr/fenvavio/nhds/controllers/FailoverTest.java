package fr.fenvavio.nhds.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.socket.SSLServer;
import fr.fenvavio.common.NHDSConfiguration;
import fr.fenvavio.nhds.NHDS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NHDSController's connection loop with a primary and a secondary server: the secondary while the primary is down, the
 * primary again once it listens.
 */
class FailoverTest {

	private static final String KEYSTORE = "/player.keystore.jks";
	private static final String STOREPASS = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String KEYPASS = "KEY_PASSWORD_PLACEHOLDER";

	@TempDir
	Path dir;

	@Test
	void secondaryWhilePrimaryIsDownThenBackToPrimary() throws Exception {
		NHDSConfiguration previous = NHDS._conf;
		Frames.configure(dir);
		NHDS._conf._server_ip = "127.0.0.1";
		NHDS._conf._server_port = String.valueOf(freePort());
		NHDS._conf._secondary_ip = "127.0.0.1";
		NHDS._conf._secondary_port = String.valueOf(freePort());
		// accept() gives up after 20 s
		SSLServer secondary = new SSLServer(Integer.decode(NHDS._conf._secondary_port), 20000, KEYSTORE, STOREPASS, KEYPASS, false);
		SSLServer primary = null;
		NHDSController controller = new NHDSController();
		controller.reconnectionDelay = 0;
		controller.initializeSocket("127.0.0.1", Integer.decode(NHDS._conf._server_port));
		controller.start();
		try (Socket onSecondary = session(secondary)) {
			primary = new SSLServer(Integer.decode(NHDS._conf._server_port), 20000, KEYSTORE, STOREPASS, KEYPASS, false);
			session(primary).close();
			// and it has left the secondary
			assertEquals(-1, onSecondary.getInputStream().read());
		} finally {
			controller.stopController();
			secondary.close();
			if (primary != null)
				primary.close();
			controller.join(5000);
			NHDS._conf = previous;
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The next player's session on that server, one that answers IDENT: the controller's bare probes are skipped */
	private static Socket session(SSLServer server) throws IOException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			Socket retour = server.acceptSocket();
			try {
				retour.setSoTimeout(10000);
				retour.getOutputStream().write(NDSv3Protocol.makePduIndentification().getBytes(StandardCharsets.UTF_8));
				retour.getOutputStream().flush();
				if (NDSv3Protocol.makePduIndentificationResponse(3).trim().equals(
						new BufferedReader(new InputStreamReader(retour.getInputStream(), StandardCharsets.UTF_8)).readLine()))
					return retour;
			} catch (IOException e) {
				// a probe: connected, then closed
			}
			retour.close();
		}
		return fail("no session");
	}
}
