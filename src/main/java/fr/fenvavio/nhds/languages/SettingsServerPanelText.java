package fr.fenvavio.nhds.languages;

import java.util.ListResourceBundle;

/**
 * Textes de l'onglet Serveur.
 */
public class SettingsServerPanelText extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "text_title", "Server" },
			{ "text_primary_server", "Primary server" },
			{ "text_secondary_server", "Secondary server" },
			{ "text_ip_adress", "IP address" },
			{ "text_port", "Port" },
		};
	}
}
