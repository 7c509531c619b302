package fr.fenvavio.ui.eventboard.controller;

import fr.fenvavio.ui.eventboard.model.config.EventBoardModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;
import fr.fenvavio.ui.eventboard.view.EventBoardPanel;

import java.util.Map;
import java.util.Set;

/**
 * Controller of an event board zone.
 */
public class EventBoardController extends ZoneController<EventBoardModel, EventBoardPanel> {

	public EventBoardController(EventBoardModel configModel) {
		super(new EventBoardPanel(configModel));
	}

	/**
	 * @param elementMap level to events, as parsed with this board's settings
	 */
	public void updateData(Map<Integer, Set<EventModel>> elementMap) {
		m_view.setData(elementMap);
	}
}
