/*
 * Wraps a TLS server socket built from a JKS keystore and runs as a thread that accepts
 * connections until the socket is closed, handing each accepted client to registered
 * property-change listeners. The shorter constructors fill in false for trust-store and
 * client-auth options and delegate to the full one. That constructor first builds the socket
 * factory in setSSLServerSocketFactory, then binds the port and applies client-auth, cipher,
 * protocol and timeout settings. The same timeout sets the accept wait in non-blocking mode and is
 * passed to every SSLServerClient.
 */
package fr.fenvavio.com.socket;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLServer extends Thread {

	private static final Logger _log = LoggerFactory.getLogger(SSLServer.class);
	private final SSLServerSocket _socket;
	private final int _timeout;
	/**
	 * The same algorithm name serves the KeyManagerFactory and, when the keystore doubles as trust
	 * store, the TrustManagerFactory.
	 */
	static final String _algo = "sunx509";
	static final String _keyStore = "JKS";
	static final String _protocol = "TLSv1.2";
	/**
	 * Only TLSv1.2 is enabled on the socket, matching the protocol requested from SSLContext.
	 */
	static final String[] _supportedProtocol = { "TLSv1.2" };
	static final String[] _supportedCipher = {"TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA"};
	/**
	 * Listeners get each accepted SSLServerClient as the new value of an "accept" event fired from
	 * run().
	 */
	private PropertyChangeSupport accept = new PropertyChangeSupport(this);

	public void addAcceptListener(PropertyChangeListener pcl) {
		this.accept.addPropertyChangeListener(pcl);
	}

	public void removeAcceptListener(PropertyChangeListener pcl) {
		this.accept.removePropertyChangeListener(pcl);
	}

	public SSLServer(int port, int timeout, String keystorePath, String keystorePass, String keyPass, boolean block)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException,
			IOException, UnrecoverableKeyException, KeyManagementException {
		this(port, timeout, keystorePath, keystorePass, keyPass, block, false, false);
	}

	public SSLServer(int port, int timeout, String keystorePath, String keystorePass, String keyPass, boolean block,
			boolean useTrustManager) throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException, UnrecoverableKeyException, KeyManagementException {
		this(port, timeout, keystorePath, keystorePass, keyPass, block, useTrustManager, false);
	}

	/**
	 * The factory must exist before the socket is created, and the socket settings below only take
	 * effect once the socket is bound. Any keystore, key or SSL setup failure is thrown to the
	 * caller and no socket is created.
	 */
	public SSLServer(int port, int timeout, String keystorePath, String keystorePass, String keyPass, boolean block,
			boolean useTrustManager, boolean needClientAuth) throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, FileNotFoundException, IOException, UnrecoverableKeyException, KeyManagementException {
		this._timeout = timeout;
		final SSLServerSocketFactory sslServerSocketFactory = this.setSSLServerSocketFactory(keystorePath, keystorePass,
				keyPass, useTrustManager);
		this._socket = (SSLServerSocket) sslServerSocketFactory.createServerSocket(port);
		// With client auth required, a handshake fails unless the client presents a certificate
		// that the trust managers accept.
		if (needClientAuth == true) {
			this._socket.setNeedClientAuth(true);
		}
		else {
			this._socket.setNeedClientAuth(false);
		}
		
		// If the JVM rejects one of the suite names, the exception is only logged and the socket
		// keeps its default suites.
		try {
			this._socket.setEnabledCipherSuites(_supportedCipher);
		} catch (final IllegalArgumentException iae) {
			_log.error("Please update Java local_policy for Cipher 256");
			_log.info("-> http://www.oracle.com/technetwork/java/javase/downloads/jce-7-download-432124.html");
		}

		this._socket.setEnabledProtocols(_supportedProtocol);

		// Non-blocking mode: accept() waits at most _timeout ms and then throws
		// SocketTimeoutException. With 5000, run() thus rechecks isClosed about every 5 seconds
		// even when no client connects.
		if (!block) {
			this._socket.setSoTimeout(this._timeout);
		}
		_log.debug("Security {}", "Configuration du socket SSL ... OK");
	}

	private SSLServerSocketFactory setSSLServerSocketFactory(String keystorePath, String keystorePass, String keyPass,
			boolean useTrustManager) throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException, UnrecoverableKeyException, KeyManagementException {

		final KeyStore keyStore = KeyStore.getInstance(_keyStore);
		// The path is tried first on the filesystem, then as a classpath resource relative to this
		// class; if neither is found, construction fails.
		if (new File(keystorePath).exists()) {
			keyStore.load(new FileInputStream(keystorePath), keystorePass.toCharArray());
		} else if (this.getClass().getResourceAsStream(keystorePath) != null) {
			keyStore.load(this.getClass().getResourceAsStream(keystorePath), keystorePass.toCharArray());
		} else {
			_log.error("Keystore not found {} !", keystorePath);
			throw new KeyStoreException("Keystore not found");
		}
		_log.debug("Security {}", "Récupération du keystore ... OK");
		final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(_algo);
		// keyPass unlocks the private key entries and may differ from the store password.
		keyManagerFactory.init(keyStore, keyPass.toCharArray());
		_log.info("Security {}", "Initialisation du KeyManager ... OK");

		TrustManager[] trustManagerArray = null;
		// True makes the keystore's own certificates the trusted peers; false falls back to the
		// JDK default trust store, which TrustManagerFactory loads when given a null keystore.
		if (useTrustManager) {
			final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(_algo);
			trustManagerFactory.init(keyStore);
			trustManagerArray = trustManagerFactory.getTrustManagers();
		} else {
			final TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			trustManagerArray = trustManagerFactory.getTrustManagers();
		}
		_log.debug("Security {}", "Initialisation du TrustManager ... OK");

		final SSLContext sslContext = SSLContext.getInstance(_protocol);
		sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerArray, null);
		_log.info("Security {}", "Initialisation du context SSL ... OK");
		return sslContext.getServerSocketFactory();
	}

	@Override
	public void run() {
		// The loop ends only once the socket is closed, for example by close() from another
		// thread; the accept failure this causes is logged before the condition is checked again.
		while (!this.isClosed()) {
			try {
				// Because the old value is null, PropertyChangeSupport fires for every accepted
				// client.
				this.accept.firePropertyChange("accept", null, this.accept());
			} catch (final SocketTimeoutException ste) {
				_log.error("Socket", ste);
			} catch (final IOException ioe) {
				_log.error("Socket", ioe);
			}
		}
	}

	/**
	 * Returns the raw socket: no SSLServerClient wrapper and no listener event.
	 */
	public Socket acceptSocket() throws SocketTimeoutException, IOException {
		return this._socket.accept();
	}

	public SSLServerClient accept() throws SocketTimeoutException, IOException {

		final Socket sock = this._socket.accept();
		if (sock != null) {
			_log.debug("New client");
			return new SSLServerClient(sock, this._timeout);
		} else {
			_log.error("Accept() return null");
			return null;
		}
	}

	public void close() throws IOException {
		if (this._socket != null) {
			this._socket.close();
		}
	}

	public boolean isClosed() {
		return this._socket.isClosed();
	}
}
