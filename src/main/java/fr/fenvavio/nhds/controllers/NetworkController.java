package fr.fenvavio.nhds.controllers;

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.protocols.SupElementUUID;
import fr.fenvavio.common.Device;
import fr.fenvavio.common.OperatingSystem;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.data.SerialDisplayControl;
import fr.fenvavio.nhds.views.NHDSView;
import fr.fenvavio.nhds.views.ScreenSurface;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session TLS avec le serveur NDS : lit les PDU (une par ligne) et les confie au contrôleur,
 * envoie les demandes du player.
 */
public class NetworkController extends Thread {
	private static final Logger _log = LoggerFactory.getLogger(NetworkController.class);

	private static final String _algo = "sunx509";
	private static final String _keyStore = "JKS";
	private static final String _protocol = "TLS";

	/// Version du protocole donnée en réponse à IDENT
	static final int CLIENT_VERSION = 3;

	// PDU et champs que NDSv3Protocol ne nomme pas
	static final String PDUTYPEWIFICOLLECT = "WIFICOLLECT";
	static final String PDUTYPEBLECOLLECT = "BLECOLLECT";
	static final String PDUTYPEZIMBRAMODIFYAPPT = "ZIMBRAMODIFYAPPT";
	static final String NAGCMDTYPEDELETEDOWNTIME = "DELETEDOWNTIME";
	static final String ACTIONUUID = "ACTIONUUID";
	static final String DATA = "DATA";
	static final String SOUND = "SOUND";

	/// Jeton donné par le serveur (TOKENUPDATE), renvoyé à chaque identification
	private static volatile String m_deviceToken = "";

	private final NHDSController m_controller;
	private final PropertyChangeSupport transfert = new PropertyChangeSupport(this);
	private final Object m_writeLock = new Object();
	private volatile SSLSocket m_socket = null;
	private InputStream m_in = null;
	private OutputStream m_out = null;
	private volatile boolean m_stop = false;

	public NetworkController(NHDSController controller) {
		this.setName("Network");
		this.m_controller = controller;
	}

	public void addTransfertListener(PropertyChangeListener pcl) {
		this.transfert.addPropertyChangeListener(pcl);
	}

	/**
	 * Ouvre la session TLS avec le serveur ; le keystore (fichier, sinon ressource) sert aussi à
	 * reconnaître le certificat du serveur.
	 * @return vrai si la session est ouverte
	 */
	public boolean connect(String keyStorePath, String keystorePass, String keyPass, String ip, int port)
			throws IOException, UnrecoverableKeyException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		boolean retour = false;

		final KeyStore keyStore = KeyStore.getInstance(_keyStore);
		if (new File(keyStorePath).exists()) {
			try (InputStream is = new FileInputStream(keyStorePath)) {
				keyStore.load(is, keystorePass.toCharArray());
			}
		} else if (this.getClass().getResourceAsStream(keyStorePath) != null) {
			try (InputStream is = this.getClass().getResourceAsStream(keyStorePath)) {
				keyStore.load(is, keystorePass.toCharArray());
			}
		} else {
			_log.error("Keystore not found {} !", keyStorePath);
			throw new KeyStoreException("Keystore not found");
		}

		final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(_algo);
		keyManagerFactory.init(keyStore, keyPass.toCharArray());
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(_algo);
		trustManagerFactory.init(keyStore);

		final SSLContext sslContext = SSLContext.getInstance(_protocol);
		sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

		SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(ip, port);
		try {
			socket.startHandshake();
			_log.info("Security {} {}", socket.getSession().getProtocol(), socket.getSession().getCipherSuite());
			m_in = new BufferedInputStream(socket.getInputStream());
			m_out = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		m_socket = socket;
		m_stop = false;
		retour = true;

		return retour;
	}

	/**
	 * Vérifie que le serveur accepte une connexion (retour au serveur principal)
	 */
	public static boolean checkServerAvailability(String ip, int port, int timeoutMs, String uuid) {
		boolean retour = false;
		_log.debug("Check server {}:{} for {}", ip, port, uuid);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, port), timeoutMs);
			retour = true;
		} catch (IOException e) {
			_log.debug("Server {}:{} not available", ip, port);
		}
		return retour;
	}

	/**
	 * Ferme la session ; le thread de lecture se termine
	 */
	public void stopSession() {
		m_stop = true;
		SSLSocket socket = m_socket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				_log.debug("Network", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			String line;
			while (!m_stop && (line = readLine()) != null) {
				managePdu(line);
			}
			_log.info("Network - Connection closed by the server");
		} catch (IOException e) {
			if (!m_stop)
				_log.error("Network", e);
		} finally {
			stopSession();
		}
	}

	/**
	 * Lit une ligne octet par octet : une transmission d'image suit son en-tête sans fin de ligne
	 * @return la ligne sans fin de ligne, null en fin de flux
	 */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = m_in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		if (b == -1 && line.size() == 0)
			return null;

		String retour = line.toString(StandardCharsets.UTF_8);
		if (retour.endsWith("\r"))
			retour = retour.substring(0, retour.length() - 1);
		return retour;
	}

	/**
	 * Découpe une PDU en champs ; chaque champ est coupé à son premier "=", une valeur peut en
	 * contenir (GRAPHDATA)
	 */
	static HashMap<String, String> toMap(String pdu) {
		HashMap<String, String> retour = new HashMap<>();
		String body = pdu.substring(("SOT" + NDSv3Protocol.PDUSEPARATOR).length(),
				pdu.length() - (NDSv3Protocol.PDUSEPARATOR + "EOT").length());
		for (String field : body.split(NDSv3Protocol.PDUSEPARATOR, -1)) {
			int index = field.indexOf('=');
			if (index > 0)
				retour.put(field.substring(0, index), field.substring(index + 1));
		}
		return retour;
	}

	/**
	 * Traite une PDU reçue
	 */
	private void managePdu(String line) throws IOException {
		if (line.isEmpty())
			return;

		if (line.length() < ("SOT" + NDSv3Protocol.PDUSEPARATOR + "EOT").length() || !NDSv3Protocol.checkPdu(line)) {
			_log.warn("Malformed PDU : {}", line);
			return;
		}

		HashMap<String, String> trame = toMap(line);
		String type = trame.get(NDSv3Protocol.PDUTYPE);
		_log.debug("PDU {}", type);
		if (type == null)
			return;

		try {
			switch (type) {
			case NDSv3Protocol.PDUTYPEIDENT:
				send(NDSv3Protocol.makePduIndentificationResponse(CLIENT_VERSION));
				break;
			case NDSv3Protocol.PDUTYPEAUTH:
				sendIdentification();
				break;
			case NDSv3Protocol.PDUTYPETOKENUPDATE:
				m_deviceToken = trame.getOrDefault(NDSv3Protocol.TOKENVALUE, "");
				break;
			case NDSv3Protocol.PDUTYPESYSTEMINFO:
				manageSystemInfoPDU();
				break;
			case NDSv3Protocol.PDUTYPEIMAGELIST:
				manageImagesList(trame.get(NDSv3Protocol.IMAGESLIST));
				break;
			case NDSv3Protocol.PDUTYPEIMAGETRANSFERT:
				manageImageTransfert(trame);
				break;
			case NDSv3Protocol.PDUTYPESWITCHCONFIG:
				m_controller.setView(Integer.decode(trame.get(NDSv3Protocol.SWITCHCONFIGDISPLAY)),
						Integer.decode(trame.get(NDSv3Protocol.PDUCONFID)));
				break;
			case NDSv3Protocol.PDUTYPEVALIDCONFIG:
				m_controller.validView(Integer.decode(trame.get(NDSv3Protocol.PDUCONFID)));
				break;
			case NDSv3Protocol.PDUTYPECLEANCONFIG:
				int confId = Integer.decode(trame.get(NDSv3Protocol.PDUCONFID));
				m_controller.removeViewFromContainer(confId);
				m_controller.cleanView(confId);
				break;
			case NDSv3Protocol.PDUTYPEMSG:
				manageMessage(trame);
				break;
			case NDSv3Protocol.PDUTYPECMD:
				manageCommand(trame);
				break;
			case NDSv3Protocol.PDUTYPEDISPLAYCONTROL:
				manageDisplayControl(trame);
				break;
			case NDSv3Protocol.PDUTYPEAUTHENTICATION:
				_log.info("User authentication : {} {}", NDSv3Protocol.getAuthenticationSuccess(line),
						NDSv3Protocol.getAuthenticationReason(line));
				m_controller.setUserAuthenticated(NDSv3Protocol.getAuthenticationSuccess(line));
				break;
			case NDSv3Protocol.PDUTYPESCREENCTL:
			case NDSv3Protocol.PDUTYPESERIALADAPTER:
			case NDSv3Protocol.PDUTYPEACK:
			case NDSv3Protocol.PDUTYPESEPARATOR:
			case NDSv3Protocol.PDUTYPEREADY:
			case NDSv3Protocol.PDUTYPEGETCONFIG:
				_log.info("PDU {} ignored", type);
				break;
			default:
				m_controller.manageComponentPdu(trame);
			}
		} catch (InvocationTargetException | InterruptedException | RuntimeException e) {
			_log.error("PDU " + line, e);
		}
	}

	/**
	 * Réponse à AUTH : écrans, identifiants et jeton du player, puis READY
	 */
	private void sendIdentification() throws IOException {
		Rectangle first = new Rectangle();
		Rectangle second = new Rectangle();
		ScreenSurface main = m_controller.getFirstScreenSurface();
		if (main != null) {
			first = main.getBounds();
			for (ScreenSurface surface : m_controller.getSurfaces().values()) {
				if (surface != main) {
					second = surface.getBounds();
					break;
				}
			}
		}

		send("SOT" + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEAUTH + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHSCREENWIDTH + "=" + first.width + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHSCREENHEIGHT + "=" + first.height + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHSCREENWIDTH2 + "=" + second.width + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHSCREENHEIGHT2 + "=" + second.height + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHMACADDRESS + "=" + NHDS.getUUID() + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHALLMACADDRESS + "=" + Device.getAllUUID() + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHIPADDRESS + "=" + m_socket.getLocalAddress().getHostAddress() + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHHOSTNAME + "=" + Device.getHostname() + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHDEVICETOKEN + "=" + m_deviceToken + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHMODEL + "=" + Device.getModel() + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.AUTHTIMEZONE + "=" + TimeZone.getDefault().getID() + NDSv3Protocol.PDUSEPARATOR
				+ "EOT");
		send("SOT" + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPEREADY + NDSv3Protocol.PDUSEPARATOR
				+ "EOT");
	}

	/**
	 * Demande les images de la liste absentes de global.imagePath ou de taille différente
	 */
	private void manageImagesList(String list) throws IOException {
		try {
			for (Element file : new SAXBuilder().build(new StringReader(list)).getRootElement().getChildren("file")) {
				String path = file.getText();
				if (!OperatingSystem.checkFileExistAndSize(global.imagePath + path, Long.parseLong(file.getAttributeValue("size")))) {
					_log.info("Request image {}", path);
					send(NDSv3Protocol.makePduImageTransfertRequest(path));
				}
			}
		} catch (JDOMException e) {
			_log.error("Images list", e);
		}
	}

	/**
	 * Reçoit une image (en-tête puis COMPRESSEDSIZE octets GZIP) et l'écrit dans global.imagePath
	 */
	private void manageImageTransfert(HashMap<String, String> trame) throws IOException {
		String path = trame.get(NDSv3Protocol.IMAGEPATH);
		int compressedSize = Integer.parseInt(trame.get(NDSv3Protocol.COMPRESSEDSIZE));

		transfert.firePropertyChange("transfertStart", null, path);
		byte[] compressed = new byte[compressedSize];
		int read = 0;
		while (read < compressedSize) {
			int n = m_in.read(compressed, read, Math.min(8192, compressedSize - read));
			if (n < 0)
				throw new EOFException("Image " + path + " truncated");
			read += n;
			transfert.firePropertyChange("transfertProgress", null, (int) (read * 100L / compressedSize));
		}

		byte[] image;
		try (InputStream is = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
			image = is.readAllBytes();
		}
		File file = new File(global.imagePath + path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Files.write(file.toPath(), image);
		_log.info("Image {} received ({} bytes)", path, image.length);
		transfert.firePropertyChange("transfertEnded", null, path);
	}

	private void manageMessage(HashMap<String, String> trame) {
		String message = trame.get(NDSv3Protocol.MESSAGETEXT);
		if (Boolean.parseBoolean(trame.get(NDSv3Protocol.MESSAGEBLOCKING))) {
			int duration = trame.containsKey(NDSv3Protocol.MESSAGEDURATION) ? Integer.decode(trame.get(NDSv3Protocol.MESSAGEDURATION)) : 0;
			if (message == null || message.isEmpty())
				m_controller.hideMessage();
			else if (duration > 0)
				m_controller.showMessage(message, duration);
			else
				m_controller.showMessage(message);
		} else {
			String type = trame.get(NDSv3Protocol.MESSAGETYPE);
			// pas de réponse prévue à une question : affichée comme une information
			if (NDSv3Protocol.MESSAGETYPEYESNO.equals(type))
				type = NDSv3Protocol.MESSAGETYPEINFO;
			if (trame.containsKey(SOUND))
				m_controller.showNotification(trame.get(NDSv3Protocol.MESSAGETITLE), message, type, trame.get(SOUND));
			else
				m_controller.showNotification(trame.get(NDSv3Protocol.MESSAGETITLE), message, type);
		}
	}

	private void manageCommand(HashMap<String, String> trame) throws IOException {
		String command = trame.getOrDefault(NDSv3Protocol.CMDTYPE, "");
		_log.info("Command {}", command);

		if (command.equals(NDSv3Protocol.CMDTYPERESTART)) {
			// hors du thread de lecture : restart attend la fermeture de la session par le serveur
			new Thread(() -> {
				try {
					m_controller.restart(true, 5);
				} catch (InterruptedException e) {
					_log.info("Restart", e);
				}
			}, "Restart").start();
		} else if (command.equals(NDSv3Protocol.CMDTYPEREBOOT)) {
			NHDS.reload();
		} else if (command.equals(NDSv3Protocol.CMDTYPESCREENSHOOT)) {
			NHDSView view = m_controller.getView(Integer.decode(trame.get(NDSv3Protocol.PDUCONFID)));
			if (view == null) {
				_log.warn("Screenshot : no view {}", trame.get(NDSv3Protocol.PDUCONFID));
				return;
			}
			BufferedImage screenshot = view.getScreenshot();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(screenshot, "png", png);
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(compressed)) {
				png.writeTo(gz);
			}
			synchronized (m_writeLock) {
				send(NDSv3Protocol.makePduImageTransfert((long) png.size(), compressed.size(), view.getName() + ".png"));
				m_out.write(compressed.toByteArray());
				m_out.flush();
			}
		}
	}

	private void manageDisplayControl(HashMap<String, String> trame) {
		int contrast = Integer.decode(trame.getOrDefault(NDSv3Protocol.DISPLAYCONTROLCONTRAST, "-1"));
		int luminosity = Integer.decode(trame.getOrDefault(NDSv3Protocol.DISPLAYCONTROLLUMINOSITY, "-1"));
		int volume = Integer.decode(trame.getOrDefault(NDSv3Protocol.DISPLAYCONTROLVOLUME, "-1"));
		int power = Integer.decode(trame.getOrDefault(NDSv3Protocol.DISPLAYCONTROLPOWER, "-1"));

		NHDS._sdcMutex.lock();
		try {
			for (SerialDisplayControl sdc : NHDS._sdc) {
				try {
					sdc.apply(contrast, luminosity, volume, power);
				} catch (Exception e) {
					_log.error("Display control", e);
				}
			}
		} finally {
			NHDS._sdcMutex.unlock();
		}
	}

	/**
	 * Envoie une PDU terminée par une fin de ligne
	 */
	private void send(String pdu) throws IOException {
		if (m_socket == null || m_socket.isClosed())
			throw new IOException("not connected");
		if (!pdu.endsWith("\n"))
			pdu = pdu + "\n";
		synchronized (m_writeLock) {
			m_out.write(pdu.getBytes(StandardCharsets.UTF_8));
			m_out.flush();
		}
	}

	public void requestNextView() throws IOException {
		send(NDSv3Protocol.makePduViewNext());
	}

	public void requestPreviousView() throws IOException {
		send(NDSv3Protocol.makePduViewPrevious());
	}

	public void requestSwitchPlayPause() throws IOException {
		send(NDSv3Protocol.makePduViewSwitchPlayPause());
	}

	/**
	 * Début d'une commande nagios sur l'objet désigné par uid (hôte ou service)
	 */
	private static String makeNagiosCommand(String command, String uid) {
		SupElementUUID element = new SupElementUUID(uid);
		String retour = "SOT" + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.PDUTYPENAGIOSCMD + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.NAGCMDTYPE + "=" + command + NDSv3Protocol.PDUSEPARATOR;
		if (element.isService()) {
			retour = retour + NDSv3Protocol.NAGCMDOBJTYPE + "=" + NDSv3Protocol.NAGCMDOBJTYPESVC + NDSv3Protocol.PDUSEPARATOR
					+ NDSv3Protocol.NAGCMDHOST + "=" + element.getName() + NDSv3Protocol.PDUSEPARATOR
					+ NDSv3Protocol.NAGCMDSVC + "=" + element.getServiceName() + NDSv3Protocol.PDUSEPARATOR;
		} else {
			retour = retour + NDSv3Protocol.NAGCMDOBJTYPE + "=" + NDSv3Protocol.NAGCMDOBJTYPEHOST + NDSv3Protocol.PDUSEPARATOR
					+ NDSv3Protocol.NAGCMDHOST + "=" + (element.isHost() ? element.getName() : uid) + NDSv3Protocol.PDUSEPARATOR;
		}
		return retour;
	}

	public void sendAcknownledgement(String uid, String author, String comment) throws IOException {
		send(makeNagiosCommand(NDSv3Protocol.NAGCMDTYPEACKNOWLEDGE, uid)
				+ NDSv3Protocol.NAGCMDUSERNAME + "=" + author + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.NAGCMDMSG + "=" + comment + NDSv3Protocol.PDUSEPARATOR
				+ "EOT");
	}

	public void sendDowntime(String uid, long start_time, long end_time, String author, String comment) throws IOException {
		send(makeNagiosCommand(NDSv3Protocol.NAGCMDTYPEDOWNTIME, uid)
				+ NDSv3Protocol.NAGCMDUSERNAME + "=" + author + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.NAGCMDMSG + "=" + comment + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.NAGCMDSTARTTIME + "=" + start_time + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.NAGCMDENDTIME + "=" + end_time + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.NAGCMDDURATION + "=" + (end_time - start_time) + NDSv3Protocol.PDUSEPARATOR
				+ "EOT");
	}

	public void sendDeleteDowntime(String uid) throws IOException {
		send(makeNagiosCommand(NAGCMDTYPEDELETEDOWNTIME, uid) + "EOT");
	}

	public void sendAction(String uuid) throws IOException {
		send("SOT" + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.PDUTYPE + "=" + NDSv3Protocol.ACTION + NDSv3Protocol.PDUSEPARATOR
				+ ACTIONUUID + "=" + uuid + NDSv3Protocol.PDUSEPARATOR
				+ "EOT");
	}

	public void openSession(String username, String passwordMd5) throws IOException {
		send(NDSv3Protocol.makeAuthentication(username, passwordMd5));
	}

	public void sendModifyZimbraApptRequest(String agendaId, String taskId, String startTimeFormatted,
			String endTimeFormatted, String taskObject, String taskDescription) throws IOException {
		send("SOT" + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.PDUTYPE + "=" + PDUTYPEZIMBRAMODIFYAPPT + NDSv3Protocol.PDUSEPARATOR
				+ "AGENDAID=" + agendaId + NDSv3Protocol.PDUSEPARATOR
				+ "TASKID=" + taskId + NDSv3Protocol.PDUSEPARATOR
				+ "STARTTIME=" + startTimeFormatted + NDSv3Protocol.PDUSEPARATOR
				+ "ENDTIME=" + endTimeFormatted + NDSv3Protocol.PDUSEPARATOR
				+ "OBJECT=" + taskObject + NDSv3Protocol.PDUSEPARATOR
				+ "DESCRIPTION=" + taskDescription + NDSv3Protocol.PDUSEPARATOR
				+ "EOT");
	}

	/**
	 * Envoie une collecte (XML sur une ligne) ; rien hors session, l'envoi est périodique
	 */
	private void sendCollect(String type, String xml) throws IOException {
		if (m_socket == null || m_socket.isClosed())
			return;
		send("SOT" + NDSv3Protocol.PDUSEPARATOR
				+ NDSv3Protocol.PDUTYPE + "=" + type + NDSv3Protocol.PDUSEPARATOR
				+ DATA + "=" + xml + NDSv3Protocol.PDUSEPARATOR
				+ "EOT");
	}

	public void sendWiFiCollect(String xml) throws IOException {
		sendCollect(PDUTYPEWIFICOLLECT, xml);
	}

	public void sendBleCollect(String xml) throws IOException {
		sendCollect(PDUTYPEBLECOLLECT, xml);
	}

	/**
	 * Envoie les informations système du player
	 */
	public void manageSystemInfoPDU() {
		try {
			sendCollect(NDSv3Protocol.PDUTYPESYSTEMINFO,
					new XMLOutputter(Format.getCompactFormat()).outputString(Device.getAllDeviceInfo("SystemInfo")));
		} catch (IOException e) {
			_log.error("System info", e);
		}
	}
}
