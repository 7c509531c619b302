package fr.fenvavio.ui.eventboard.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.ui.eventboard.model.data.EventModel;

import java.awt.Rectangle;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * EVENTBOARD, EVENTGROUPSUMMARIES and EVENTGROUPCOUNTERS frames as NHDSModel applies them.
 */
class EventZoneFramesTest {

	private static final String BOARD = "<eventBoard><fieldForSorting>start</fieldForSorting><eventSortingMode>1</eventSortingMode>"
			+ "<severity>1</severity><fieldForLevel>level</fieldForLevel>"
			+ "<timeWindow fieldReference=\"start\" sliding=\"true\" unit=\"HOURS\" inf=\"-2\" sup=\"12\"/>"
			+ "<purge after=\"1\" timeLimitFieldReference=\"end\"/><levels><level value=\"2\" color=\"#C00000\"/></levels>"
			+ "<columns><column field=\"start\" width=\"20%\" format=\"HH:mm\"/><column field=\"title\" width=\"80%\"/></columns></eventBoard>";
	private static final String GROUPS = "<statusId>status</statusId><timeWindow fieldReference=\"start\" sliding=\"false\" unit=\"DAYS\" inf=\"0\" sup=\"1\"/>"
			+ "<groups><group value=\"0\" label=\"Planned\"/><group value=\"1\" label=\"Running\"/><group value=\"2\" label=\"Done\"/></groups>";

	private final NHDSModel model;

	EventZoneFramesTest() throws Exception {
		model = new NHDSModel(null);
	}

	static HashMap<String, String> frame(String id, String text, String width, String data) {
		HashMap<String, String> retour = new HashMap<String, String>();
		retour.put("ID", id);
		retour.put("X", "20");
		retour.put("Y", "20");
		retour.put("WIDTH", width);
		retour.put("HEIGHT", "300");
		retour.put("FONT", "Dialog-PLAIN-18");
		retour.put("TEXT", text);
		if (data != null) {
			retour.put("DATA", data);
		}
		return retour;
	}

	static HashMap<String, String> data(String xml) {
		HashMap<String, String> retour = new HashMap<String, String>();
		retour.put("DATA", xml);
		return retour;
	}

	static String event(String id, String... fields) {
		StringBuilder retour = new StringBuilder("<event id=\"" + id + "\">");
		for (int i = 0; i < fields.length; i += 2) {
			retour.append("<field id=\"").append(fields[i]).append("\">").append(fields[i + 1]).append("</field>");
		}
		return retour.append("</event>").toString();
	}

	/**
	 * @return level to event ids
	 */
	static Map<Integer, List<String>> ids(Map<Integer, Set<EventModel>> data) {
		Map<Integer, List<String>> retour = new TreeMap<Integer, List<String>>();
		for (Map.Entry<Integer, Set<EventModel>> level : data.entrySet()) {
			List<String> ids = new ArrayList<String>();
			level.getValue().forEach(e -> ids.add(e.getId()));
			retour.put(level.getKey(), ids);
		}
		return retour;
	}

	private static String minutes(long minutes) {
		return Long.toString(System.currentTimeMillis() + minutes * 60000L);
	}

	@Test
	void boardShowsTheWindowedSevereEventsByLevel() {
		EventZonePanel<?> board = (EventZonePanel<?>) model.manageEventBoardContainer(frame("eb1", "Incidents", "900", BOARD));
		model.manageEventBoardData(data("<events>"
				+ event("e1", "start", minutes(-30), "end", minutes(30), "level", "2", "title", "Encoder 3 down")
				+ event("e6", "start", minutes(60), "level", "2", "title", "Uplink switch")
				+ event("e2", "start", minutes(-10), "level", "1", "title", "Disk 80%")
				+ event("e3", "start", minutes(0), "level", "0", "title", "Info")
				+ event("e4", "start", minutes(-180), "level", "2", "title", "Old")
				+ event("e5", "start", minutes(-100), "end", minutes(-70), "level", "1", "title", "Ended") + "</events>"));
		assertEquals("{1=[e2], 2=[e1, e6]}", ids(board.getData()).toString());
		// after a clean, data frames reach no board
		model.clean();
		model.manageEventBoardData(data("<events/>"));
		assertEquals("{1=[e2], 2=[e1, e6]}", ids(board.getData()).toString());
	}

	@Test
	void repeatedContainerFrameKeepsTheViewWithTheNewConfig() throws Exception {
		JComponent first = model.manageEventBoardContainer(frame("eb1", "Incidents", "900", BOARD));
		JComponent second = model.manageEventBoardContainer(frame("eb1", "Alarms", "600", null));
		SwingUtilities.invokeAndWait(() -> {
		});
		assertSame(first, second);
		assertEquals(new Rectangle(20, 20, 600, 300), second.getBounds());
		assertEquals("Alarms", ((ZonePanel<?>) second).getConfigModel().getLabel());
		// DATA-less config: the new frame's defaults apply (no level field: every event at level 0)
		model.manageEventBoardData(data("<events>" + event("a", "level", "2") + "</events>"));
		assertEquals("{0=[a]}", ids(((EventZonePanel<?>) second).getData()).toString());
	}

	@Test
	void summariesAndCountersGroupTodaysEventsByStatus() {
		long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		EventZonePanel<?> summaries = (EventZonePanel<?>) model.manageEventGroupSummariesContainer(frame("gs1", "Today", "900",
				"<eventGroupSummaries>" + GROUPS + "</eventGroupSummaries>"));
		EventZonePanel<?> counters = (EventZonePanel<?>) model.manageEventGroupCountersContainer(frame("gc1", "Counts", "600",
				"<eventGroupCounters>" + GROUPS + "</eventGroupCounters>"));
		String events = "<events>" + event("p1", "start", Long.toString(noon + 60000), "status", "0")
				+ event("p2", "start", Long.toString(noon), "status", "1")
				+ event("p3", "start", Long.toString(noon - 60000), "status", "0")
				+ event("y", "start", Long.toString(noon - 86400000L), "status", "0") + "</events>";
		model.manageEventGroupSummariesData(data(events));
		model.manageEventGroupCountersData(data(events));
		assertEquals("{0=[p3, p1], 1=[p2]}", ids(summaries.getData()).toString());
		assertEquals("{0=[p3, p1], 1=[p2]}", ids(counters.getData()).toString());
	}
}
