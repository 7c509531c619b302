package fr.fenvavio.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.nhds.views.agenda.AgendaPanel;
import fr.fenvavio.ui.OrchestratorJPanel;
import fr.fenvavio.ui.flat.Clock.CircleGaugeClock;
import fr.fenvavio.ui.flat.Clock.Clock;
import fr.fenvavio.ui.flat.Weather.Weather;
import fr.fenvavio.ui.widget.TruViewConnex.NfSiteAppUsageTrendView;

/**
 * WIDGET frames through the player's model: one widget per type, later frames, and clean() stopping them.
 */
class WidgetFramesTest {

	private static final String COMMON = "\";\"X=10\";\"Y=20\";\"WIDTH=300\";\"HEIGHT=200\";\"FONT=Dialog-BOLD-14\";\"LAYER=0";

	/** A frame as the wire carries it: KEY=VALUE fields separated by ";". */
	private static HashMap<String, String> frame(String fields) {
		HashMap<String, String> retour = new HashMap<String, String>();
		retour.put("TYPE", "WIDGET");
		for (String f : fields.split("\";\"")) {
			retour.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
		}
		return retour;
	}

	private static JComponent send(NHDSModel model, String fields) {
		HashMap<String, String> trame = frame(fields + COMMON);
		return model.manageWidgetPDU(trame, trame.get("WIDGETTYPE"));
	}

	private static String calendar(String name) {
		long start = System.currentTimeMillis() + 3600000;
		return "<calendar id=\"john:Calendar\"><items><appt id=\"258\"><inv><comp name=\"" + name + "\" status=\"CONF\"><s u=\"" + start
				+ "\"/><e u=\"" + (start + 3600000) + "\"/><desc>B</desc></comp></inv></appt></items></calendar>";
	}

	@Test
	void framesBuildUpdateAndCleanTheWidgets() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		NHDSModel model = new NHDSModel(null);
		String closed = "http://127.0.0.1:9/";
		CameraPanel2 camera = (CameraPanel2) send(model, "ID=1\";\"WIDGETTYPE=ipcamera\";\"WIDGETADDRESS=" + closed + "\";\"TEXT=Cam");
		assertEquals(new Rectangle(10, 20, 300, 200), camera.getBounds());
		assertEquals("Cam", camera.getTitleText());
		assertNull(send(model, "ID=1\";\"WIDGETTYPE=ipcamera\";\"WIDGETADDRESS=" + closed));
		assertInstanceOf(RssSimpleJPanel.class, send(model, "ID=2\";\"WIDGETTYPE=rss\";\"WIDGETADDRESS=feed://127.0.0.1:9/feed.xml"));
		RssScrollingLabel ticker = (RssScrollingLabel) send(model, "ID=3\";\"WIDGETTYPE=rss-scrolling\";\"WIDGETADDRESS=" + closed);
		NdsPartnerWidget partner = (NdsPartnerWidget) send(model, "ID=4\";\"WIDGETTYPE=partner\";\"WIDGETADDRESS=127.0.0.1\";\"TEXT=REQ-42");
		OrchestratorJPanel orchestrator = (OrchestratorJPanel) send(model, "ID=5\";\"WIDGETTYPE=orchestrator\";\"TEXT=<html>x</html>");
		send(model, "ID=5\";\"WIDGETTYPE=orchestrator\";\"TEXT=<html><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\" /></head><body>Job 7 running</body></html>");
		assertEquals("Job 7 running", orchestrator.getBodyText().getDocument().getText(0, orchestrator.getBodyText().getDocument().getLength()).trim());
		assertInstanceOf(ImageViewer.class, send(model, "ID=6\";\"WIDGETTYPE=imageviewer\";\"WIDGETADDRESS=" + closed + "chart.png"));
		NfSiteAppUsageTrendView truView = (NfSiteAppUsageTrendView) send(model, "ID=7\";\"WIDGETTYPE=j3tel\";\"WIDGETADDRESS=" + closed);
		assertInstanceOf(Clock.class, send(model, "ID=8\";\"WIDGETTYPE=clock\";\"WIDGETADDRESS=Europe/Paris\";\"WIDGETDESCRIPTION=Paris"));
		assertInstanceOf(CircleGaugeClock.class, send(model, "ID=9\";\"WIDGETTYPE=circleGaugeClock\";\"WIDGETADDRESS=UTC"));
		assertInstanceOf(Weather.class, send(model, "ID=10\";\"WIDGETTYPE=meteo\";\"WIDGETADDRESS=Paris,FR"));
		AgendaPanel agenda = (AgendaPanel) send(model, "ID=11\";\"WIDGETTYPE=calendar\";\"WIDGETID=john:Calendar\";\"TEXT=Plan\";\"_OPTIONS="
				+ "<ZimbraNCModel><manualSwitching>true</manualSwitching></ZimbraNCModel>\";\"DATA=" + calendar("Switch feed B"));
		assertNull(send(model, "ID=11\";\"WIDGETTYPE=calendar\";\"WIDGETID=john:Calendar\";\"TEXT=Plan 2\";\"DATA=" + calendar("Switch feed C")));
		assertEquals("Plan 2", agenda.getAgendaModel().getTitle());
		assertEquals("Switch feed C", agenda.getAgendaModel().getTasks().get(0).getName());

		// camera, rss, ticker and viewer
		List<Thread> loops = RssTest.newThreads(before, "CameraPanel2", "RssFeed", "ImageViewer");
		assertEquals(4, loops.size());
		loops.add(partner.m_thread);
		model.clean();
		RssTest.assertEnd(loops);
		assertFalse(ticker.m_timer.isRunning());
		assertFalse(truView.isVisible());
	}
}
