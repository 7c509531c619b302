package fr.fenvavio.nhds.languages;

import java.util.ListResourceBundle;

/**
 * Textes de l'onglet À propos.
 */
public class SettingsAboutPanelText extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "text_title", "About" },
		};
	}
}
