package fr.fenvavio.ui.workflow_subtitle_alerts.controller;

import fr.fenvavio.ui.eventboard.controller.ZoneController;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleAlertsConfigModel;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleIngestDataModel;
import fr.fenvavio.ui.workflow_subtitle_alerts.view.WorkflowSubtitleAlertsPanel;

import java.util.List;

/**
 * Controller of a workflow subtitle alerts zone.
 */
public class WorkflowSubtitleAlertsController extends ZoneController<WorkflowSubtitleAlertsConfigModel, WorkflowSubtitleAlertsPanel> {

	public WorkflowSubtitleAlertsController(WorkflowSubtitleAlertsConfigModel configModel) {
		super(new WorkflowSubtitleAlertsPanel(configModel));
	}

	/**
	 * @param ingestModelList replaces the list shown
	 */
	public void updateModelData(List<WorkflowSubtitleIngestDataModel> ingestModelList) {
		m_view.setIngests(ingestModelList);
	}
}
