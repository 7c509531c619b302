package fr.fenvavio.ui.eventboard.view;

import fr.fenvavio.ui.eventboard.model.config.EventColumnModel;
import fr.fenvavio.ui.eventboard.model.config.EventZoneModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View of a zone fed with events grouped by value (the event data parser's result). Each data
 * frame replaces the whole map.
 */
public abstract class EventZonePanel<M extends EventZoneModel> extends ZonePanel<M> {
	private static final long serialVersionUID = 1L;

	private volatile Map<Integer, Set<EventModel>> m_data = Collections.emptyMap();

	protected EventZonePanel(M config) {
		super(config);
	}

	public void setData(Map<Integer, Set<EventModel>> data) {
		m_data = data;
		repaint();
	}

	protected Map<Integer, Set<EventModel>> getData() {
		return m_data;
	}

	/**
	 * Draws an event row: one cell per configured column, or the field values joined by spaces
	 * without columns.
	 */
	protected void drawEvent(Graphics2D g, List<EventColumnModel> columns, EventModel event, Color fill, int x, int y, int width, int height) {
		if (fill != null) {
			g.setColor(fill);
			g.fillRect(x, y, width, height);
		}
		if (columns.isEmpty()) {
			drawText(g, String.join(" ", event.getFields().values()), null, x, y, width, height, false);
		} else {
			int cellX = x;
			for (EventColumnModel column : columns) {
				int cellWidth = width * column.getWidth() / 100;
				drawText(g, column.getText(event), null, cellX, y, cellWidth, height, false);
				cellX += cellWidth;
			}
		}
	}
}
