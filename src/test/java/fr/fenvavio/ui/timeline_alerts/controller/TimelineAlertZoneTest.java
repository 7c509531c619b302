package fr.fenvavio.ui.timeline_alerts.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertModel;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertZoneConfigModel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "workflow" and "workflowData" frames through NHDSController's dispatch, and the rules of the alert classes.
 */
class TimelineAlertZoneTest {

	private static final long MINUTE = 60000L;

	@Test
	void alertIsDrawnInItsLevelColourAtItsDate(@TempDir Path dir) throws Exception {
		NHDSController controller = Frames.controller(dir);
		try {
			Frames.send(controller, "CONFID=1", "TYPE=workflow", "ID=wf1", "X=0", "Y=0", "WIDTH=600", "HEIGHT=120", "OPAQUE=true",
					"FONT=Dialog-PLAIN-12", "TEXT=Workflow alerts", "DATA=<timelineAlerts past=\"30\" future=\"30\"/>");
			JComponent view = (JComponent) Frames.await(controller, 1, Class.forName(TimeLineAlertZoneController.class.getName() + "$AlertZoneView"));
			assertEquals(new Rectangle(0, 0, 600, 120), view.getBounds());

			Frames.send(controller, "CONFID=1", "TYPE=workflowData",
					"DATA=<alerts><alert id=\"a1\" date=\"" + (System.currentTimeMillis() + 15 * MINUTE) + "\" level=\"2\">Late</alert></alerts>");
			// the axis spans x=4..596 over one hour, above the hour labels
			FontMetrics fm = view.getFontMetrics(view.getFont());
			Frames.await(() -> pixel(view, 4 + 592 * 45 / 60, 120 - fm.getHeight() - 4) == 0xE00000);
		} finally {
			Frames.close(controller, 1);
		}
	}

	private static int pixel(JComponent view, int x, int y) {
		BufferedImage shot = new BufferedImage(600, 120, BufferedImage.TYPE_INT_RGB);
		view.paint(shot.getGraphics());
		return shot.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	void configKeepsItsDefaultsWhenItCannotBeRead() {
		TimelineAlertConfigParser parser = new TimelineAlertConfigParser();
		Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
		TimelineAlertZoneConfigModel bad = parser.parseConfig(1, 2, 3, 4, true, font, "label", "<timelineAlerts past=");
		assertEquals(Arrays.asList(30, 180, 3), Arrays.asList(bad.getPastMinutes(), bad.getFutureMinutes(), bad.getWidth()));
		TimelineAlertZoneConfigModel good = parser.parseConfig(1, 2, 3, 4, true, font, "label", "<c future=\"60\"/>");
		assertEquals(Arrays.asList(30, 60), Arrays.asList(good.getPastMinutes(), good.getFutureMinutes()));
	}

	@Test
	void alertsAreReadWithLevelZeroByDefaultAndNeedADate() throws Exception {
		TimelineAlertParser parser = new TimelineAlertParser();
		List<TimelineAlertModel> alerts = parser.parse("<alerts><alert id=\"a\" date=\"5\"> text </alert><other/></alerts>");
		assertEquals(1, alerts.size());
		assertEquals(Arrays.asList(5L, 0, "text"),
				Arrays.asList(alerts.get(0).getDate(), alerts.get(0).getLevel(), alerts.get(0).getText()));
		assertThrows(NumberFormatException.class, () -> parser.parse("<alerts><alert id=\"a\"/></alerts>"));
	}

	@Test
	void onlyTheLastSetWithinTheWindowIsShown() {
		TimeLineAlertZoneController controller = new TimeLineAlertZoneController(
				new TimelineAlertZoneConfigModel(0, 0, 600, 120, false, null, null, 30, 180));
		long now = 100 * 60 * MINUTE;
		controller.updateData(Arrays.asList(new TimelineAlertModel(now - 31 * MINUTE, 1, ""),
				new TimelineAlertModel(now - 29 * MINUTE, 1, ""), new TimelineAlertModel(now + 179 * MINUTE, 1, ""),
				new TimelineAlertModel(now + 181 * MINUTE, 1, "")));
		assertEquals(Arrays.asList(now - 29 * MINUTE, now + 179 * MINUTE), controller.getVisibleAlerts(now).stream().map(TimelineAlertModel::getDate).toList());
		controller.updateData(Arrays.asList(new TimelineAlertModel(now, 2, "")));
		assertEquals(Arrays.asList(now), controller.getVisibleAlerts(now).stream().map(TimelineAlertModel::getDate).toList());
	}
}
