package fr.fenvavio.ui.eventgroupcounters.view;

import fr.fenvavio.ui.eventboard.model.config.EventGroupModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;
import fr.fenvavio.ui.eventboard.view.EventZonePanel;
import fr.fenvavio.ui.eventgroupcounters.model.config.EventGroupCountersZoneConfigModel;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event group counters: one cell per configured group, on the group colour, with the group label
 * and its number of events in a font twice as large.
 */
public class EventGroupCountersPanel extends EventZonePanel<EventGroupCountersZoneConfigModel> {
	private static final long serialVersionUID = 1L;

	public EventGroupCountersPanel(EventGroupCountersZoneConfigModel config) {
		super(config);
	}

	@Override
	protected void paintZone(Graphics2D g, EventGroupCountersZoneConfigModel config, int top, int rowHeight) {
		List<EventGroupModel> groups = config.getGroups();
		Map<Integer, Set<EventModel>> data = getData();
		for (int i = 0; i < groups.size(); i++) {
			int width = getWidth() / groups.size();
			int x = i * width;
			Set<EventModel> events = data.get(groups.get(i).getValue());
			if (groups.get(i).getColor() != null) {
				g.setColor(groups.get(i).getColor());
				g.fillRect(x, top, width, getHeight() - top);
			}
			drawText(g, groups.get(i).getLabel(), null, x, top, width, rowHeight, true);
			Graphics2D count = (Graphics2D) g.create();
			count.setFont(getFont().deriveFont(getFont().getSize2D() * 2));
			drawText(count, Integer.toString(events == null ? 0 : events.size()), null, x, top + rowHeight, width, getHeight() - top - rowHeight, true);
			count.dispose();
		}
	}
}
