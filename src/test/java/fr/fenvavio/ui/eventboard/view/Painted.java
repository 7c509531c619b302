package fr.fenvavio.ui.eventboard.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Test helper: what a zone paints. A place shows a text when its white pixels, cut to their bounding box, are those
 * of the text drawn alone in that font.
 */
public final class Painted {

	private Painted() {
	}

	/** The zone painted at its size. */
	public static BufferedImage paint(JComponent zone) {
		BufferedImage retour = new BufferedImage(zone.getWidth(), zone.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = retour.createGraphics();
		zone.paint(g);
		g.dispose();
		return retour;
	}

	public static JComponent at(Container layer, int x) {
		for (Component retour : layer.getComponents())
			if (retour.getX() == x)
				return (JComponent) retour;
		return null;
	}

	/** Height of a text line of the zone. */
	public static int row(JComponent zone) {
		return zone.getFontMetrics(zone.getFont()).getHeight() + 2 * ZonePanel.PADDING;
	}

	/** Whether the lines of the zone from y, between x and x + width, show these texts ("" for none). */
	public static boolean shows(JComponent zone, int x, int y, int width, String... texts) {
		BufferedImage image = paint(zone);
		boolean retour = true;
		for (int i = 0; i < texts.length; i++)
			retour &= ink(image, x, y + i * row(zone), width, row(zone)).equals(ink(texts[i], zone.getFont()));
		return retour;
	}

	/** The white pixels of the area, cut to their bounding box. */
	public static String ink(BufferedImage image, int x, int y, int width, int height) {
		int left = x + width, right = 0, top = y + height, bottom = 0;
		for (int j = y; j < y + height; j++)
			for (int i = x; i < x + width; i++)
				if (image.getRGB(i, j) == -1) {
					left = Math.min(left, i);
					right = Math.max(right, i);
					top = Math.min(top, j);
					bottom = Math.max(bottom, j);
				}
		StringBuilder retour = new StringBuilder();
		for (int j = top; j <= bottom; j++, retour.append('\n'))
			for (int i = left; i <= right; i++)
				retour.append(image.getRGB(i, j) == -1 ? '#' : '.');
		return retour.toString();
	}

	/** The white pixels of a text drawn alone in that font. */
	public static String ink(String text, Font font) {
		int size = font.getSize();
		BufferedImage image = new BufferedImage(size * (text.length() + 2), size * 3, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setFont(font);
		g.drawString(text, size, size * 2);
		g.dispose();
		return ink(image, 0, 0, image.getWidth(), image.getHeight());
	}
}
