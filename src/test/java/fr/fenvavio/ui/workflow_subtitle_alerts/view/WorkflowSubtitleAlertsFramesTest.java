package fr.fenvavio.ui.workflow_subtitle_alerts.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.ui.models.richobject.RichObjectDataParser;
import fr.fenvavio.ui.models.richobject.RichObjectServiceGroupModel;
import fr.fenvavio.ui.workflow_subtitle_alerts.model.WorkflowSubtitleIngestDataModel;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * WORKFLOWSUBTITLEALERTS frames as NHDSModel applies them, and the rich-object parser.
 */
class WorkflowSubtitleAlertsFramesTest {

	private static HashMap<String, String> frame(String id, String opaque, String data) {
		HashMap<String, String> retour = new HashMap<String, String>();
		retour.put("ID", id);
		retour.put("X", "940");
		retour.put("Y", "200");
		retour.put("WIDTH", "600");
		retour.put("HEIGHT", "200");
		retour.put("OPAQUE", opaque);
		retour.put("TEXT", "Subtitles late");
		retour.put("DATA", data);
		return retour;
	}

	private static String title(WorkflowSubtitleAlertsPanel panel) {
		return panel.getTitle(panel.getConfigModel());
	}

	@Test
	void eachZoneShowsTheAlertsOfItsIndicator() throws Exception {
		NHDSModel model = new NHDSModel(null);
		WorkflowSubtitleAlertsPanel late = (WorkflowSubtitleAlertsPanel) model.manageWorkflowSubtitleAlertsContainer(frame("ws1", "true",
				"<workflowSubtitleAlerts><indicatorId>SUBTITLES_LATE</indicatorId></workflowSubtitleAlerts>"));
		WorkflowSubtitleAlertsPanel none = (WorkflowSubtitleAlertsPanel) model.manageWorkflowSubtitleAlertsContainer(frame("ws2", "false", null));
		String group = "<serviceGroup type=\"alerts\"><service id=\"SUBTITLES_LATE\"><element id=\"8812\" title=\"Journal 20h\" status=\"MISSING\"/>"
				+ "<element id=\"8813\" title=\"Documentary\"/></service><service id=\"OTHER\"><element id=\"1\"/></service></serviceGroup>";
		model.manageWorkflowSubtitleAlertsData(frame(null, null, group));
		assertEquals("Subtitles late (2)", title(late));
		assertEquals("Subtitles late (0)", title(none));
		assertFalse(none.isOpaque());
		// other group types, and groups without the indicator, leave the list as it is
		model.manageWorkflowSubtitleAlertsData(frame(null, null, group.replace("alerts", "other").replace("8813", "8814\"/><element id=\"8815")));
		model.manageWorkflowSubtitleAlertsData(frame(null, null, "<serviceGroup type=\"alerts\"><service id=\"OTHER\"/></serviceGroup>"));
		assertEquals("Subtitles late (2)", title(late));
	}

	@Test
	void richObjectParsing() throws Exception {
		RichObjectServiceGroupModel group = new RichObjectDataParser().parse("<g><service id=\"A\"><element id=\"1\"/></service>"
				+ "<service id=\"B\"><element id=\"2\" title=\"Journal\" broadcastDate=\"1718000000000\" status=\"LATE\"/><element/></service>"
				+ "<service id=\"A\"><element id=\"3\"/></service></g>");
		assertEquals("", group.getType());
		assertEquals("[A, B]", group.getServiceMap().keySet().toString());
		assertEquals("3", group.getServiceMap().get("A").getElementList().get(0).getProperty("id"));
		WorkflowSubtitleIngestDataModel ingest = new WorkflowSubtitleIngestDataModel(group.getServiceMap().get("B").getElementList().get(0));
		assertEquals("Journal LATE 1718000000000", ingest.getTitle() + " " + ingest.getStatus() + " " + ingest.getBroadcastDate().getTime());
		assertNull(new WorkflowSubtitleIngestDataModel(group.getServiceMap().get("B").getElementList().get(1)).getBroadcastDate());
	}
}
