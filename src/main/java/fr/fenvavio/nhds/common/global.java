package fr.fenvavio.nhds.common;

/**
 * Chemins et informations système partagés par le player.
 * Les valeurs par défaut sont relatives au répertoire courant ; NHDS.main les remplace sous Mac OS X
 * (~/Library/Nds/...). Les chemins sont écrits avec "/" : main les convertit au séparateur du système.
 */
public class global {

	/// Répertoire de l'application (du jar)
	public static String path = "./";

	/// Répertoire de nhds.xml et du fichier PID (doit exister et finir par un séparateur)
	public static String confPath = "./";

	/// Répertoire des images envoyées par le serveur (préfixe des noms de fichier)
	public static String imagePath = "./images/";

	/// Répertoire des sons des notifications
	public static String soundPath = "./sounds/";

	/// Répertoire des ressources natives (ajouté à java.library.path)
	public static String resourcesPath = "./resources/";

	/// Vrai sous Mac OS X (même test que OperatingSystem.is_OS_MAC)
	public static final boolean is_OS_MAC_OSX = System.getProperty("os.name").toLowerCase().contains("mac");

	/// Version du système (os.version, comme Device.getOsVersion)
	public static final String OS_VERSION = System.getProperty("os.version");
}
