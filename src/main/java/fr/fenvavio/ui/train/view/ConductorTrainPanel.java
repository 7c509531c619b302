package fr.fenvavio.ui.train.view;

import fr.fenvavio.ui.eventboard.view.ZonePanel;
import fr.fenvavio.ui.train.model.ConductorItemModel;
import fr.fenvavio.ui.train.model.ConductorTrainModel;
import fr.fenvavio.ui.train.model.ZoneConfigModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * Conductor train: the items of the zone's conductor left to right as equal boxes ("wagons") with
 * a white border, each showing title, signal status and file size in MB; aired items are filled
 * dark grey.
 */
public class ConductorTrainPanel extends ZonePanel<ZoneConfigModel> {
	private static final long serialVersionUID = 1L;

	private final ConductorTrainModel m_data;

	public ConductorTrainPanel(ZoneConfigModel config, ConductorTrainModel data) {
		super(config);
		m_data = data;
	}

	@Override
	protected void paintZone(Graphics2D g, ZoneConfigModel config, int top, int rowHeight) {
		List<ConductorItemModel> items = m_data.getItems(config.getConductorId());
		for (int i = 0; i < items.size(); i++) {
			ConductorItemModel item = items.get(i);
			int width = getWidth() / items.size();
			int x = i * width + PADDING;
			int y = top + PADDING;
			int innerWidth = width - 2 * PADDING;
			int height = getHeight() - y - PADDING;
			if (m_data.isAired(item.getMedia())) {
				g.setColor(Color.DARK_GRAY);
				g.fillRect(x, y, innerWidth, height);
			}
			g.setColor(Color.WHITE);
			g.drawRect(x, y, innerWidth - 1, height - 1);
			drawText(g, item.getTitle(), null, x, y, innerWidth, rowHeight, false);
			String status = m_data.getStatus(item.getId());
			if (status != null) {
				drawText(g, status, null, x, y + rowHeight, innerWidth, rowHeight, false);
			}
			Long size = m_data.getFileSize(item.getMedia());
			if (size != null) {
				drawText(g, size / (1024 * 1024) + " MB", null, x, y + 2 * rowHeight, innerWidth, rowHeight, false);
			}
		}
	}
}
