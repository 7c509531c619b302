package fr.fenvavio.nhds.languages;

import java.util.ListResourceBundle;

/**
 * Textes de l'onglet Utilisateur.
 */
public class SettingsUserPanelText extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "text_title", "User" },
			{ "text_connect", "Connect" },
			{ "text_authentication_success", "Authenticated" },
			{ "text_authentication_fail", "Not authenticated" },
			{ "text_not_connected", "Not connected to the server" },
		};
	}
}
