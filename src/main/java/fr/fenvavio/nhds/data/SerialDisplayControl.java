package fr.fenvavio.nhds.data;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pilotage d'un écran (TV) par son port série RS-232.
 * Protocole : commandes ASCII LG "[c1][c2] [id] [données]\r", réponse "[c2] [id] OK[données]x"
 * (ou NG en cas de refus), identifiant d'écran 01, 9600 bauds 8N1.
 */
public class SerialDisplayControl {

	private static final Logger _log = LoggerFactory.getLogger(SerialDisplayControl.class);

	/// Identifiant de l'écran sur la liaison
	private static final String SET_ID = "01";
	/// Attente maximale d'un caractère de la réponse (ms)
	private static final int TIMEOUT = 1500;
	/// Longueur maximale d'une réponse
	private static final int MAX_REPLY = 32;

	private static final String CMD_POWER = "ka";
	private static final String CMD_VOLUME = "kf";
	private static final String CMD_CONTRAST = "kg";
	private static final String CMD_LUMINOSITY = "kh";

	private final String m_portName;
	private final SerialPort m_port;
	private String m_manufacturer = null;

	/**
	 * @param portName le port série (nom donné par Device.getCommPorts) ; il n'est pas encore ouvert
	 */
	public SerialDisplayControl(String portName) {
		m_portName = portName;
		m_port = new SerialPort(portName);
	}

	/**
	 * Ouvre le port et identifie l'écran (lecture de l'état d'alimentation).
	 * Si l'écran n'est pas reconnu, le port est refermé.
	 *
	 * @return vrai si un écran a répondu et que son fabricant est connu
	 * @throws InactiveSerialDisplayControllerException si le port ne peut pas être ouvert
	 */
	public boolean initialize()
			throws InactiveSerialDisplayControllerException {
		boolean retour = false;
		try {
			m_port.openPort();
			// Sur un pseudo-terminal setParams répond false sans empêcher les échanges
			if (!m_port.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE)) {
				_log.debug("{} - setParams refused", m_portName);
			}
		} catch (SerialPortException e) {
			close();
			throw new InactiveSerialDisplayControllerException(m_portName + " : " + e.getMessage(), e);
		}

		String reply = send(CMD_POWER, "FF");
		if (reply != null && reply.startsWith(CMD_POWER.substring(1) + " ")) {
			m_manufacturer = "LG";
			retour = true;
		} else {
			_log.info("{} - Unknown answer : {}", m_portName, reply);
			close();
		}
		return retour;
	}

	/**
	 * @return le fabricant de l'écran détecté (null avant initialize)
	 */
	public String getManufacturer() {
		return m_manufacturer;
	}

	/**
	 * Applique les réglages reçus du serveur ; -1 laisse une valeur inchangée.
	 *
	 * @param contrast contraste 0-100
	 * @param luminosity luminosité 0-100
	 * @param volume volume 0-100
	 * @param power 0 éteint, 1 allumé
	 */
	public void apply(int contrast, int luminosity, int volume, int power) {
		if (contrast > -1) {
			set(CMD_CONTRAST, contrast);
		}
		if (luminosity > -1) {
			set(CMD_LUMINOSITY, luminosity);
		}
		if (volume > -1) {
			set(CMD_VOLUME, volume);
		}
		if (power > -1) {
			set(CMD_POWER, power);
		}
	}

	/**
	 * Ferme le port s'il est ouvert.
	 */
	public void close() {
		try {
			if (m_port.isOpened()) {
				m_port.closePort();
			}
		} catch (SerialPortException e) {
			_log.error("{} - Close", m_portName, e);
		}
	}

	private void set(String command, int value) {
		String reply = send(command, String.format("%02X", value));
		if (reply == null || !reply.contains(" OK")) {
			_log.error("{} - {} {} refused : {}", m_portName, command, value, reply);
		}
	}

	/**
	 * Envoie une commande et lit la réponse jusqu'au 'x' final.
	 *
	 * @return la réponse, ou null sans réponse complète
	 */
	private synchronized String send(String command, String data) {
		String retour = null;
		try {
			m_port.writeString(command + " " + SET_ID + " " + data + "\r");
			StringBuilder sb = new StringBuilder();
			char c = 0;
			while (c != 'x' && sb.length() < MAX_REPLY) {
				c = (char) m_port.readBytes(1, TIMEOUT)[0];
				// Les fins de ligne entre deux réponses sont ignorées
				if (c != '\r' && c != '\n') {
					sb.append(c);
				}
			}
			if (c == 'x') {
				retour = sb.toString();
			}
		} catch (SerialPortException | SerialPortTimeoutException e) {
			_log.debug("{} - {} {}", m_portName, command, data, e);
		}
		return retour;
	}
}
