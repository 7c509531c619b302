package fr.fenvavio.nhds.controllers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.common.NHDSConfiguration;
import fr.fenvavio.nhds.NHDS;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;

/**
 * Test helper: frames handed to NHDSController's component-frame dispatch as NetworkController hands it each
 * received line, and waits for what they show. The dispatch runs each frame on its own thread, so a test waits
 * for the result of a frame before sending one that depends on it.
 */
public final class Frames {

	private Frames() {
	}

	/** Settings in dir (headless views save their PNGs there), then a headless controller. */
	public static NHDSController controller(Path dir) {
		configure(dir);
		return new NHDSController();
	}

	/** Settings in dir, for a test that builds its own controller. */
	public static void configure(Path dir) {
		NHDS._conf = new NHDSConfiguration(dir.resolve("nhds.xml").toString());
		NHDS._conf._imageOutputPath = dir.toString();
	}

	/** A frame from "KEY=value" pairs, each cut at its first "=" as NetworkController cuts a line's fields. */
	public static HashMap<String, String> frame(String... pairs) {
		HashMap<String, String> retour = new HashMap<String, String>();
		for (String p : pairs)
			retour.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		return retour;
	}

	/** Hands a frame to the dispatch. */
	public static void send(NHDSController controller, String... pairs) throws Exception {
		controller.manageComponentPdu(frame(pairs));
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for a component of that type in the view of confId, and returns it. */
	public static <T> T await(NHDSController controller, int confId, Class<T> type) throws InterruptedException {
		await(() -> controller.getView(confId) != null && find(controller.getView(confId), type) != null);
		return find(controller.getView(confId), type);
	}

	public static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T retour = find((Container) child, type);
				if (retour != null)
					return retour;
			}
		}
		return null;
	}

	/** The component painted at its size, off screen. */
	public static BufferedImage paint(JComponent component) {
		BufferedImage retour = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = retour.createGraphics();
		component.paint(g);
		g.dispose();
		return retour;
	}

	/** Cleans the views, as CLEANCONFIG does, and stops the controller's timer. */
	public static void close(NHDSController controller, int... confIds) {
		for (int confId : confIds)
			controller.cleanView(confId);
		controller.stopAllTimer();
	}
}
