package fr.fenvavio.ui.eventboard.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.eventgroupcounters.view.EventGroupCountersPanel;
import fr.fenvavio.ui.eventgroupsummaries.view.EventGroupSummariesPanel;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EVENTBOARD, EVENTGROUPSUMMARIES and EVENTGROUPCOUNTERS frames and their data frames through NHDSController, as
 * the zones show them.
 */
class EventZoneFramesTest {

	private static final String BOARD = "<eventBoard><fieldForSorting>start</fieldForSorting><eventSortingMode>0</eventSortingMode>"
			+ "<severity>1</severity><fieldForLevel>level</fieldForLevel>"
			+ "<timeWindow fieldReference=\"start\" sliding=\"true\" unit=\"hours\" inf=\"-2\" sup=\"12\"/>"
			+ "<purge after=\"1\" timeLimitFieldReference=\"end\"/><levels><level value=\"2\" color=\"#C00000\"/></levels>"
			+ "<columns><column field=\"start\" width=\"20%\" format=\"HH:mm\"/><column field=\"title\" width=\"80%\"/></columns></eventBoard>";
	private static final String GROUPS = "<statusId>status</statusId><timeWindow fieldReference=\"start\" sliding=\"false\" unit=\"DAYS\" inf=\"0\" sup=\"1\"/>"
			+ "<groups><group value=\"0\" label=\"Planned\"/><group value=\"1\" label=\"Running\"/><group value=\"2\" label=\"Done\"/></groups>"
			+ "<columns><column field=\"title\" width=\"100%\"/></columns>";

	@TempDir
	Path dir;

	private NHDSController controller;

	@AfterEach
	void stop() {
		Frames.close(controller, 1);
	}

	private static String event(long start, String title, Object... fields) {
		StringBuilder retour = new StringBuilder("<event><field id=\"start\">" + start + "</field><field id=\"title\">" + title + "</field>");
		for (int i = 0; i < fields.length; i += 2)
			retour.append("<field id=\"" + fields[i] + "\">" + fields[i + 1] + "</field>");
		return retour + "</event>";
	}

	@Test
	void boardShowsTheWindowedSevereEventsByLevel() throws Exception {
		long now = System.currentTimeMillis();
		controller = Frames.controller(dir);
		Frames.send(controller, "CONFID=1", "TYPE=EVENTBOARD", "ID=eb1", "X=20", "Y=20", "WIDTH=900", "HEIGHT=300", "TEXT=Incidents", "DATA=" + BOARD);
		EventBoardPanel board = Frames.await(controller, 1, EventBoardPanel.class);
		Frames.send(controller, "CONFID=1", "TYPE=EVENTBOARDDATA", "DATA=<events>"
				+ event(now - 1800000, "Encoder 3 down", "level", 2, "end", now + 1800000) + event(now + 3600000, "Uplink switch", "level", 2)
				+ event(now - 600000, "Disk 80%", "level", 1) + event(now, "Info", "level", 0) + event(now - 10800000, "Old", "level", 2)
				+ event(now - 6000000, "Ended", "level", 1, "end", now - 4200000) + "</events>");
		int row = Painted.row(board);
		Frames.await(() -> Painted.shows(board, 180, row, 720, "Uplink switch", "Encoder 3 down", "Disk 80%", ""));
		assertTrue(Painted.shows(board, 0, row, 180, new SimpleDateFormat("HH:mm").format(new Date(now + 3600000))));
		BufferedImage image = Painted.paint(board);
		assertEquals(0xFFC00000, image.getRGB(899, 2 * row + 1));
		assertEquals(0xFF000000, image.getRGB(899, 3 * row + 1));

		// a repeated container frame gives the same zone its new settings
		Frames.send(controller, "CONFID=1", "TYPE=EVENTBOARD", "ID=eb1", "X=20", "Y=20", "WIDTH=600", "HEIGHT=300", "TEXT=Alarms");
		Frames.await(() -> board.getWidth() == 600 && Painted.shows(board, 0, 0, 600, "Alarms"));
	}

	@Test
	void summariesAndCountersGroupTodaysEventsByStatus() throws Exception {
		long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		controller = Frames.controller(dir);
		Frames.send(controller, "CONFID=1", "TYPE=EVENTGROUPSUMMARIES", "ID=gs1", "X=20", "Y=20", "WIDTH=900", "HEIGHT=300", "TEXT=Today", "DATA=<g>" + GROUPS + "</g>");
		Frames.send(controller, "CONFID=1", "TYPE=EVENTGROUPCOUNTERS", "ID=gc1", "X=940", "Y=20", "WIDTH=600", "HEIGHT=300", "TEXT=Counts", "DATA=<g>" + GROUPS + "</g>");
		EventGroupSummariesPanel summaries = Frames.await(controller, 1, EventGroupSummariesPanel.class);
		EventGroupCountersPanel counters = Frames.await(controller, 1, EventGroupCountersPanel.class);
		String events = "DATA=<events>" + event(noon + 60000, "News 13h", "status", 0) + event(noon, "Magazine", "status", 1)
				+ event(noon - 60000, "Weather", "status", 0) + event(noon - 86400000, "Old", "status", 0) + "</events>";
		Frames.send(controller, "CONFID=1", "TYPE=EVENTGROUPSUMMARIESDATA", events);
		Frames.send(controller, "CONFID=1", "TYPE=EVENTGROUPCOUNTERSDATA", events);
		int row = Painted.row(summaries);
		Frames.await(() -> Painted.shows(summaries, 0, row, 300, "Planned (2)", "Weather", "News 13h", "")
				&& Painted.shows(summaries, 300, row, 300, "Running (1)", "Magazine", "") && Painted.shows(summaries, 600, row, 300, "Done (0)", ""));

		// the counts, in a font twice as large
		Font large = counters.getFont().deriveFont(24f);
		int top = 2 * Painted.row(counters);
		Frames.await(() -> {
			BufferedImage image = Painted.paint(counters);
			boolean retour = true;
			for (int i = 0; i < 3; i++)
				retour &= Painted.ink(image, 200 * i, top, 200, 300 - top).equals(Painted.ink("210".substring(i, i + 1), large));
			return retour;
		});
	}
}
