package fr.fenvavio.ui.workflow_subtitle_alerts.view;

import fr.fenvavio.ui.eventboard.view.ZonePanel;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleAlertsConfigModel;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleIngestDataModel;

import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/**
 * Workflow subtitle alerts: title "label (count)", then one line per ingest in received order:
 * broadcast date, title, status.
 */
public class WorkflowSubtitleAlertsPanel extends ZonePanel<WorkflowSubtitleAlertsConfigModel> {
	private static final long serialVersionUID = 1L;

	private volatile List<WorkflowSubtitleIngestDataModel> m_ingests = Collections.emptyList();

	public WorkflowSubtitleAlertsPanel(WorkflowSubtitleAlertsConfigModel config) {
		super(config);
	}

	public void setIngests(List<WorkflowSubtitleIngestDataModel> ingests) {
		m_ingests = ingests;
		repaint();
	}

	@Override
	protected String getTitle(WorkflowSubtitleAlertsConfigModel config) {
		return config.getLabel() == null ? null : config.getLabel() + " (" + m_ingests.size() + ")";
	}

	@Override
	protected void paintZone(Graphics2D g, WorkflowSubtitleAlertsConfigModel config, int top, int rowHeight) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM HH:mm");
		int y = top;
		for (WorkflowSubtitleIngestDataModel ingest : m_ingests) {
			if (y + rowHeight > getHeight()) {
				break;
			}
			StringBuilder line = new StringBuilder();
			if (ingest.getBroadcastDate() != null) {
				line.append(format.format(ingest.getBroadcastDate())).append("  ");
			}
			line.append(ingest.getTitle()).append("  ").append(ingest.getStatus());
			drawText(g, line.toString(), null, 0, y, getWidth(), rowHeight, false);
			y += rowHeight;
		}
	}
}
