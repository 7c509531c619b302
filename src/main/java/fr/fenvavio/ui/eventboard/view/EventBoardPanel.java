package fr.fenvavio.ui.eventboard.view;

import fr.fenvavio.ui.eventboard.model.config.EventBoardModel;
import fr.fenvavio.ui.eventboard.model.config.EventGroupModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Event board: one row per event, the highest level first, on the level's colour.
 */
public class EventBoardPanel extends EventZonePanel<EventBoardModel> {
	private static final long serialVersionUID = 1L;

	public EventBoardPanel(EventBoardModel config) {
		super(config);
	}

	@Override
	protected void paintZone(Graphics2D g, EventBoardModel config, int top, int rowHeight) {
		int y = top;
		for (Map.Entry<Integer, Set<EventModel>> level : new TreeMap<Integer, Set<EventModel>>(getData()).descendingMap().entrySet()) {
			Color fill = null;
			for (EventGroupModel group : config.getGroups()) {
				if (group.getValue() == level.getKey()) {
					fill = group.getColor();
				}
			}
			for (EventModel event : level.getValue()) {
				if (y + rowHeight > getHeight()) {
					return;
				}
				drawEvent(g, config.getColumns(), event, fill, 0, y, getWidth(), rowHeight);
				y += rowHeight;
			}
		}
	}
}
