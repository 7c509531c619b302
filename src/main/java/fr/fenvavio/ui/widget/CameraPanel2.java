package fr.fenvavio.ui.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IP camera picture: polls the JPEG snapshot at the address about once a second, or reads
 * the pictures one after the other when the camera answers with an MJPEG stream.
 */
public class CameraPanel2 extends Widget {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(CameraPanel2.class);
	private static final long PERIOD_MS = 1000;

	private final String m_address;
	private final CloseableHttpClient m_client;
	private final ImagePane m_pane = new ImagePane(Color.DARK_GRAY, "no signal");
	private final Poller m_poller = new Poller("CameraPanel2", PERIOD_MS, this::fetch);
	private volatile HttpGet m_request;

	public CameraPanel2(String address, String user, String password) {
		m_address = address;
		HttpClientBuilder builder = HttpClientBuilder.create();
		if (user != null && !user.isEmpty()) {
			CredentialsProvider credsProvider = new BasicCredentialsProvider();
			credsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
			builder.setDefaultCredentialsProvider(credsProvider);
		}
		m_client = builder.build();
		add(m_pane, BorderLayout.CENTER);
	}

	@Override
	public int getWidgetType() {
		return 1;
	}

	public void start() {
		m_poller.start();
	}

	/**
	 * Ends the polling thread and aborts the request in flight.
	 */
	public void stop() {
		m_poller.stop();
		HttpGet request = m_request;
		if (request != null) {
			request.abort();
		}
		try {
			m_client.close();
		} catch (IOException e) {
			_log.debug("close", e);
		}
	}

	private void fetch() {
		HttpGet request = new HttpGet(m_address);
		m_request = request;
		try (CloseableHttpResponse response = m_client.execute(request)) {
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				_log.warn("Camera {}: {}", m_address, response.getStatusLine());
				EntityUtils.consumeQuietly(entity);
				m_pane.setImage(null);
				return;
			}
			String type = entity.getContentType() == null ? "" : entity.getContentType().getValue();
			try (InputStream in = entity.getContent()) {
				if (type.toLowerCase().startsWith("multipart/")) {
					readStream(new BufferedInputStream(in));
				} else {
					m_pane.setImage(ImageIO.read(in));
				}
			}
		} catch (IOException | RuntimeException e) {
			if (m_poller.isRunning()) {
				_log.warn("Camera {}: {}", m_address, e.toString());
				m_pane.setImage(null);
			}
		} finally {
			m_request = null;
		}
	}

	/**
	 * Reads an MJPEG stream: each picture runs from the JPEG start marker FFD8 to the end marker FFD9.
	 */
	void readStream(InputStream in) throws IOException {
		ByteArrayOutputStream jpeg = null;
		int previous = -1;
		int b;
		while (m_poller.isRunning() && (b = in.read()) != -1) {
			if (jpeg == null) {
				if (previous == 0xFF && b == 0xD8) {
					jpeg = new ByteArrayOutputStream();
					jpeg.write(0xFF);
					jpeg.write(0xD8);
					b = -1;
				}
			} else {
				jpeg.write(b);
				if (previous == 0xFF && b == 0xD9) {
					m_pane.setImage(ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray())));
					jpeg = null;
					b = -1;
				}
			}
			previous = b;
		}
	}
}
