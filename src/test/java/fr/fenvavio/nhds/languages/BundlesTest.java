package fr.fenvavio.nhds.languages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class BundlesTest {

	/** Loaded as the player loads them; a missing key would throw MissingResourceException on screen. */
	private static void assertKeys(Class<?> bundle, String... keys) {
		ResourceBundle lang = ResourceBundle.getBundle(bundle.getName(), Locale.getDefault());
		for (String key : keys) {
			assertFalse(lang.getString(key).isEmpty(), key);
		}
	}

	@Test
	void everyKeyTheCodeReadsExists() {
		assertKeys(NHDSControllerText.class, "text_welcome", "text_reload", "text_secondary_server", "text_connection_success",
				"text_initialization", "text_connection_fail", "text_requestPassword", "text_cancel", "text_ok", "text_authentication");
		assertKeys(NHDSViewText.class, "text_view_loading", "text_inprogress");
		assertKeys(GenericText.class, "text_save", "text_cancel", "text_username", "text_password");
		assertKeys(SettingsAboutPanelText.class, "text_title");
		assertKeys(SettingsDisplayPanelText.class, "text_title", "text_option_splashScreen", "text_option_alwaysOnTop",
				"text_option_keepAlive", "text_option_hideMacMenuBar", "text_option_hideMacNotifications",
				"text_option_autostartViewSwitching", "text_option_shareWiFiList", "text_option_resetMouseEnable",
				"text_option_serialDisplayControlEnable", "text_option_unifiedScreen", "text_option_separatedScreen");
		assertKeys(SettingsServerPanelText.class, "text_title", "text_primary_server", "text_secondary_server", "text_ip_adress", "text_port");
		assertKeys(SettingsUserPanelText.class, "text_title", "text_connect", "text_authentication_success", "text_authentication_fail",
				"text_not_connected");
	}

	@Test
	void textsTheCodeCompletes() {
		ResourceBundle lang = ResourceBundle.getBundle(NHDSControllerText.class.getName(), Locale.getDefault());
		// the username is appended directly
		assertTrue(lang.getString("text_requestPassword").endsWith(" "));
		// the display panel appends " : W x H)"
		lang = ResourceBundle.getBundle(SettingsDisplayPanelText.class.getName(), Locale.getDefault());
		assertTrue(lang.getString("text_option_unifiedScreen").contains("("));
	}
}
