package fr.fenvavio.common;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Outils communs : empreinte MD5 et décodage des couleurs envoyées par le serveur.
 */
public final class Tools {

	private Tools() {
	}

	/**
	 * Empreinte MD5 d'un texte (octets UTF-8).
	 *
	 * @param text le texte
	 * @return 32 chiffres hexadécimaux en minuscules
	 * @throws NoSuchAlgorithmException si MD5 n'est pas disponible
	 */
	public static String getMd5(String text)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder retour = new StringBuilder(32);
		for (byte b : digest) {
			retour.append(String.format("%02x", b & 0xff));
		}
		return retour.toString();
	}

	/**
	 * Couleur d'une chaîne : tout ce que Color.decode accepte (#RRGGBB, 0xRRGGBB, décimal),
	 * et #RRGGBBAA (alpha en dernier, "#00000000" = transparent).
	 *
	 * @param s la couleur ; null lève une NullPointerException comme Color.decode
	 * @return la couleur
	 */
	public static Color getColor(String s) {
		Color retour;
		if (s.length() == 9 && s.charAt(0) == '#') {
			long rgba = Long.parseLong(s.substring(1), 16);
			retour = new Color((int) (rgba >> 24) & 0xff, (int) (rgba >> 16) & 0xff, (int) (rgba >> 8) & 0xff, (int) rgba & 0xff);
		} else {
			retour = Color.decode(s);
		}
		return retour;
	}
}
