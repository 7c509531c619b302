package fr.fenvavio.com.socket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SSLServerTest {

	@Test
	void acceptsTlsClientWithKeytoolKeystore(@TempDir Path dir) throws Exception {
		String keystore = dir.resolve("test.jks").toString();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "nds",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "JKS",
				"-keystore", keystore, "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());

		SSLServer server = new SSLServer(0, 5000, keystore, "changeit", "changeit", true);
		int port = ((java.net.ServerSocket) getField(server)).getLocalPort();
		// TLS 1.2 only: the old TLS 1.0 and 1.1 are not offered
		assertArrayEquals(new String[] { "TLSv1.2" }, ((SSLServerSocket) getField(server)).getEnabledProtocols());
		SSLContext context = SSLContext.getInstance("TLSv1.2");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		try (SSLSocket client = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
			new Thread(() -> {
				try {
					client.getOutputStream().write('x');
					client.getOutputStream().flush();
				} catch (Exception e) {
				}
			}).start();
			SSLServerClient accepted = server.accept();
			assertEquals('x', accepted.getSocket().getInputStream().read());
		}
		server.close();
	}

	private static Object getField(SSLServer server) throws Exception {
		java.lang.reflect.Field f = SSLServer.class.getDeclaredField("_socket");
		f.setAccessible(true);
		return f.get(server);
	}
}
