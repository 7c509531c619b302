package fr.fenvavio.ui.train.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.eventboard.view.Painted;

import java.awt.Color;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CONDUCTORTRAIN and CONDUCTORALERTS frames, and the conductor messages, through NHDSController as the zones
 * show them.
 */
class ConductorTrainFramesTest {

	@TempDir
	Path dir;

	/** Whether wagon i, of that width, shows these lines. */
	private static boolean wagon(JComponent train, int i, int width, String... lines) {
		return Painted.shows(train, i * width + 3, Painted.row(train) + 3, width - 6, lines);
	}

	private static void send(NHDSController controller, String type, String data) throws Exception {
		Frames.send(controller, "CONFID=1", "TYPE=" + type, "DATA=" + data);
	}

	@Test
	void messagesChangeTheItemsTheyName() throws Exception {
		NHDSController controller = Frames.controller(dir);
		try {
			Frames.send(controller, "CONFID=1", "TYPE=CONDUCTORTRAIN", "ID=ct1", "X=20", "Y=760", "WIDTH=600", "HEIGHT=160",
					"TEXT=JT 20h", "DATA=<conductorTrain><conductorId>JT20H</conductorId></conductorTrain>");
			Frames.send(controller, "CONFID=1", "TYPE=CONDUCTORTRAIN", "ID=ct2", "X=640", "Y=760", "WIDTH=600", "HEIGHT=160",
					"TEXT=Last");
			Frames.send(controller, "CONFID=1", "TYPE=CONDUCTORALERTS", "X=1560", "Y=20", "WIDTH=340", "HEIGHT=200");
			Container layer = Frames.await(controller, 1, ConductorTrainPanel.class).getParent();
			Frames.await(() -> layer.getComponentCount() == 3);
			JComponent train = Painted.at(layer, 20), last = Painted.at(layer, 640), alerts = Painted.at(layer, 1560);
			// the alerts zone: a white frame
			send(controller, "CONDUCTORALERTDATA", "<alerts/>");
			assertEquals(-1, Painted.paint(alerts).getRGB(0, 199));

			send(controller, "NEWSCONDUCTORDATA", "<conductor id=\"JT20H\"><item id=\"S1\" title=\"Headlines\" media=\"M1\"/>"
					+ "<item id=\"S2\" title=\"Politics\" media=\"M2\"/></conductor>");
			Frames.await(() -> wagon(train, 1, 300, "Politics"));
			// the zone without a conductor shows the last one received
			send(controller, "NEWSCONDUCTORDATA", "<conductor id=\"JT13H\"><item id=\"S9\" title=\"Weather\" media=\"M9\"/></conductor>");
			send(controller, "NEWSCONDUCTORMESSAGE", "<signal item=\"S2\" status=\"ON AIR\"/>");
			send(controller, "ASRUNMESSAGE", "<asrun media=\"M1\"/>");
			send(controller, "AIRSPEEDMESSAGE", "<airspeed media=\"M2\" size=\"104857600\"/>");
			Frames.await(() -> wagon(last, 0, 600, "Weather", "", "") && wagon(train, 0, 300, "Headlines", "", "")
					&& wagon(train, 1, 300, "Politics", "ON AIR", "100 MB") && Painted.paint(train).getRGB(290, 150) == Color.DARK_GRAY.getRGB());
			// only the aired item is filled
			assertEquals(Color.BLACK.getRGB(), Painted.paint(train).getRGB(590, 150));

			// a new running order keeps the states of its items
			send(controller, "NEWSCONDUCTORDATA", "<conductor id=\"JT20H\"><item id=\"S2\" title=\"Politics\" media=\"M2\"/></conductor>");
			Frames.await(() -> wagon(train, 0, 600, "Politics", "ON AIR", "100 MB"));

			// a repeated zone frame gives the same zone its new settings
			Frames.send(controller, "CONFID=1", "TYPE=CONDUCTORTRAIN", "ID=ct1", "X=20", "Y=760", "WIDTH=800", "HEIGHT=160", "TEXT=JT 20h");
			Frames.await(() -> train.getWidth() == 800);
		} finally {
			Frames.close(controller, 1);
		}
	}
}
