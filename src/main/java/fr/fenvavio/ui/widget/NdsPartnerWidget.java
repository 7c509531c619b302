package fr.fenvavio.ui.widget;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answer of a partner application for one request: connects to the partner over TCP, sends the
 * request id on one line, and shows each line received (a line starting with &lt;html&gt; is
 * rendered as HTML). On a lost link it reconnects after 5 s, until {@link #stop()}.
 */
public class NdsPartnerWidget extends Widget {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(NdsPartnerWidget.class);
	private static final long RETRY_MS = 5000;

	private final String m_address;
	private final int m_port;
	private final JLabel m_content = new JLabel("", SwingConstants.CENTER);
	private volatile String m_requestId = "";
	private volatile boolean m_running = false;
	private volatile Socket m_socket;
	private Thread m_thread;

	public NdsPartnerWidget(String address, int port) {
		m_address = address;
		m_port = port;
		m_content.setForeground(getForeground());
		add(m_content, BorderLayout.CENTER);
	}

	@Override
	public int getWidgetType() {
		return 5;
	}

	public void setRequestId(String id) {
		m_requestId = id == null ? "" : id;
	}

	public synchronized void start() {
		if (m_thread != null) {
			return;
		}
		m_running = true;
		m_thread = new Thread(this::run, "NdsPartnerWidget");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	/**
	 * Closes the link, which ends the blocked read, and ends the thread.
	 */
	public synchronized void stop() {
		m_running = false;
		closeSocket();
		if (m_thread != null) {
			m_thread.interrupt();
		}
	}

	private void run() {
		while (m_running) {
			try (Socket socket = new Socket()) {
				m_socket = socket;
				if (!m_running) {
					return;
				}
				socket.connect(new InetSocketAddress(m_address, m_port), (int) RETRY_MS);
				OutputStream out = socket.getOutputStream();
				out.write((m_requestId + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while (m_running && (line = in.readLine()) != null) {
					final String text = line;
					SwingUtilities.invokeLater(() -> m_content.setText(text));
				}
			} catch (IOException e) {
				if (m_running) {
					_log.warn("Partner {}:{}: {}", m_address, m_port, e.toString());
				}
			}
			try {
				Thread.sleep(RETRY_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void closeSocket() {
		Socket socket = m_socket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				_log.debug("close", e);
			}
		}
	}
}
