package fr.fenvavio.ui.stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.stack.view.DottedLine;
import fr.fenvavio.ui.stack.view.ElementPanel;
import fr.fenvavio.ui.stack.view.RemanentElementPanel;
import fr.fenvavio.ui.stack.view.StackPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * STACK and STACKDATA frames through NHDSController's dispatch: the stacks it places, the elements it lays out
 * in them, and the afterimage, dotted line, slide and progress bar it runs when an element moves.
 */
class StackZoneTest {

	@TempDir
	Path m_dir;
	private NHDSController m_controller;

	@BeforeEach
	void start() {
		m_controller = Frames.controller(m_dir);
	}

	@AfterEach
	void stop() {
		Frames.close(m_controller, 1);
	}

	/** a STACK frame, then waits for the stack in the view */
	private StackPanel stack(String id, int x, int maxElements) throws Exception {
		Frames.send(m_controller, "CONFID=1", "TYPE=STACK", "ID=" + id, "TEXT=" + id, "FONT=Dialog-BOLD-20", "ZONE_NB_RECT=" + maxElements,
				"X=" + x, "Y=20", "WIDTH=300", "HEIGHT=600");
		Map<String, StackPanel> stacks = m_controller.getView(1).getModel().getStackPanelsMap();
		Frames.await(() -> stacks.get(id) != null && stacks.get(id).getParent() != null);
		return stacks.get(id);
	}

	private void stackData(String elements) throws Exception {
		Frames.send(m_controller, "CONFID=1", "TYPE=STACKDATA", "DATA=<elements>" + elements + "</elements>");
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

	private static Point centre(Component component, Component line) {
		return SwingUtilities.convertPoint(component, component.getWidth() / 2, component.getHeight() / 2, line);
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
	void movedElementLeavesALinkedAfterimageSlidesWithItsProgressAndLeavesWithBoth() throws Exception {
		StackPanel s1 = stack("s1", 20, 5);
		StackPanel s2 = stack("s2", 400, 5);
		assertEquals(new Rectangle(20, 20, 300, 600), s1.getBounds());
		stackData(element("e1", "s1", 1000, 40));
		Frames.await(() -> s1.getElementByModelId("e1") != null && s1.getElementByModelId("e1").getParent() == s1);
		ElementPanel shown = s1.getElementByModelId("e1");
		// inside the 2 pixel border
		int inner = shown.getWidth() - 4;
		assertEquals(inner * 40 / 100, paintedBar(shown));

		stackData(update("e1", "s2", "s1", 75));
		Frames.await(() -> s2.getElementByModelId("e1") != null && s1.getRemanentElementByModelId("e1") != null);
		ElementPanel moved = s2.getElementByModelId("e1");
		RemanentElementPanel remanent = s1.getRemanentElementByModelId("e1");
		// the frame ends, after the slide and the progress steps, by setting the line's ends on the two centres
		Frames.await(() -> remanent.getDottedLine() != null && !moved.getElementModel().isMoving()
				&& centre(remanent, remanent.getDottedLine()).equals(remanent.getDottedLine().getStartPoint())
				&& centre(moved, remanent.getDottedLine()).equals(remanent.getDottedLine().getEndPoint()));
		DottedLine line = remanent.getDottedLine();
		assertSame(line, moved.getDottedLine());
		assertSame(s1.getParent(), line.getParent());
		assertSame(s2, moved.getParent());
		assertEquals(shown.getBounds(), moved.getBounds());
		assertEquals(inner * 75 / 100, paintedBar(moved));

		stackData(update("e1", "", "", 75));
		Frames.await(() -> s1.getElementComponentsMap().isEmpty() && s2.getElementComponentsMap().isEmpty());
		assertEquals(0, s1.getComponentCount() + s2.getComponentCount());
		assertNull(line.getParent());
	}

	@Test
	void slotsFollowBroadcastDatesUpToTheCapAndPanelsAreKeptPerId() throws Exception {
		StackPanel s1 = stack("s1", 20, 2);
		stackData(element("a", "s1", 3000, 0) + element("b", "s1", 1000, 0) + element("c", "s1", 2000, 0));
		Map<String, Component> panels = s1.getElementComponentsMap();
		Frames.await(() -> panels.size() == 3 && s1.getComponentCount() == 2 && panels.get("b").getY() < panels.get("c").getY());
		Component b = panels.get("b");
		Component c = panels.get("c");
		assertNull(panels.get("a").getParent());
		assertTrue(c.getY() + c.getHeight() <= s1.getHeight());

		stackData(element("b", "s1", 1000, 0) + element("c", "s1", 2000, 0));
		Frames.await(() -> !panels.containsKey("a"));
		assertSame(b, panels.get("b"));
		assertSame(c, panels.get("c"));
	}
}
