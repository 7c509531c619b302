package fr.fenvavio.ui.workflow_subtitle_alerts.model;

import fr.fenvavio.ui.models.richobject.RichObjectElementModel;

import java.util.Date;

/**
 * A subtitle ingest alert, read from a rich-object element's title, broadcastDate (epoch
 * milliseconds) and status properties.
 */
public class WorkflowSubtitleIngestDataModel {

	private final RichObjectElementModel m_element;

	public WorkflowSubtitleIngestDataModel(RichObjectElementModel element) {
		m_element = element;
	}

	public String getTitle() {
		return m_element.getProperty("title");
	}

	/**
	 * @return null when the element has no valid broadcast date
	 */
	public Date getBroadcastDate() {
		Date retour = null;
		try {
			retour = new Date(Long.parseLong(m_element.getProperty("broadcastDate")));
		} catch (NumberFormatException e) {
			// absent or not a time
		}
		return retour;
	}

	public String getStatus() {
		return m_element.getProperty("status");
	}
}
