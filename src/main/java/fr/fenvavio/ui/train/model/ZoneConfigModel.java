package fr.fenvavio.ui.train.model;

import fr.fenvavio.ui.eventboard.model.config.ZoneModel;

import java.awt.Font;

/**
 * Configuration of a conductor train zone: the conductor (running order) it shows.
 */
public class ZoneConfigModel extends ZoneModel {

	private final String m_conductorId;

	/**
	 * @param conductorId "" to follow the last conductor received
	 */
	public ZoneConfigModel(int x, int y, int width, int height, boolean opaque, Font font, String label, String conductorId) {
		super(x, y, width, height, opaque, font, label);
		m_conductorId = conductorId;
	}

	public String getConductorId() {
		return m_conductorId;
	}
}
