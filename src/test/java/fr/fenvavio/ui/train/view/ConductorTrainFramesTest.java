package fr.fenvavio.ui.train.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.ui.train.model.ConductorTrainModel;

import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * CONDUCTORTRAIN frames and their messages as NHDSModel applies them.
 */
class ConductorTrainFramesTest {

	private static HashMap<String, String> frame(String id, String width, String data) {
		HashMap<String, String> retour = new HashMap<String, String>();
		retour.put("ID", id);
		retour.put("X", "20");
		retour.put("Y", "760");
		retour.put("WIDTH", width);
		retour.put("HEIGHT", "160");
		retour.put("TEXT", "JT 20h");
		retour.put("DATA", data);
		return retour;
	}

	@Test
	void messagesChangeTheItemsTheyName() throws Exception {
		NHDSModel model = new NHDSModel(null);
		ConductorTrainPanel zone = (ConductorTrainPanel) model.manageConductorTrainContainer(frame("ct1", "1520",
				"<conductorTrain><conductorId>JT20H</conductorId></conductorTrain>"));
		ConductorTrainPanel last = (ConductorTrainPanel) model.manageConductorTrainContainer(frame("ct2", "1520", null));
		model.manageNewsConductorData(frame(null, null, "<conductor id=\"JT20H\"><item id=\"S1\" title=\"Headlines\" media=\"M1\"/>"
				+ "<item id=\"S2\" title=\"Politics\" media=\"M2\"/></conductor>"));
		model.manageNewsConductorData(frame(null, null, "<conductor id=\"JT13H\"><item id=\"S9\" media=\"M9\"/></conductor>"));
		model.manageNewsSignalMessage(frame(null, null, "<signal item=\"S2\" status=\"ON AIR\"/>"));
		model.manageAsrunMessage(frame(null, null, "<asrun media=\"M1\"/>"));
		model.manageAirspeedFileSizeUpdateMessage(frame(null, null, "<airspeed media=\"M2\" size=\"104857600\"/>"));
		// frames without DATA change nothing
		model.manageNewsConductorData(frame(null, null, null));
		model.manageNewsSignalMessage(frame(null, null, null));
		model.manageAsrunMessage(frame(null, null, null));
		model.manageAirspeedFileSizeUpdateMessage(frame(null, null, null));

		ConductorTrainModel data = zone.m_data;
		assertEquals("Headlines Politics", data.getItems("JT20H").get(0).getTitle() + " " + data.getItems("JT20H").get(1).getTitle());
		assertEquals("S9", last.m_data.getItems(last.getConfigModel().getConductorId()).get(0).getId());
		assertNull(data.getStatus("S1"));
		assertEquals("ON AIR", data.getStatus("S2"));
		assertTrue(data.isAired("M1"));
		assertFalse(data.isAired("M2"));
		assertEquals(104857600L, data.getFileSize("M2"));
		// a new running order keeps the states
		model.manageNewsConductorData(frame(null, null, "<conductor id=\"JT20H\"><item id=\"S2\" media=\"M2\"/></conductor>"));
		assertEquals("ON AIR", data.getStatus(data.getItems("JT20H").get(0).getId()));

		// one view per zone id
		assertSame(zone, model.manageConductorTrainContainer(frame("ct1", "800", null)));
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(new Rectangle(20, 760, 800, 160), zone.getBounds());

		// clean runs again from finalize; zones are then created anew
		model.clean();
		model.clean();
		assertTrue(data.getItems("JT20H").isEmpty());
		assertNotSame(zone, model.manageConductorTrainContainer(frame("ct1", "800", null)));
	}
}
