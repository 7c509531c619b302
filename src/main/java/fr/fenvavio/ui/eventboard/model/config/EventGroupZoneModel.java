package fr.fenvavio.ui.eventboard.model.config;

import java.awt.Font;

/**
 * Configuration shared by the group summaries and group counters zones: the events of the time
 * window grouped on a status field, one column or counter per configured group.
 */
public class EventGroupZoneModel extends EventZoneModel {

	private String m_statusId = null;

	public EventGroupZoneModel(int x, int y, int width, int height, boolean opaque, Font font, String label) {
		super(x, y, width, height, opaque, font, label);
	}

	/**
	 * @return the id of the integer field the events are grouped on
	 */
	public String getStatusId() {
		return m_statusId;
	}

	public void setStatusId(String statusId) {
		m_statusId = statusId;
	}
}
