package fr.fenvavio.nhds.languages;

import java.util.ListResourceBundle;

/**
 * Textes de l'onglet Affichage.
 */
public class SettingsDisplayPanelText extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "text_title", "Display" },
			{ "text_option_splashScreen", "Show the splash screen" },
			{ "text_option_alwaysOnTop", "Always on top" },
			{ "text_option_keepAlive", "Keep alive (restart the player when it stops)" },
			{ "text_option_hideMacMenuBar", "Hide the menu bar" },
			{ "text_option_hideMacNotifications", "Hide the notifications" },
			{ "text_option_autostartViewSwitching", "Start view switching automatically" },
			{ "text_option_shareWiFiList", "Share the Wi-Fi and Bluetooth lists" },
			{ "text_option_resetMouseEnable", "Move the mouse pointer away when idle" },
			{ "text_option_serialDisplayControlEnable", "Control the TV over the serial port" },
			{ "text_option_unifiedScreen", "Unified screen (resolution" },
			{ "text_option_separatedScreen", "Separated screens" },
		};
	}
}
