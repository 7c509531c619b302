package fr.fenvavio.nhds.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.ui.TrafficLights;
import fr.fenvavio.ui.Components.DrawComponent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The view objects as NHDSModel builds them from RECT, DETAILS, INFOS, NLA, LINK, DRAW and TV5
 * frames, painted off screen.
 */
class ObjectFramesTest {

	@TempDir
	Path images;

	private final List<String> sent = new CopyOnWriteArrayList<String>();
	private NHDSModel model;

	@BeforeEach
	void setUp() throws Exception {
		global.imagePath = images.toString() + File.separator;
		new File(images.toFile(), "Common").mkdir();
		png("a.png", 20, 20, 0xFFFF0000);
		png("Common/b.png", 40, 40, 0xFF0000FF);
		model = new NHDSModel(new NHDSController() {
			@Override
			public void sendAction(String uuid) {
				sent.add(uuid);
			}
		});
	}

	private void png(String name, int w, int h, int argb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, x < w / 2 ? argb : argb & 0x00FFFFFF);
			}
		}
		ImageIO.write(img, "png", new File(images.toFile(), name));
	}

	/** A frame from "KEY=value" pairs. */
	private static HashMap<String, String> frame(String... pairs) {
		HashMap<String, String> retour = new HashMap<String, String>();
		for (String p : pairs) {
			retour.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}
		return retour;
	}

	private static BufferedImage paint(JComponent c) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		c.paint(g);
		g.dispose();
		return img;
	}

	private static void click(JComponent c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	private static int rgb(String hex) {
		return Color.decode(hex).getRGB() & 0xFFFFFF;
	}

	private static boolean near(int rgb, int expected) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((rgb >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) > 12) {
				return false;
			}
		}
		return true;
	}

	private RectNhdsLabel rect(String... extra) {
		String[] base = { "ID=1", "RECTID=101", "LAYER=2", "X=0", "Y=0", "WIDTH=200", "HEIGHT=80", "FONT=Dialog-BOLD-16", "OPAQUE=true", "HALIGNEMENT=2",
				"HTEXTPOSITION=4", "VALIGNEMENT=1", "VTEXTPOSITION=0", "TEXT=web01", "BACKGROUND1=#00A000", "BACKGROUND2=#004000",
				"FOREGROUND1=#FFFFFF", "FOREGROUND2=#FFFFFF", "HAVEDETAILS=true" };
		HashMap<String, String> f = frame(base);
		f.putAll(frame(extra));
		model.manageRect(f, null);
		return model.rect.get(Integer.decode(f.get("ID")));
	}

	@Test
	void rectShowsGradientIconAndCornerIcon() throws Exception {
		RectNhdsLabel r = rect("ICON=a.png_b.png");
		BufferedImage img = paint(r);
		assertEquals(20, r.getIcon().getIconWidth());
		assertTrue(near(img.getRGB(150, 1), rgb("#00A000")), "gradient top");
		assertTrue(near(img.getRGB(150, 78), rgb("#004000")), "gradient bottom");
		// the main icon at the top left, the corner icon at the bottom right
		assertEquals(0xFF0000, img.getRGB(2, 2) & 0xFFFFFF);
		assertEquals(0x0000FF, img.getRGB(200 - 35, 80 - 5) & 0xFFFFFF);
	}

	@Test
	void rectIconChoiceAndRecolour() throws Exception {
		RectNhdsLabel r = rect("ICON=a.png");
		assertEquals(0xFF0000, paint(r).getRGB(2, 2) & 0xFFFFFF);
		assertFalse(near(paint(r).getRGB(200 - 35, 80 - 5), 0x0000FF), "no corner icon");
		// recolouring keeps the transparent half transparent
		rect("ICON=a.png", "ColorChangeDest=#FFFFFF");
		BufferedImage img = paint(r);
		assertEquals(0xFFFFFF, img.getRGB(2, 2) & 0xFFFFFF);
		assertTrue(near(img.getRGB(15, 2), rgb("#00A000")));
		// backImage and quarterImage win over ICON; an empty one means none
		rect("ICON=b.png", "backImage=", "quarterImage=Common/b.png");
		assertNull(r.getIcon());
		assertEquals(0x0000FF, paint(r).getRGB(200 - 35, 80 - 5) & 0xFFFFFF);
		rect("ICON=null");
		assertNull(r.getIcon());
		rect("ICON=missing.png");
		assertNull(r.getIcon());
	}

	@Test
	void rectClickSendsItsActionOrTheOnlyOneOfItsList() throws Exception {
		RectNhdsLabel r = rect("ACTIONUUID=act-web01");
		click(r);
		rect("ACTION=<actions><action uuid=\"act-1\" name=\"Restart\"/></actions>");
		click(r);
		assertEquals(List.of("act-web01", "act-1"), sent);
	}

	@Test
	void detailsArePagedIntoTheSlots() throws Exception {
		model.intervalDetails = 1;
		for (int i = 1; i <= 3; i++) {
			rect("ID=" + i, "RECTID=" + i);
			HashMap<String, String> details = frame("RECTID=" + i, "DETAILSINFO=rect" + i, "SLA_REACTIONTEXT=Reaction due", "SLA_REACTIONPROGRESS=40",
					"SLA_EXECUTIONPROGRESS=10");
			if (i == 1) {
				details.putAll(frame("SLA_EXECUTIONTEXT=Fix due", "SLA_EXECUTIONDATE=14:00", "DETAILSTOTALTIME=00:25:00"));
			}
			model.manageDetails(details);
		}
		model.manageDetail(frame("ID=0", "X=0", "Y=0", "WIDTH=100", "HEIGHT=20", "FONT=Dialog-PLAIN-12", "HALIGNEMENT=0", "HTEXTPOSITION=0",
				"VALIGNEMENT=0", "VTEXTPOSITION=0"), true);
		DetailsNhdsLabel s0 = (DetailsNhdsLabel) model.manageDetail(frame("ID=1", "X=0", "Y=0", "WIDTH=300", "HEIGHT=100"), true);
		DetailsNhdsLabel s1 = (DetailsNhdsLabel) model.manageDetail(frame("ID=2", "X=0", "Y=100", "WIDTH=300", "HEIGHT=100"), true);
		Thread thread = model.detailsManager;
		waitFor(() -> "1/2".equals(model.detailPage.getText()));
		assertEquals("<html>rect1<br/>Reaction due (40%)<br/>Fix due 14:00 (10%)<br/>00:25:00</html>", s0.getText());
		assertTrue(s1.getText().startsWith("<html>rect2") && s1.isVisible());
		waitFor(() -> "2/2".equals(model.detailPage.getText()));
		assertTrue(s0.getText().startsWith("<html>rect3"));
		assertFalse(s1.isVisible());
		model.stopDetailsManager();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 4000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> {
			});
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void trafficLightLampsFollowStateAndOrientation() throws Exception {
		TrafficLights tl = (TrafficLights) model.manageNla(frame("ID=7", "STATE=2", "TEXT=", "FONT=Dialog-BOLD-12", "X=0", "Y=0", "WIDTH=90",
				"HEIGHT=20", "ACTIONUUID=act-db"));
		assertEquals(new java.awt.Rectangle(0, 0, 60, 20), tl.getBounds());
		// horizontal, left to right: red, orange, green; RED lit
		BufferedImage img = paint(tl);
		assertEquals(0xE02020, img.getRGB(10, 10) & 0xFFFFFF);
		assertNotEquals(0x20D020, img.getRGB(50, 10) & 0xFFFFFF);
		model.manageNla(frame("ID=7", "STATE=0", "TEXT="));
		assertEquals(0x20D020, paint(tl).getRGB(50, 10) & 0xFFFFFF);
		model.manageNla(frame("ID=7", "STATE=4", "TEXT="));
		img = paint(tl);
		assertEquals(0xE02020, img.getRGB(10, 10) & 0xFFFFFF);
		assertEquals(0x20D020, img.getRGB(50, 10) & 0xFFFFFF);
		model.manageNla(frame("ID=7", "STATE=3", "TEXT="));
		assertEquals(Color.GRAY.getRGB(), paint(tl).getRGB(10, 10));
		click(tl);
		assertEquals(List.of("act-db"), sent);
		TrafficLights v = (TrafficLights) model.manageNla(frame("ID=8", "TEXT=", "FONT=Dialog-BOLD-12", "X=0", "Y=0", "WIDTH=20", "HEIGHT=90"));
		assertEquals(TrafficLights.Mode.OFF, v.getState());
		assertEquals(60, v.getHeight());
		model.manageNla(frame("ID=8", "STATE=1", "TEXT="));
		assertEquals(0xFFA000, paint(v).getRGB(10, 30) & 0xFFFFFF);
	}

	@Test
	void linkArrowsFollowTheirHalvesAndTheScale() throws Exception {
		model.getLinkPanel().setSize(600, 200);
		model.manageLink(frame("ID=3", "X=100", "Y=100", "InTextPosition=50", "OutTextPosition=50", "X2=300", "Y2=100", "X3=500", "Y3=100", "InStrokeSize=6", "OutStrokeSize=6",
				"InArrowColor=#FFA500", "OutArrowColor=#00C000", "InDashed=false", "OutDashed=true"));
		BufferedImage img = paint(model.getLinkPanel());
		// the Out half from (X, Y), dashed 12 on, 6 off; the In half from (X3, Y3), solid
		assertEquals(0x00C000, img.getRGB(105, 100) & 0xFFFFFF);
		assertEquals(0, img.getRGB(115, 100) & 0xFFFFFF);
		assertEquals(0xFFA500, img.getRGB(400, 100) & 0xFFFFFF);
		assertEquals(0, img.getRGB(300, 90) & 0xFFFFFF);
		assertEquals(0xFFA500, img.getRGB(315, 106) & 0xFFFFFF, "head, 1.5 widths each side");
		model.getLinkPanel().setScale(0.5, 0.5);
		img = paint(model.getLinkPanel());
		assertEquals(0xFFA500, img.getRGB(200, 50) & 0xFFFFFF);
		assertEquals(0, img.getRGB(400, 100) & 0xFFFFFF);
	}

	private static final String DRAWING = "DATA=<draw><path><elements fill=\"false\" stroke=\"true\"><moveTo x=\"10\" y=\"10\"/>"
			+ "<quadCurveTo x=\"190\" y=\"10\" controlPointX=\"100\" controlPointY=\"190\"/></elements>"
			+ "<elements fill=\"false\" stroke=\"true\"><moveTo x=\"10\" y=\"150\"/>"
			+ "<curveTo x=\"190\" y=\"150\" controlPoint1X=\"70\" controlPoint1Y=\"150\" controlPoint2X=\"130\" controlPoint2Y=\"150\"/></elements>"
			+ "<elements fill=\"true\" stroke=\"false\"><moveTo x=\"0\" y=\"180\"/><lineTo x=\"40\" y=\"180\"/><lineTo x=\"40\" y=\"199\"/>"
			+ "<closePath/></elements></path></draw>";

	@Test
	void drawingCurvesEndAtTheirPointAndKeepDashAndScale() throws Exception {
		DrawComponent d = model.manageDraw(frame("ID=9", "X=0", "Y=0", "WIDTH=200", "HEIGHT=200", "fillColor=#3060C0", "strokeColor=#FF0000",
				"lineWidth=4", "lineDashPattern=0", DRAWING));
		BufferedImage img = paint(d);
		// the quadratic curve's middle, then the cubic one (a straight line) up to its end point
		assertEquals(0xFF0000, img.getRGB(100, 99) & 0xFFFFFF);
		assertEquals(0xFF0000, img.getRGB(25, 150) & 0xFFFFFF);
		assertEquals(0xFF0000, img.getRGB(185, 150) & 0xFFFFFF);
		assertEquals(0x3060C0, img.getRGB(35, 185) & 0xFFFFFF);
		model.manageDraw(frame("ID=9", "fillColor=#3060C0", "strokeColor=#FF0000", "lineWidth=4", "lineDashPattern=10-10"));
		img = paint(d);
		assertEquals(0xFF0000, img.getRGB(15, 150) & 0xFFFFFF);
		assertEquals(0, img.getRGB(25, 150) & 0xFFFFFF);
		d.setScale(0.5, 0.5);
		img = paint(d);
		assertEquals(0xFF0000, img.getRGB(7, 75) & 0xFFFFFF);
		assertEquals(0, img.getRGB(15, 150) & 0xFFFFFF);
	}

	@Test
	void tickerScrollsOnlyATextWiderThanItself() throws Exception {
		ScrollingInfosPanel t = (ScrollingInfosPanel) model.manageInfos(frame("ID=6", "DEFIL=true", "LAYER=0", "X=0", "Y=0", "WIDTH=300", "HEIGHT=40",
				"FONT=Dialog-BOLD-22", "FOREGROUND1=#FFFF00", "FOREGROUND2=#FFFF00", "BACKGROUND1=#000040", "BACKGROUND2=#000000", "OPAQUE=true",
				"HALIGNEMENT=0", "HTEXTPOSITION=4", "VALIGNEMENT=0", "VTEXTPOSITION=0", "ICON=null", "TEXT=Short", "ACTIONUUID=act-news"));
		BufferedImage before = paint(t);
		t.scroll();
		assertTrue(same(before, paint(t)));
		model.manageInfos(frame("ID=6", "DEFIL=true", "TEXT=Maintenance tonight 22:00 - storage array upgrade - expect short outages"));
		before = paint(t);
		for (int i = 0; i < 20; i++) {
			t.scroll();
		}
		assertFalse(same(before, paint(t)));
		// once it has left on the left, the text starts again from the right edge
		int steps = 20;
		do {
			t.scroll();
			steps++;
		} while (!same(before, paint(t)) && steps < 2000);
		assertTrue(steps > 300 && steps < 2000, "steps " + steps);
		click(t);
		assertEquals(List.of("act-news"), sent);
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	void infoBorderIsHazardTape() throws Exception {
		InfosPanel p = (InfosPanel) model.manageInfos(frame("ID=5", "LAYER=1", "X=0", "Y=0", "WIDTH=200", "HEIGHT=50", "FONT=Dialog-PLAIN-24",
				"FOREGROUND1=#FFFFFF", "BACKGROUND1=#202020", "OPAQUE=true", "HALIGNEMENT=2", "HTEXTPOSITION=4", "VALIGNEMENT=0", "VTEXTPOSITION=0",
				"ICON=a.png", "TEXT=Info", "border_type=work_in_progress", "border_size=4"));
		assertEquals(1, p.getLayer());
		assertEquals(20, p.getIcon().getIconWidth());
		BufferedImage img = paint(p);
		assertEquals(Color.yellow.darker().getRGB(), img.getRGB(10, 2));
		assertEquals(Color.DARK_GRAY.getRGB(), img.getRGB(30, 2));
		assertEquals(Color.yellow.darker().getRGB(), img.getRGB(50, 2));
	}

	@Test
	void droppingALogoSendsItsActionsAndResetPutsItBack() throws Exception {
		png("tf1.png", 30, 20, 0xFF00FF00);
		DropTV5Panel drop = (DropTV5Panel) model.manageDropTV5(frame("ID=1", "X=0", "Y=0", "WIDTH=320", "HEIGHT=180", "FONT=Dialog-PLAIN-14",
				"FOREGROUND1=#FFFFFF", "DATA=<tv5><actions><action uuid=\"act-tf1\" image=\"tf1.png\"/><action uuid=\"act-fr2\" image=\"fr2.png\"/>"
						+ "<action uuid=\"act-any\"/></actions></tv5>"));
		DragTV5Panel drag = (DragTV5Panel) model.manageDragTV5(frame("ID=1", "X=0", "Y=0", "WIDTH=120", "HEIGHT=80", "FONT=Dialog-PLAIN-14",
				"FOREGROUND1=#FFFFFF", "backImage=tf1.png"));
		Clipboard moved = new Clipboard("drag");
		drag.getTransferHandler().exportToClipboard(drag, moved, TransferHandler.MOVE);
		assertFalse(drag.isVisible());
		assertTrue(drop.getTransferHandler().importData(new TransferHandler.TransferSupport(drop, moved.getContents(null))));
		assertEquals(drag.getIcon(), drop.getIcon());
		assertEquals(List.of("act-tf1", "act-any"), sent);
		model.resetTV5();
		assertTrue(drag.isVisible());
		assertNull(drop.getIcon());
		// a zone without actions only shows the logo
		DropTV5Panel bare = (DropTV5Panel) model.manageDropTV5(frame("ID=2", "X=0", "Y=0", "WIDTH=320", "HEIGHT=180", "FONT=Dialog-PLAIN-14",
				"FOREGROUND1=#FFFFFF", "DATA=<tv5/>"));
		drag.getTransferHandler().exportToClipboard(drag, moved, TransferHandler.MOVE);
		assertTrue(bare.getTransferHandler().importData(new TransferHandler.TransferSupport(bare, moved.getContents(null))));
		assertEquals(drag.getIcon(), bare.getIcon());
		assertEquals(2, sent.size());
	}
}
