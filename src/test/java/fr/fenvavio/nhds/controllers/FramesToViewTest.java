package fr.fenvavio.nhds.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.com.socket.SSLServer;
import fr.fenvavio.common.NHDSConfiguration;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.objects.RectNhdsLabel;
import fr.fenvavio.nhds.views.NHDSView;
import fr.fenvavio.ui.OrchestratorJPanel;

import java.awt.Color;
import java.awt.Component;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Frame lines from a TLS server through NetworkController, NHDSController and NHDSModel to the headless view.
 */
class FramesToViewTest {

	private static final String INIT = "SOT\";\"TYPE=INIT\";\"CONFID=7\";\"CONFNAME=Joined\";\"DETAILSINTERVAL=0\";\"RECTINTERVAL=0\";\"INFOSINTERVAL=0\";\"GRAPHSINTERVAL=0\";\"BGCOLOR=#000000\";\"BLINKCOLOR=#FF0000\";\"WIDTH=1920\";\"HEIGHT=1080\";\"EOT";
	private static final String RECT = "SOT\";\"CONFID=7\";\"TYPE=RECT\";\"ID=1\";\"RECTID=1\";\"LAYER=1\";\"X=10\";\"Y=10\";\"WIDTH=200\";\"HEIGHT=80\";\"FONT=Dialog-BOLD-16\";\"OPAQUE=true\";\"HALIGNEMENT=0\";\"HTEXTPOSITION=0\";\"VALIGNEMENT=0\";\"VTEXTPOSITION=0\";\"DEFIL=false\";\"TEXT=%s\";\"BACKGROUND1=%s\";\"BACKGROUND2=%2$s\";\"FOREGROUND1=#FFFFFF\";\"FOREGROUND2=#FFFFFF\";\"HAVEDETAILS=false\";\"EOT";
	private static final String ORCHESTRATOR = "SOT\";\"CONFID=7\";\"TYPE=WIDGET\";\"ID=2\";\"WIDGETTYPE=orchestrator\";\"X=300\";\"Y=10\";\"WIDTH=400\";\"HEIGHT=200\";\"FONT=Dialog-PLAIN-16\";\"TEXT=<html><body>Job %s</body></html>\";\"LAYER=0\";\"EOT";

	@TempDir
	Path dir;

	@Test
	void framesBuildAndUpdateTheView() throws Exception {
		NHDSConfiguration previous = NHDS._conf;
		NHDSController controller = Frames.controller(dir);
		NetworkController network = new NetworkController(controller);
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		SSLServer server = new SSLServer(port, 0, "/player.keystore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "KEY_PASSWORD_PLACEHOLDER", true);
		CompletableFuture<Socket> accepted = CompletableFuture.supplyAsync(() -> {
			try {
				Socket s = server.acceptSocket();
				((SSLSocket) s).startHandshake();
				return s;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(network.connect("/player.keystore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "KEY_PASSWORD_PLACEHOLDER", "127.0.0.1", port));
		Socket peer = accepted.get(10, TimeUnit.SECONDS);
		network.start();
		try {
			// the later frames need the view's INIT done
			send(peer, INIT);
			Frames.await(() -> controller.getView(7) != null && "Joined".equals(controller.getView(7).getName()));
			send(peer, String.format(RECT, "web01", "#00A000"), String.format(ORCHESTRATOR, 1), "SOT\";\"TYPE=VALIDCONFIG\";\"CONFID=7\";\"EOT");
			Frames.await(() -> controller.getView(7).isValidated());
			NHDSView view = controller.getView(7);
			RectNhdsLabel rect = Frames.await(controller, 7, RectNhdsLabel.class);
			Frames.await(() -> "web01".equals(rect.getText()));
			assertEquals(new Color(0x00A000), rect.m_ColBackground1);

			// a later frame for the same rectangle changes its text and colour; the orchestrator shows its later TEXT
			send(peer, String.format(RECT, "web01 DOWN", "#C00000"), String.format(ORCHESTRATOR, 2));
			Frames.await(() -> "web01 DOWN".equals(rect.getText()) && new Color(0xC00000).equals(rect.m_ColBackground1));
			assertEquals(rect, Frames.find(view, RectNhdsLabel.class));

			// headless, the saved PNG lays out the widget's content
			OrchestratorJPanel widget = Frames.await(controller, 7, OrchestratorJPanel.class);
			view.getScreenshot();
			for (Component child : widget.getComponents())
				assertTrue(child.getWidth() > 0 && child.getHeight() > 0, child.toString());
		} finally {
			network.stopSession();
			network.join(5000);
			peer.close();
			server.close();
			Frames.close(controller, 7);
			NHDS._conf = previous;
		}
	}

	private static void send(Socket peer, String... lines) throws Exception {
		for (String line : lines)
			peer.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		peer.getOutputStream().flush();
	}
}
