package fr.fenvavio.ui.eventboard.controller;

import fr.fenvavio.ui.eventboard.model.config.ZoneModel;
import fr.fenvavio.ui.eventboard.view.ZonePanel;

import javax.swing.JComponent;

/**
 * Controller of one zone of this area: keeps its view, the same for all the frames of the zone.
 */
public class ZoneController<M extends ZoneModel, V extends ZonePanel<M>> {

	protected final V m_view;

	protected ZoneController(V view) {
		m_view = view;
	}

	/**
	 * Applies a repeated container frame; the data shown stays until the next data frame.
	 */
	public void updateConfigModel(M configModel) {
		m_view.setConfigModel(configModel);
	}

	public M getConfigModel() {
		return m_view.getConfigModel();
	}

	public JComponent getView() {
		return m_view;
	}
}
