package fr.fenvavio.ui.eventgroupsummaries.view;

import fr.fenvavio.ui.eventboard.model.config.EventGroupModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;
import fr.fenvavio.ui.eventboard.view.EventZonePanel;
import fr.fenvavio.ui.eventgroupsummaries.model.config.EventGroupSummariesConfigModel;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event group summaries: one column per configured group, headed "label (count)" on the group
 * colour, listing the group's events.
 */
public class EventGroupSummariesPanel extends EventZonePanel<EventGroupSummariesConfigModel> {
	private static final long serialVersionUID = 1L;

	public EventGroupSummariesPanel(EventGroupSummariesConfigModel config) {
		super(config);
	}

	@Override
	protected void paintZone(Graphics2D g, EventGroupSummariesConfigModel config, int top, int rowHeight) {
		List<EventGroupModel> groups = config.getGroups();
		Map<Integer, Set<EventModel>> data = getData();
		for (int i = 0; i < groups.size(); i++) {
			int width = getWidth() / groups.size();
			int x = i * width;
			Set<EventModel> events = data.getOrDefault(groups.get(i).getValue(), Collections.emptySet());
			drawText(g, groups.get(i).getLabel() + " (" + events.size() + ")", groups.get(i).getColor(), x, top, width, rowHeight, false);
			int y = top + rowHeight;
			for (EventModel event : events) {
				if (y + rowHeight > getHeight()) {
					break;
				}
				drawEvent(g, config.getColumns(), event, null, x, y, width, rowHeight);
				y += rowHeight;
			}
		}
	}
}
