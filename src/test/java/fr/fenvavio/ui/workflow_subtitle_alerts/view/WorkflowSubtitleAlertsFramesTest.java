package fr.fenvavio.ui.workflow_subtitle_alerts.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.eventboard.view.Painted;

import java.awt.Container;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WORKFLOWSUBTITLEALERTS frames and their data frames through NHDSController, as the zones show them.
 */
class WorkflowSubtitleAlertsFramesTest {

	@TempDir
	Path dir;

	@Test
	void eachZoneShowsTheAlertsOfItsIndicator() throws Exception {
		NHDSController controller = Frames.controller(dir);
		try {
			Frames.send(controller, "CONFID=1", "TYPE=WORKFLOWSUBTITLEALERTS", "ID=ws1", "X=940", "Y=200", "WIDTH=600", "HEIGHT=200",
					"OPAQUE=true", "TEXT=Late", "DATA=<workflowSubtitleAlerts><indicatorId>LATE</indicatorId></workflowSubtitleAlerts>");
			Frames.send(controller, "CONFID=1", "TYPE=WORKFLOWSUBTITLEALERTS", "ID=ws2", "X=20", "Y=200", "WIDTH=600", "HEIGHT=200",
					"TEXT=Others", "DATA=<workflowSubtitleAlerts><indicatorId>OTHER</indicatorId></workflowSubtitleAlerts>");
			Container layer = Frames.await(controller, 1, WorkflowSubtitleAlertsPanel.class).getParent();
			Frames.await(() -> layer.getComponentCount() == 2);
			JComponent late = Painted.at(layer, 940), others = Painted.at(layer, 20);
			long date = 1718000000000L;
			// a repeated service replaces the earlier one
			Frames.send(controller, "CONFID=1", "TYPE=WORKFLOWSUBTITLEALERTSDATA", "DATA=<serviceGroup type=\"alerts\"><service id=\"LATE\">"
					+ "<element title=\"Replaced\" status=\"LATE\"/></service><service id=\"LATE\"><element title=\"Journal 20h\""
					+ " broadcastDate=\"" + date + "\" status=\"MISSING\"/><element title=\"Documentary\" status=\"LATE\"/></service></serviceGroup>");
			Frames.await(() -> Painted.shows(late, 0, 0, 600, "Late (2)",
					new SimpleDateFormat("dd/MM HH:mm").format(new Date(date)) + "  Journal 20h  MISSING", "Documentary  LATE", ""));
			// the opaque zone paints its background, the other one does not
			assertEquals(0xFF000000, Painted.paint(late).getRGB(599, 199));
			assertEquals(0, Painted.paint(others).getRGB(599, 199));

			// other group types, and groups without the zone's indicator, leave its list as it is
			Frames.send(controller, "CONFID=1", "TYPE=WORKFLOWSUBTITLEALERTSDATA",
					"DATA=<serviceGroup type=\"other\"><service id=\"LATE\"><element title=\"Other\" status=\"LATE\"/></service></serviceGroup>");
			Frames.send(controller, "CONFID=1", "TYPE=WORKFLOWSUBTITLEALERTSDATA",
					"DATA=<serviceGroup type=\"alerts\"><service id=\"OTHER\"><element title=\"Magazine\" status=\"LATE\"/></service></serviceGroup>");
			Frames.await(() -> Painted.shows(others, 0, 0, 600, "Others (1)", "Magazine  LATE"));
			assertTrue(Painted.shows(late, 0, 0, 600, "Late (2)"));
		} finally {
			Frames.close(controller, 1);
		}
	}
}
