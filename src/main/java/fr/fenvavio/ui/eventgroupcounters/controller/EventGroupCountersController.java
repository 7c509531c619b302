package fr.fenvavio.ui.eventgroupcounters.controller;

import fr.fenvavio.ui.eventboard.controller.ZoneController;
import fr.fenvavio.ui.eventboard.model.data.EventModel;
import fr.fenvavio.ui.eventgroupcounters.model.config.EventGroupCountersZoneConfigModel;
import fr.fenvavio.ui.eventgroupcounters.view.EventGroupCountersPanel;

import java.util.Map;
import java.util.Set;

/**
 * Controller of an event group counters zone.
 */
public class EventGroupCountersController extends ZoneController<EventGroupCountersZoneConfigModel, EventGroupCountersPanel> {

	public EventGroupCountersController(EventGroupCountersZoneConfigModel configModel) {
		super(new EventGroupCountersPanel(configModel));
	}

	/**
	 * @param elementMap status value to events of the time window
	 */
	public void updateData(Map<Integer, Set<EventModel>> elementMap) {
		m_view.setData(elementMap);
	}
}
