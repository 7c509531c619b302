package fr.fenvavio.ui.eventgroupsummaries.controller;

import fr.fenvavio.ui.eventboard.controller.ZoneController;
import fr.fenvavio.ui.eventboard.model.data.EventModel;
import fr.fenvavio.ui.eventgroupsummaries.model.config.EventGroupSummariesConfigModel;
import fr.fenvavio.ui.eventgroupsummaries.view.EventGroupSummariesPanel;

import java.util.Map;
import java.util.Set;

/**
 * Controller of an event group summaries zone.
 */
public class EventGroupSummariesController extends ZoneController<EventGroupSummariesConfigModel, EventGroupSummariesPanel> {

	public EventGroupSummariesController(EventGroupSummariesConfigModel configModel) {
		super(new EventGroupSummariesPanel(configModel));
	}

	/**
	 * @param elementMap status value to events of the time window
	 */
	public void updateDataModel(Map<Integer, Set<EventModel>> elementMap) {
		m_view.setData(elementMap);
	}
}
