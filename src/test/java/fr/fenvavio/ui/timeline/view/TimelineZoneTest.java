package fr.fenvavio.ui.timeline.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.timeline.controller.TimelineContainerConfigParser;
import fr.fenvavio.ui.timeline.model.TimelineModel;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TIMELINE and TIMELINEDATA frames through NHDSController's dispatch, and the rules of the timeline classes.
 */
class TimelineZoneTest {

	private static final long MINUTE = 60000L;

	private static Element event(String id, long start, long end) {
		return new Element("event").setAttribute("id", id).setAttribute("start", String.valueOf(start))
				.setAttribute("end", String.valueOf(end));
	}

	private static String xml(Element event) {
		return "<event id=\"" + event.getAttributeValue("id") + "\" start=\"" + event.getAttributeValue("start") + "\" end=\""
				+ event.getAttributeValue("end") + "\">" + event.getAttributeValue("id") + "</event>";
	}

	@Test
	void channelDataIsDrawnOnTheRowOfTheTimelineItsIdContains(@TempDir Path dir) throws Exception {
		NHDSController controller = Frames.controller(dir);
		try {
			Frames.send(controller, "CONFID=1", "TYPE=TIMELINE", "ID=tl1", "X=0", "Y=0", "WIDTH=600", "HEIGHT=100", "FONT=Dialog-PLAIN-12",
					"DATA=<timelines past=\"30\" future=\"30\"><timeline id=\"CH1\" label=\"Channel 1\"/><timeline id=\"CH2\"/></timelines>");
			TimelineContainer container = Frames.await(controller, 1, TimelineContainer.class);
			assertEquals(new Rectangle(0, 0, 600, 100), container.getBounds());

			long now = System.currentTimeMillis();
			Frames.send(controller, "CONFID=1", "TYPE=TIMELINEDATA", "DATA=<channels><channel id=\"PLAYOUT-CH1-MAIN\" backup=\"false\" fromCache=\"true\">"
					+ xml(event("later", now + 5 * MINUTE, now + 25 * MINUTE)) + xml(event("current", now - 10 * MINUTE, now + 10 * MINUTE))
					+ "</channel></channels>");

			// the axis runs from x=100 (after the labels) to 600 over one hour; rows share the height below the hours
			FontMetrics fm = container.getFontMetrics(container.getFont());
			int axisHeight = fm.getHeight() + 2;
			int rowHeight = (100 - axisHeight) / 2;
			int row1 = axisHeight + rowHeight / 2;
			int row2 = row1 + rowHeight;
			Frames.await(() -> Frames.paint(container).getRGB(540, row1) == TimelineContainer.EVENT_COLOR.getRGB());
			BufferedImage image = Frames.paint(container);
			assertEquals(TimelineContainer.CURRENT_EVENT_COLOR.getRGB(), image.getRGB(340, row1));
			assertNotEquals(TimelineContainer.EVENT_COLOR.getRGB(), image.getRGB(540, row2));
			assertNotEquals(TimelineContainer.CURRENT_EVENT_COLOR.getRGB(), image.getRGB(200, row1));
		} finally {
			Frames.close(controller, 1);
		}
	}

	@Test
	void configParserSharesModelsAndRejectsBadDocumentsWhole() {
		ConcurrentMap<String, TimelineModel> models = new ConcurrentHashMap<String, TimelineModel>();
		TimelineContainerConfigParser parser = new TimelineContainerConfigParser();
		assertThrows(IllegalArgumentException.class, () -> parser.parseCongig("<timelines>", models));
		assertThrows(IllegalArgumentException.class, () -> parser.parseCongig("<t><timeline id=\"A\"/><timeline/></t>", models));
		assertTrue(models.isEmpty());

		parser.parseCongig("<t><timeline id=\"A\"/></t>", models);
		TimelineModel shared = models.get("A");
		parser.parseCongig("<t><timeline id=\"A\"/><timeline id=\"B\"/></t>", models);
		assertSame(shared, models.get("A"));
		assertEquals(2, models.size());
	}

	@Test
	void eventsArePublishedSortedAndOnlyOnUpdate() {
		TimelineModel model = new TimelineModel();
		model.addEventFromXml(event("b", 2000, 3000));
		model.addEventFromXml(event("a", 1000, 2000));
		model.updateEvents();
		assertEquals(1000, model.getEvents().get(0).getStart());
		assertEquals(2000, model.getEvents().get(1).getStart());

		model.clear();
		model.addEventFromXml(event("c", 500, 900));
		assertEquals(2, model.getEvents().size());
		model.updateEvents();
		assertEquals(1, model.getEvents().size());
		assertThrows(NumberFormatException.class, () -> model.addEventFromXml(new Element("event").setAttribute("start", "soon")));
	}
}
