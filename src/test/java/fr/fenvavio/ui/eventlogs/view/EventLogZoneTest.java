package fr.fenvavio.ui.eventlogs.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.eventlogs.model.EventLogCellModel;
import fr.fenvavio.ui.eventlogs.model.EventLogField;
import fr.fenvavio.ui.eventlogs.model.EventLogLineModel;
import fr.fenvavio.ui.eventlogs.model.EventLogModel;
import fr.fenvavio.ui.eventlogs.model.EventLogPatternModel;
import fr.fenvavio.ui.eventlogs.model.EventLogZoneModel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EVENTSLOG and EVENTSLOGDATA frames through NHDSController's dispatch, and the rules of the event-log zone.
 */
class EventLogZoneTest {

	private static final String CONFIG = "<eventsLog><title foreground=\"#FFFFFF\">Events</title><font size=\"14\" family=\"Dialog\" style=\"bold\"/>"
			+ "<capacity>50</capacity><border color=\"#808080\" size=\"1\"/><background color=\"#101010\"/><direction>desc</direction>"
			+ "<patterns foreground=\"#FFFFFF\"><pattern id=\"p1\" name=\"default\"><lines><line>"
			+ "<cell id=\"time\" width=\"20%\" background=\"#202020\" foreground=\"#C0C0C0\" align=\"left\" border-size=\"0\"/>"
			+ "<cell id=\"msg\" width=\"80%\" background=\"#202020\" foreground=\"#FFFFFF\" align=\"left\" border-size=\"0\"/>"
			+ "</line></lines></pattern></patterns></eventsLog>";

	/** waits for the rebuild queued on the EDT */
	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static JLabel cell(Container eventLogPanel, int row, int cell) {
		return (JLabel) ((Container) eventLogPanel.getComponent(row)).getComponent(cell);
	}

	@Test
	void eventsAreListedNewestFirstWithTheirOwnColours(@TempDir Path dir) throws Exception {
		NHDSController controller = Frames.controller(dir);
		try {
			Frames.send(controller, "CONFID=1", "TYPE=EVENTSLOG", "ID=log1", "X=10", "Y=20", "WIDTH=502", "HEIGHT=300", "DATA=" + CONFIG);
			EventLogZonePanel zone = Frames.await(controller, 1, EventLogZonePanel.class);
			assertEquals(new Rectangle(10, 20, 502, 300), zone.getBounds());

			Container rows = zone.getEventLogPanel();
			for (int i = 0; i < 3; i++) {
				Frames.send(controller, "CONFID=1", "TYPE=EVENTSLOGDATA", "EVENTSLOGID=log1", "DATA=<events><event pattern=\"p1\"><cell id=\"time\">10:0" + i
						+ "</cell><cell id=\"msg\" background=\"#800000\">Encoder " + i + " down</cell></event></events>");
				int count = i + 1;
				Frames.await(() -> rows.getComponentCount() == count);
			}
			flush();
			assertEquals("Encoder 2 down", cell(rows, 0, 1).getText());
			assertEquals("10:00", cell(rows, 2, 0).getText());
			assertEquals(new Color(0x800000), cell(rows, 0, 1).getBackground());
			assertEquals(new Color(0x202020), cell(rows, 0, 0).getBackground());
			assertEquals(new Color(0xC0C0C0), cell(rows, 0, 0).getForeground());
			assertEquals(100, cell(rows, 0, 0).getWidth());
		} finally {
			Frames.close(controller, 1);
		}
	}

	private static EventLogModel event(String pattern, String text, String background) {
		Map<String, EventLogField> fields = new HashMap<String, EventLogField>();
		fields.put("msg", new EventLogField("msg", text, background, null));
		return new EventLogModel(pattern, fields);
	}

	private static EventLogZoneModel zone(int capacity, int direction, int height) {
		Map<String, EventLogPatternModel> patterns = new HashMap<String, EventLogPatternModel>();
		EventLogCellModel msg = new EventLogCellModel("msg", 100, "right", "#000000FF", null, 1);
		patterns.put("p", new EventLogPatternModel("p", "p", Arrays.asList(new EventLogLineModel(Arrays.asList(msg)))));
		return new EventLogZoneModel(0, 0, 200, height, "t", 10, capacity, "#FF0000FF", 0, "#FFFFFFFF", "#00000000", direction,
				"#00FF00", "Dialog", "plain", 10, patterns);
	}

	@Test
	void capacityDropsTheOldestEvents() {
		EventLogZoneModel model = zone(3, 0, 200);
		model.addEventLogs(new ArrayDeque<EventLogModel>(Arrays.asList(event("p", "1", null), event("p", "2", null))));
		model.addEventLogs(new ArrayDeque<EventLogModel>(Arrays.asList(event("p", "3", null), event("p", "4", null), event("p", "5", null))));
		List<String> texts = new ArrayList<String>();
		model.getEventLogs().forEach(e -> texts.add(e.getFields().get("msg").getText()));
		assertEquals(Arrays.asList("3", "4", "5"), texts);
	}

	@Test
	void ascendingZoneSkipsUnknownPatternsAndLeavesOutRowsPastTheBottom() throws Exception {
		EventLogZoneModel model = zone(10, 1, 0);
		EventLogZonePanel panel = new EventLogZonePanel(model);
		int rowHeight = panel.getFontMetrics(EventLogZonePanel.font("Dialog", "plain", 10)).getHeight();
		int titleHeight = panel.getEventLogPanel().getY();
		panel.setSize(200, titleHeight + 2 * rowHeight);
		panel.doLayout();
		model.addEventLogs(new ArrayDeque<EventLogModel>(Arrays.asList(event("p", "old", "#80000080"), event("unknown", "x", null),
				event("p", "mid", null), event("p", "new", null))));
		panel.updateContent();
		flush();
		Container rows = panel.getEventLogPanel();
		assertEquals(2, rows.getComponentCount());
		assertEquals("old", cell(rows, 0, 0).getText());
		assertEquals("mid", cell(rows, 1, 0).getText());
		assertEquals(new Color(0x80, 0, 0, 0x80), cell(rows, 0, 0).getBackground());
		assertEquals(Color.BLACK, cell(rows, 1, 0).getBackground());
		assertEquals(Color.GREEN, cell(rows, 0, 0).getForeground());
		assertEquals(JLabel.RIGHT, cell(rows, 0, 0).getHorizontalAlignment());
	}
}
