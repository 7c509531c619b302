package fr.fenvavio.com.socket;

import java.io.IOException;
import java.net.Socket;

/**
 * Client accepted by SSLServer: the socket, with the server's timeout as read timeout.
 */
public class SSLServerClient {

	private final Socket m_socket;

	public SSLServerClient(Socket socket, int timeout) throws IOException {
		this.m_socket = socket;
		this.m_socket.setSoTimeout(timeout);
	}

	public Socket getSocket() {
		return m_socket;
	}
}
