package fr.fenvavio.nhds.languages;

import java.util.ListResourceBundle;

/**
 * Textes communs aux panneaux de réglages.
 */
public class GenericText extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "text_save", "Save" },
			{ "text_cancel", "Cancel" },
			{ "text_username", "Username" },
			{ "text_password", "Password" },
		};
	}
}
