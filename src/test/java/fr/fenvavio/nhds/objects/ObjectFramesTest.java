package fr.fenvavio.nhds.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.nhds.views.NHDSView;
import fr.fenvavio.ui.ProgressBarLabel;
import fr.fenvavio.ui.TrafficLights;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The view objects that INIT, RECT, DETAILS, DETAILSPOSITION, INFOS, NLA, LINK, DRAW and TV5 frames build through the
 * dispatch: what the view and its objects paint, and the actions their clicks and drops send.
 */
class ObjectFramesTest {

	private static final String[] RECT = { "LAYER=2", "X=100", "Y=50", "WIDTH=200", "HEIGHT=80", "FONT=Dialog-BOLD-16", "OPAQUE=true",
			"HALIGNEMENT=2", "HTEXTPOSITION=4", "VALIGNEMENT=1", "VTEXTPOSITION=0", "BACKGROUND1=#00A000", "BACKGROUND2=#004000",
			"FOREGROUND1=#FFFFFF", "FOREGROUND2=#FFFFFF", "HAVEDETAILS=true" };

	@TempDir
	Path dir;

	private final List<String> sent = new CopyOnWriteArrayList<String>();
	private NHDSController controller;
	private String imagePath;

	@BeforeEach
	void setUp() throws Exception {
		imagePath = global.imagePath;
		global.imagePath = dir + File.separator;
		new File(dir.toFile(), "Common").mkdir();
		png("a.png", 20, 20, 0xFFFF0000);
		png("Common/b.png", 40, 40, 0xFF0000FF);
		Frames.configure(dir);
		controller = new NHDSController() {
			@Override
			public void sendAction(String uuid) {
				sent.add(uuid);
			}
		};
	}

	@AfterEach
	void tearDown() {
		Frames.close(controller, 1, 2);
		global.imagePath = imagePath;
	}

	/** Left half of that colour, right half transparent. */
	private void png(String name, int w, int h, int argb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w / 2; x++)
				img.setRGB(x, y, argb);
		ImageIO.write(img, "png", new File(dir.toFile(), name));
	}

	/** Hands a frame of that type for view 1 (or the CONFID among the pairs) to the dispatch. */
	private void send(String type, String... pairs) throws Exception {
		Frames.send(controller, Stream.concat(Stream.of("CONFID=1", "TYPE=" + type), Stream.of(pairs)).toArray(String[]::new));
	}

	/** Sends a RECT frame for rectangle id with that TEXT, and waits until the rectangle shows it. */
	private RectNhdsLabel rect(int id, String text, String... extra) throws Exception {
		send("RECT", Stream.of(RECT, new String[] { "ID=" + id, "RECTID=" + id, "TEXT=" + text }, extra).flatMap(Stream::of).toArray(String[]::new));
		NHDSModel model = controller.getView(1).getModel();
		Frames.await(() -> model.rect.get(id) != null && text.equals(model.rect.get(id).getText()));
		return model.rect.get(id);
	}

	/** INIT of view 1 at 1600x900, then VALIDCONFIG as NetworkController hands it on. */
	private NHDSView validView() throws Exception {
		send("INIT", "DETAILSINTERVAL=1", "RECTINTERVAL=0", "INFOSINTERVAL=0", "GRAPHSINTERVAL=0", "BGCOLOR=#000000",
				"BLINKCOLOR=#FF0000", "WIDTH=1600", "HEIGHT=900");
		controller.validView(1);
		return controller.getView(1);
	}

	/** Waits until the component paints (x, y) in that colour. */
	private static void shows(JComponent c, int x, int y, int rgb) throws InterruptedException {
		Frames.await(() -> near(Frames.paint(c).getRGB(x, y), rgb));
	}

	/** Waits until the screenshot of the view shows (x, y) in that colour. */
	private static void shows(NHDSView view, int x, int y, int rgb) throws InterruptedException {
		Frames.await(() -> view.getScreenshot() != null && near(view.getScreenshot().getRGB(x, y), rgb));
	}

	private static void click(JComponent c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	private static boolean near(int rgb, int expected) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((rgb >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) > 12)
				return false;
		return true;
	}

	@Test
	void aValidatedViewShowsItsRectangleWhoseClickSendsItsAction() throws Exception {
		RectNhdsLabel r = rect(1, "web01", "ACTIONUUID=act-web01");
		NHDSView view = validView();
		// the gradient, top to bottom, where the rectangle is
		shows(view, 250, 51, 0x00A000);
		assertTrue(near(view.getScreenshot().getRGB(250, 128), 0x004000));
		click(r);
		// an ACTION list of one action is sent instead
		rect(1, "web01 DOWN", "ACTION=<actions><action uuid=\"act-1\" name=\"Restart\"/></actions>");
		click(r);
		assertEquals(List.of("act-web01", "act-1"), sent);
	}

	@Test
	void rectIconsComeFromIconOrBackAndQuarterImages() throws Exception {
		// "main.png_corner.png": the main icon at the top left, Common/corner.png at the bottom right
		RectNhdsLabel r = rect(1, "a", "ICON=a.png_b.png");
		shows(r, 2, 2, 0xFF0000);
		shows(r, 165, 75, 0x0000FF);
		// backImage and quarterImage win over ICON; an empty one means none
		rect(1, "b", "ICON=Common/b.png", "backImage=a.png", "quarterImage=");
		assertEquals(20, r.getIcon().getIconWidth());
		assertFalse(near(Frames.paint(r).getRGB(165, 75), 0x0000FF), "no corner icon");
		// recolouring keeps the transparent half transparent
		rect(1, "c", "ICON=a.png", "ColorChangeDest=#FFFFFF");
		shows(r, 2, 2, 0xFFFFFF);
		assertTrue(near(Frames.paint(r).getRGB(15, 2), 0x00A000));
		rect(1, "d", "ICON=missing.png");
		assertNull(r.getIcon());
	}

	@Test
	void detailsArePagedIntoTheSlotsUntilTheViewIsCleaned() throws Exception {
		for (int i = 1; i <= 3; i++) {
			rect(i, "r" + i);
			send("DETAILS", "RECTID=" + i, "DETAILSINFO=rect" + i, "SLA_REACTIONTEXT=Reaction due", "SLA_REACTIONPROGRESS=40",
					"SLA_EXECUTIONPROGRESS=10", "SLA_EXECUTIONTEXT=Fix due", "SLA_EXECUTIONDATE=14:00", "DETAILSTOTALTIME=00:25:00");
		}
		send("DETAILSPOSITION", "ID=0", "X=0", "Y=200", "WIDTH=100", "HEIGHT=20", "FONT=Dialog-PLAIN-12", "HALIGNEMENT=0", "HTEXTPOSITION=0",
				"VALIGNEMENT=0", "VTEXTPOSITION=0");
		send("DETAILSPOSITION", "ID=1", "X=0", "Y=0", "WIDTH=300", "HEIGHT=100");
		send("DETAILSPOSITION", "ID=2", "X=0", "Y=100", "WIDTH=300", "HEIGHT=100");
		ProgressBarLabel page = Frames.await(controller, 1, ProgressBarLabel.class);
		Frames.await(controller, 1, DetailsNhdsLabel.class);
		NHDSModel model = controller.getView(1).getModel();
		Frames.await(() -> model.details.size() == 2);
		DetailsNhdsLabel s0 = model.details.get(0);
		DetailsNhdsLabel s1 = model.details.get(1);
		// three details in two slots: two pages
		Frames.await(() -> "1/2".equals(page.getText()) && s1.isVisible() && s1.getText().startsWith("<html>rect2")
				&& "<html>rect1<br/>Reaction due (40%)<br/>Fix due 14:00 (10%)<br/>00:25:00</html>".equals(s0.getText()));
		Frames.await(() -> "2/2".equals(page.getText()) && !s1.isVisible() && s0.getText().startsWith("<html>rect3"));
		Thread thread = model.detailsManager;
		Frames.close(controller, 1);
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	@Test
	void trafficLightLampsFollowStateAndOrientation() throws Exception {
		send("NLA", "ID=7", "STATE=2", "TEXT=", "X=0", "Y=0", "WIDTH=90", "HEIGHT=20", "ACTIONUUID=act-db");
		TrafficLights tl = Frames.await(controller, 1, TrafficLights.class);
		assertEquals(new Rectangle(0, 0, 60, 20), tl.getBounds());
		// horizontal, left to right: red, orange, green; RED lit
		shows(tl, 10, 10, 0xE02020);
		assertFalse(near(Frames.paint(tl).getRGB(50, 10), 0x20D020));
		send("NLA", "ID=7", "STATE=0", "TEXT=");
		shows(tl, 50, 10, 0x20D020);
		send("NLA", "ID=7", "STATE=4", "TEXT=");
		shows(tl, 10, 10, 0xE02020);
		assertTrue(near(Frames.paint(tl).getRGB(50, 10), 0x20D020));
		send("NLA", "ID=7", "STATE=3", "TEXT=");
		shows(tl, 10, 10, Color.GRAY.getRGB());
		click(tl);
		assertEquals(List.of("act-db"), sent);
		send("NLA", "CONFID=2", "ID=8", "TEXT=", "X=0", "Y=0", "WIDTH=20", "HEIGHT=90");
		TrafficLights v = Frames.await(controller, 2, TrafficLights.class);
		assertEquals(TrafficLights.Mode.OFF, v.getState());
		assertEquals(60, v.getHeight());
		send("NLA", "CONFID=2", "ID=8", "STATE=1", "TEXT=");
		shows(v, 10, 30, 0xFFA000);
	}

	private static final String DRAWING = "DATA=<draw><path><elements fill=\"false\" stroke=\"true\"><moveTo x=\"10\" y=\"10\"/>"
			+ "<quadCurveTo x=\"190\" y=\"10\" controlPointX=\"100\" controlPointY=\"190\"/></elements>"
			+ "<elements fill=\"false\" stroke=\"true\"><moveTo x=\"10\" y=\"150\"/>"
			+ "<curveTo x=\"190\" y=\"150\" controlPoint1X=\"70\" controlPoint1Y=\"150\" controlPoint2X=\"130\" controlPoint2Y=\"150\"/></elements>"
			+ "<elements fill=\"true\" stroke=\"false\"><moveTo x=\"0\" y=\"180\"/><lineTo x=\"40\" y=\"180\"/><lineTo x=\"40\" y=\"199\"/>"
			+ "<closePath/></elements></path></draw>";

	@Test
	void linksAndDrawingsKeepTheirGeometryAndDashAndFollowTheViewScale() throws Exception {
		send("LINK", "ID=3", "X=100", "Y=100", "InTextPosition=50", "OutTextPosition=50", "X2=300", "Y2=100", "X3=500", "Y3=100",
				"InStrokeSize=6", "OutStrokeSize=6", "InArrowColor=#FFA500", "OutArrowColor=#00C000", "InDashed=false", "OutDashed=true");
		send("DRAW", "ID=9", "X=600", "Y=0", "WIDTH=200", "HEIGHT=200", "fillColor=#3060C0", "strokeColor=#FF0000", "lineWidth=4",
				"lineDashPattern=0", DRAWING);
		NHDSView view = validView();
		shows(view, 105, 100, 0x00C000);
		shows(view, 625, 150, 0xFF0000);
		BufferedImage img = view.getScreenshot();
		// the Out half from (X, Y), dashed 12 on, 6 off; the In half from (X3, Y3), solid
		assertEquals(0, img.getRGB(115, 100) & 0xFFFFFF);
		assertEquals(0xFFA500, img.getRGB(400, 100) & 0xFFFFFF);
		assertEquals(0, img.getRGB(300, 90) & 0xFFFFFF);
		assertEquals(0xFFA500, img.getRGB(315, 106) & 0xFFFFFF, "head, 1.5 widths each side");
		// the quadratic curve's middle, then the cubic one (a straight line) up to its end point
		assertEquals(0xFF0000, img.getRGB(700, 99) & 0xFFFFFF);
		assertEquals(0xFF0000, img.getRGB(785, 150) & 0xFFFFFF);
		assertEquals(0x3060C0, img.getRGB(635, 185) & 0xFFFFFF);
		send("DRAW", "ID=9", "fillColor=#3060C0", "strokeColor=#FF0000", "lineWidth=4", "lineDashPattern=10-10");
		shows(view, 625, 150, 0);
		assertEquals(0xFF0000, view.getScreenshot().getRGB(615, 150) & 0xFFFFFF);
		// a view shown at half its design size draws everything at half the scale; its screenshot keeps the design scale
		view.setSize(800, 450);
		shows((JComponent) view, 200, 50, 0xFFA500);
		shows((JComponent) view, 307, 75, 0xFF0000);
		img = Frames.paint(view);
		assertEquals(0, img.getRGB(400, 100) & 0xFFFFFF);
		assertEquals(0, img.getRGB(615, 150) & 0xFFFFFF);
		assertEquals(0xFFA500, view.getScreenshot().getRGB(400, 100) & 0xFFFFFF);
	}

	@Test
	void infosShowHazardTapeAndTheTickerScrollsOnlyATextWiderThanItself() throws Exception {
		send("INFOS", "ID=5", "LAYER=1", "X=0", "Y=0", "WIDTH=200", "HEIGHT=50", "FONT=Dialog-PLAIN-24", "FOREGROUND1=#FFFFFF",
				"BACKGROUND1=#202020", "OPAQUE=true", "HALIGNEMENT=2", "HTEXTPOSITION=4", "VALIGNEMENT=0", "VTEXTPOSITION=0", "ICON=a.png",
				"TEXT=Info", "border_type=work_in_progress", "border_size=4");
		send("INFOS", "ID=6", "DEFIL=true", "LAYER=0", "X=0", "Y=0", "WIDTH=300", "HEIGHT=40", "FONT=Dialog-BOLD-22", "FOREGROUND1=#FFFF00",
				"FOREGROUND2=#FFFF00", "BACKGROUND1=#000040", "BACKGROUND2=#000000", "OPAQUE=true", "HALIGNEMENT=0", "HTEXTPOSITION=4",
				"VALIGNEMENT=0", "VTEXTPOSITION=0", "TEXT=Short", "ACTIONUUID=act-news");
		InfosPanel p = Frames.await(controller, 1, InfosPanel.class);
		assertEquals(20, p.getIcon().getIconWidth());
		BufferedImage img = Frames.paint(p);
		assertEquals(Color.yellow.darker().getRGB(), img.getRGB(10, 2));
		assertEquals(Color.DARK_GRAY.getRGB(), img.getRGB(30, 2));
		assertEquals(Color.yellow.darker().getRGB(), img.getRGB(50, 2));
		ScrollingInfosPanel t = Frames.await(controller, 1, ScrollingInfosPanel.class);
		BufferedImage still = Frames.paint(t);
		t.scroll();
		assertTrue(same(still, Frames.paint(t)));
		send("INFOS", "ID=6", "DEFIL=true", "TEXT=Maintenance tonight 22:00 - storage array upgrade - expect short outages");
		Frames.await(() -> !same(still, Frames.paint(t)));
		BufferedImage before = Frames.paint(t);
		for (int i = 0; i < 20; i++)
			t.scroll();
		assertFalse(same(before, Frames.paint(t)));
		// once it has left on the left, the text starts again from the right edge
		int steps = 20;
		do {
			t.scroll();
			steps++;
		} while (!same(before, Frames.paint(t)) && steps < 2000);
		assertTrue(steps > 300 && steps < 2000, "steps " + steps);
		click(t);
		assertEquals(List.of("act-news"), sent);
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	@Test
	void droppingALogoShowsItAndSendsTheActionsOfItsImage() throws Exception {
		png("tf1.png", 30, 20, 0xFF00FF00);
		send("DROPTV5", "ID=1", "X=0", "Y=0", "WIDTH=320", "HEIGHT=180", "FOREGROUND1=#FFFFFF",
				"DATA=<tv5><actions><action uuid=\"act-tf1\" image=\"tf1.png\"/><action uuid=\"act-fr2\" image=\"fr2.png\"/>"
						+ "<action uuid=\"act-any\"/></actions></tv5>");
		send("DRAGTV5", "ID=1", "X=0", "Y=0", "WIDTH=120", "HEIGHT=80", "FOREGROUND1=#FFFFFF", "backImage=tf1.png");
		// a zone without actions only shows the logo
		send("DROPTV5", "CONFID=2", "ID=2", "X=0", "Y=0", "WIDTH=320", "HEIGHT=180", "FOREGROUND1=#FFFFFF", "DATA=<tv5/>");
		DropTV5Panel drop = Frames.await(controller, 1, DropTV5Panel.class);
		DragTV5Panel drag = Frames.await(controller, 1, DragTV5Panel.class);
		DropTV5Panel bare = Frames.await(controller, 2, DropTV5Panel.class);
		Clipboard moved = new Clipboard("drag");
		drag.getTransferHandler().exportToClipboard(drag, moved, TransferHandler.MOVE);
		assertFalse(drag.isVisible());
		for (DropTV5Panel zone : List.of(drop, bare)) {
			assertTrue(zone.getTransferHandler().importData(new TransferHandler.TransferSupport(zone, moved.getContents(null))));
			assertEquals(0x00FF00, Frames.paint(zone).getRGB(150, 90) & 0xFFFFFF);
		}
		assertEquals(List.of("act-tf1", "act-any"), sent);
	}
}
