package fr.fenvavio.ui.workflow_subtitle_alerts.model;

import fr.fenvavio.ui.eventboard.model.config.ZoneModel;

import java.awt.Font;

/**
 * Configuration of a workflow subtitle alerts zone: the indicator (rich-object service id) it
 * shows.
 */
public class WorkflowSubtitleAlertsConfigModel extends ZoneModel {

	private final String m_indicatorId;

	/**
	 * @param indicatorId "" for none
	 */
	public WorkflowSubtitleAlertsConfigModel(int x, int y, int width, int height, boolean opaque, Font font, String label, String indicatorId) {
		super(x, y, width, height, opaque, font, label);
		m_indicatorId = indicatorId;
	}

	public String getIndicatorId() {
		return m_indicatorId;
	}
}
