package fr.fenvavio.ui.widget.vlc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

/**
 * The screen crop of a video region, taken as the same share of the picture (no libvlc needed).
 */
class VlcCropTest {

	@Test
	void cropIsScaledToThePicture() {
		int[] crop = vlcPanel.parseCrop("40:30:0:0");
		assertArrayEquals(new int[] { 40, 30, 0, 0 }, crop);
		assertEquals("32+24+0+0", vlcPanel.cropGeometry(crop, new Dimension(320, 240), new Dimension(400, 300)));
		assertArrayEquals(new int[] { 0, 5, 0, 0 }, vlcPanel.parseCrop("x:5"));
	}
}
