package fr.fenvavio.nhds.languages;

import java.util.ListResourceBundle;

/**
 * Textes du player et du contrôleur (messages, états de connexion, authentification).
 */
public class NHDSControllerText extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "text_welcome", "Welcome" },
			{ "text_reload", "Reloading..." },
			{ "text_secondary_server", "Connected to the secondary server" },
			{ "text_connection_success", "Connected" },
			{ "text_initialization", "Initialization..." },
			{ "text_connection_fail", "Connection failed" },
			{ "text_requestPassword", "Password for " },
			{ "text_cancel", "Cancel" },
			{ "text_ok", "OK" },
			{ "text_authentication", "Authentication" },
		};
	}
}
