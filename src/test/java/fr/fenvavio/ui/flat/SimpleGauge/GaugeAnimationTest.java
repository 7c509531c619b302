package fr.fenvavio.ui.flat.SimpleGauge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Animated gauges glide to a new value; others show it at once.
 */
class GaugeAnimationTest {

	private static int[] painted(SimpleBarGauge gauge) {
		BufferedImage shot = new BufferedImage(200, 60, BufferedImage.TYPE_INT_ARGB);
		gauge.setSize(200, 60);
		Graphics g = shot.getGraphics();
		gauge.paint(g);
		g.dispose();
		return shot.getRGB(0, 0, 200, 60, null, 0, 200);
	}

	/** what a gauge that is not animated paints for the value */
	private static int[] still(double value) {
		SimpleBarGauge retour = new SimpleBarGauge();
		retour.setValue(value);
		return painted(retour);
	}

	@Test
	void animatedValueGlidesToItsTarget() throws Exception {
		SimpleBarGauge gauge = new SimpleBarGauge();
		gauge.setValue(10);
		assertArrayEquals(still(10), painted(gauge));

		int[] sixty = still(60);
		gauge.setAnimated(true);
		gauge.setValue(60);
		assertFalse(Arrays.equals(sixty, painted(gauge)));
		Thread.sleep(GlidingValue.GLIDE_MS + 200);
		assertArrayEquals(sixty, painted(gauge));
	}
}
