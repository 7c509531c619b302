package fr.fenvavio.common;

import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Configuration du player, conservée dans nhds.xml (un élément par valeur).
 * Un élément absent du fichier garde sa valeur par défaut.
 */
public class NHDSConfiguration {

	private static final String ROOT = "nhds";

	/// Serveur NDS principal
	public String _server_ip = "";
	public String _server_port = "443";

	/// Serveur NDS secondaire
	public String _secondary_ip = "";
	public String _secondary_port = "";

	/// Utilisateur et empreinte MD5 de son mot de passe
	public String _username = "";
	public String _password = "";

	/// Options d'affichage
	public boolean _splashEnabled = true;
	public boolean _alwaysOnTop = false;
	public boolean _keepAlive = false;
	public boolean _hideMacMenuBar = false;
	public boolean _hideMacNotifications = false;
	public boolean _autostartViewSwitching = false;
	public boolean _shareWiFiList = false;

	/// Répertoire des captures des vues (mode sans écran)
	public String _imageOutputPath = ".";

	private String m_path;
	private boolean m_resetMouseEnable = false;
	private Point m_resetMousePosition = new Point(0, 0);
	private boolean m_serialDisplayControlEnable = false;
	/// Écrans : seul un false explicite désactive un écran
	private HashMap<Integer, Boolean> m_enableDisplay = new HashMap<Integer, Boolean>();

	/**
	 * @param path le fichier de configuration (nhds.xml) ; rien n'est lu ici
	 */
	public NHDSConfiguration(String path) {
		m_path = path;
	}

	/**
	 * Lit le fichier de configuration.
	 *
	 * @throws FileNotFoundException si le fichier n'existe pas
	 * @throws JDOMException si le fichier est corrompu
	 * @throws IOException
	 */
	public void load()
			throws FileNotFoundException, JDOMException, IOException {
		Element root = new SAXBuilder().build(new File(m_path)).getRootElement();

		_server_ip = getText(root, "server_ip", _server_ip);
		_server_port = getText(root, "server_port", _server_port);
		_secondary_ip = getText(root, "secondary_ip", _secondary_ip);
		_secondary_port = getText(root, "secondary_port", _secondary_port);
		_username = getText(root, "username", _username);
		_password = getText(root, "password", _password);
		_splashEnabled = getBoolean(root, "splashEnabled", _splashEnabled);
		_alwaysOnTop = getBoolean(root, "alwaysOnTop", _alwaysOnTop);
		_keepAlive = getBoolean(root, "keepAlive", _keepAlive);
		_hideMacMenuBar = getBoolean(root, "hideMacMenuBar", _hideMacMenuBar);
		_hideMacNotifications = getBoolean(root, "hideMacNotifications", _hideMacNotifications);
		_autostartViewSwitching = getBoolean(root, "autostartViewSwitching", _autostartViewSwitching);
		_shareWiFiList = getBoolean(root, "shareWiFiList", _shareWiFiList);
		m_serialDisplayControlEnable = getBoolean(root, "serialDisplayControlEnable", m_serialDisplayControlEnable);
		m_resetMouseEnable = getBoolean(root, "resetMouseEnable", m_resetMouseEnable);
		_imageOutputPath = getText(root, "imageOutputPath", _imageOutputPath);

		Element position = root.getChild("resetMousePosition");
		if (position != null) {
			m_resetMousePosition = new Point(Integer.parseInt(position.getAttributeValue("x", "0")), Integer.parseInt(position.getAttributeValue("y", "0")));
		}

		Element displays = root.getChild("displays");
		if (displays != null) {
			m_enableDisplay.clear();
			for (Element display : displays.getChildren("display")) {
				m_enableDisplay.put(Integer.valueOf(display.getAttributeValue("id")), Boolean.valueOf(display.getAttributeValue("enabled")));
			}
		}
	}

	/**
	 * Enregistre la configuration dans son fichier.
	 *
	 * @throws IOException
	 */
	public void save()
			throws IOException {
		save(new FileOutputStream(m_path));
	}

	/**
	 * Écrit la configuration dans un flux, puis le ferme.
	 *
	 * @param out le flux
	 * @throws IOException
	 */
	public void save(OutputStream out)
			throws IOException {
		Element root = new Element(ROOT);
		root.addContent(new Element("server_ip").setText(_server_ip));
		root.addContent(new Element("server_port").setText(_server_port));
		root.addContent(new Element("secondary_ip").setText(_secondary_ip));
		root.addContent(new Element("secondary_port").setText(_secondary_port));
		root.addContent(new Element("username").setText(_username));
		root.addContent(new Element("password").setText(_password));
		root.addContent(new Element("splashEnabled").setText(Boolean.toString(_splashEnabled)));
		root.addContent(new Element("alwaysOnTop").setText(Boolean.toString(_alwaysOnTop)));
		root.addContent(new Element("keepAlive").setText(Boolean.toString(_keepAlive)));
		root.addContent(new Element("hideMacMenuBar").setText(Boolean.toString(_hideMacMenuBar)));
		root.addContent(new Element("hideMacNotifications").setText(Boolean.toString(_hideMacNotifications)));
		root.addContent(new Element("autostartViewSwitching").setText(Boolean.toString(_autostartViewSwitching)));
		root.addContent(new Element("shareWiFiList").setText(Boolean.toString(_shareWiFiList)));
		root.addContent(new Element("serialDisplayControlEnable").setText(Boolean.toString(m_serialDisplayControlEnable)));
		root.addContent(new Element("resetMouseEnable").setText(Boolean.toString(m_resetMouseEnable)));
		root.addContent(new Element("resetMousePosition")
				.setAttribute("x", Integer.toString(m_resetMousePosition.x))
				.setAttribute("y", Integer.toString(m_resetMousePosition.y)));
		root.addContent(new Element("imageOutputPath").setText(_imageOutputPath));

		Element displays = new Element("displays");
		for (Map.Entry<Integer, Boolean> e : m_enableDisplay.entrySet()) {
			displays.addContent(new Element("display")
					.setAttribute("id", e.getKey().toString())
					.setAttribute("enabled", e.getValue().toString()));
		}
		root.addContent(displays);

		try {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
			out.flush();
		} finally {
			out.close();
		}
	}

	private static String getText(Element root, String name, String def) {
		String retour = root.getChildText(name);
		return retour == null ? def : retour;
	}

	private static boolean getBoolean(Element root, String name, boolean def) {
		String text = root.getChildTextTrim(name);
		return text == null ? def : Boolean.parseBoolean(text);
	}

	public boolean isSplashEnabled() {
		return _splashEnabled;
	}

	public boolean isAlwaysOnTop() {
		return _alwaysOnTop;
	}

	public boolean isResetMouseEnable() {
		return m_resetMouseEnable;
	}

	public void setResetMouseEnable(boolean resetMouseEnable) {
		m_resetMouseEnable = resetMouseEnable;
	}

	public Point getResetMousePosition() {
		return m_resetMousePosition;
	}

	public boolean isSerialDisplayControlEnable() {
		return m_serialDisplayControlEnable;
	}

	public void setSerialDisplayControlEnable(boolean serialDisplayControlEnable) {
		m_serialDisplayControlEnable = serialDisplayControlEnable;
	}

	/**
	 * @param id l'index de l'écran
	 * @return false seulement si l'écran a été explicitement désactivé
	 */
	public boolean isEnableDisplay(int id) {
		return !Boolean.FALSE.equals(m_enableDisplay.get(id));
	}

	/**
	 * @return une copie de l'état des écrans (Annuler laisse la configuration intacte)
	 */
	public HashMap<Integer, Boolean> getEnableDisplay() {
		return new HashMap<Integer, Boolean>(m_enableDisplay);
	}

	public void setEnableDisplay(HashMap<Integer, Boolean> enableDisplay) {
		m_enableDisplay = new HashMap<Integer, Boolean>(enableDisplay);
	}

	/**
	 * @return le nombre d'écrans marqués actifs
	 */
	public int getNumberOfEnableDisplay() {
		int retour = 0;
		for (Boolean enabled : m_enableDisplay.values()) {
			if (Boolean.TRUE.equals(enabled)) {
				retour++;
			}
		}
		return retour;
	}

	/**
	 * @return vrai si le serveur principal est renseigné (adresse et port > 0)
	 */
	public boolean checkPrimary() {
		return checkServer(_server_ip, _server_port);
	}

	/**
	 * @return vrai si le serveur secondaire est renseigné (adresse et port > 0)
	 */
	public boolean checkSecondary() {
		return checkServer(_secondary_ip, _secondary_port);
	}

	private static boolean checkServer(String ip, String port) {
		boolean retour = false;
		if (ip != null && !ip.isEmpty() && port != null) {
			try {
				retour = Integer.decode(port) > 0;
			} catch (NumberFormatException e) {
				retour = false;
			}
		}
		return retour;
	}
}
