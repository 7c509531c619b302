package fr.fenvavio.ui.stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.ui.stack.controller.MoveElementAnimation;
import fr.fenvavio.ui.stack.controller.UpdateProgressValueOfElementAnimation;
import fr.fenvavio.ui.stack.view.DottedLine;
import fr.fenvavio.ui.stack.view.ElementPanel;
import fr.fenvavio.ui.stack.view.RemanentElementPanel;
import fr.fenvavio.ui.stack.view.StackPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * STACK and STACKDATA frames as NHDSModel applies them, with the stack panels, dotted lines and
 * animations the controller and view run on them.
 */
class StackZoneTest {

	private final NHDSModel model = new NHDSModel(null);
	/** the view, holding a layer that holds the stacks */
	private final JPanel view = new JPanel(null);
	private final JPanel layer = new JPanel(null);

	StackZoneTest() throws Exception {
		view.setBounds(0, 0, 1000, 700);
		layer.setBounds(0, 0, 1000, 700);
		view.add(layer);
	}

	private StackPanel stack(String id, int x, int maxElements) {
		HashMap<String, String> trame = new HashMap<String, String>();
		trame.put("ID", id);
		trame.put("TEXT", id);
		trame.put("FONT", "Dialog-BOLD-20");
		trame.put("ZONE_NB_RECT", String.valueOf(maxElements));
		trame.put("X", String.valueOf(x));
		trame.put("Y", "20");
		trame.put("WIDTH", "300");
		trame.put("HEIGHT", "600");
		StackPanel retour = (StackPanel) model.manageStackPanel(trame);
		layer.add(retour);
		return retour;
	}

	private static String element(String id, String parent, long broadcast, int progress) {
		return "<element id=\"" + id + "\"><parentStacks><parentStackId>" + parent + "</parentStackId></parentStacks>"
				+ "<prevParentStacks><prevParentStackId>" + parent + "</prevParentStackId></prevParentStacks>"
				+ "<text fontName=\"Dialog\" size=\"16\" weight=\"bold\" style=\"normal\" color=\"FFFFFF\">" + id + "</text>"
				+ "<broadcastDate>" + broadcast + "</broadcastDate><requestDate>0</requestDate><backColor>303030</backColor>"
				+ "<border color=\"808080\" thickness=\"2\"/><progress color=\"00C000\" percentage=\"" + progress + "\"/>"
				+ "<isBlinking>false</isBlinking></element>";
	}

	private static String update(String id, String parent, String prev, int progress) {
		return "<element id=\"" + id + "\"><parentStacks><parentStackId>" + parent + "</parentStackId></parentStacks>"
				+ "<prevParentStacks><prevParentStackId>" + prev + "</prevParentStackId></prevParentStacks>"
				+ "<progress percentage=\"" + progress + "\"/></element>";
	}

	/** a STACKDATA frame, then the refresh the controller runs on every stack */
	private void stackData(String elements) {
		HashMap<String, String> trame = new HashMap<String, String>();
		trame.put("DATA", "<elements>" + elements + "</elements>");
		model.manageStackElement(trame);
		model.getStackPanelsMap().values().forEach(StackPanel::refreshStack);
	}

	/** the controller's linking of an afterimage to its element */
	private static DottedLine link(RemanentElementPanel remanent, ElementPanel elementPanel) {
		DottedLine retour = new DottedLine(0, 0, 0, 0);
		retour.setBounds(0, 0, 1000, 700);
		remanent.setDottedLine(retour);
		elementPanel.setDottedLine(retour);
		remanent.getParent().getParent().add(retour);
		return retour;
	}

	@Test
	void movedElementLeavesALinkedAfterimageAndSlidesIntoItsNewStack() {
		StackPanel s1 = stack("s1", 20, 5);
		StackPanel s2 = stack("s2", 400, 5);
		assertEquals(new Rectangle(20, 20, 300, 600), s1.getBounds());
		stackData(element("e1", "s1", 1000, 40));
		assertTrue(s1.getElementComponentsMap().get("e1") instanceof ElementPanel);
		assertTrue(s2.getElementComponentsMap().isEmpty());

		stackData(update("e1", "s2", "s1", 75));
		RemanentElementPanel remanent = s1.getRemanentElementByModelId("e1");
		ElementPanel moved = s2.getElementByModelId("e1");
		assertNotNull(remanent);
		assertNotNull(moved);
		assertNull(s1.getElementByModelId("e1"));
		assertTrue(moved.getElementModel().isMoving());

		DottedLine line = link(remanent, moved);
		s1.updateDottedLinePoints();
		s2.updateDottedLinePoints();
		assertEquals(SwingUtilities.convertPoint(remanent, remanent.getWidth() / 2, remanent.getHeight() / 2, layer), line.getStartPoint());
		assertEquals(SwingUtilities.convertPoint(moved, moved.getWidth() / 2, moved.getHeight() / 2, layer), line.getEndPoint());

		Rectangle slot = moved.getBounds();
		new MoveElementAnimation(moved, s1, s2, view).run();
		assertFalse(moved.getElementModel().isMoving());
		assertSame(s2, moved.getParent());
		assertEquals(slot, moved.getBounds());
	}

	/** the length of the progress bar (00C000) the panel paints, along its bottom row inside the border */
	private static int paintedBar(ElementPanel panel) {
		BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		panel.paint(g);
		g.dispose();
		int retour = 0;
		for (int x = 0; x < shot.getWidth(); x++) {
			if ((shot.getRGB(x, shot.getHeight() - 3) & 0xFFFFFF) == 0x00C000) {
				retour++;
			}
		}
		return retour;
	}

	@Test
	void progressBarStepsFromTheShownValueToTheReceivedOne() {
		StackPanel s1 = stack("s1", 20, 5);
		stackData(element("e1", "s1", 1000, 40));
		stackData(update("e1", "s1", "s1", 75));
		ElementPanel panel = s1.getElementByModelId("e1");
		// inside the 2 pixel border
		int inner = panel.getWidth() - 4;
		assertEquals(inner * 40 / 100, paintedBar(panel));
		new UpdateProgressValueOfElementAnimation(panel).run();
		assertEquals(inner * 75 / 100, paintedBar(panel));
		assertEquals(75, panel.getElementModel().getPrevProgressValue());
	}

	@Test
	void slotsFollowBroadcastDatesUpToTheCapAndPanelsAreKeptPerId() {
		StackPanel s1 = stack("s1", 20, 2);
		stackData(element("a", "s1", 3000, 0) + element("b", "s1", 1000, 0) + element("c", "s1", 2000, 0));
		Component b = s1.getElementComponentsMap().get("b");
		Component c = s1.getElementComponentsMap().get("c");
		assertEquals(3, s1.getElementComponentsMap().size());
		assertEquals(2, s1.getComponentCount());
		assertNull(s1.getElementComponentsMap().get("a").getParent());
		assertTrue(b.getY() < c.getY());
		assertTrue(c.getY() + c.getHeight() <= s1.getHeight());

		stackData(element("b", "s1", 1000, 0) + element("c", "s1", 2000, 0));
		assertSame(b, s1.getElementComponentsMap().get("b"));
		assertFalse(s1.getElementComponentsMap().containsKey("a"));
	}

	@Test
	void removedElementTakesItsAfterimageAndLineAway() {
		StackPanel s1 = stack("s1", 20, 5);
		StackPanel s2 = stack("s2", 400, 5);
		stackData(element("e1", "s1", 1000, 40));
		stackData(update("e1", "s2", "s1", 40));
		DottedLine line = link(s1.getRemanentElementByModelId("e1"), s2.getElementByModelId("e1"));

		stackData(update("e1", "", "", 40));
		assertFalse(model.getStackElementMap().containsKey("e1"));
		assertTrue(s1.getElementComponentsMap().isEmpty());
		assertTrue(s2.getElementComponentsMap().isEmpty());
		assertEquals(0, s1.getComponentCount() + s2.getComponentCount());
		assertNull(line.getParent());
	}

	@Test
	void moveWithAMissingStackStillEndsTheMove() {
		StackPanel s2 = stack("s2", 400, 5);
		stack("s1", 20, 5);
		stackData(element("e1", "s1", 1000, 40));
		stackData(update("e1", "s2", "s1", 40));
		ElementPanel moved = s2.getElementByModelId("e1");
		new MoveElementAnimation(moved, null, s2, view).run();
		assertFalse(moved.getElementModel().isMoving());
		assertSame(s2, moved.getParent());
	}
}
