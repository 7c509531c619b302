package fr.fenvavio.nhds.languages;

import java.util.ListResourceBundle;

/**
 * Textes des vues (chargement).
 */
public class NHDSViewText extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "text_view_loading", "Loading view" },
			{ "text_inprogress", "in progress" },
		};
	}
}
