package fr.fenvavio.ui.flat.SimpleGauge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Animated gauges glide to a new value; others show it at once.
 */
class GaugeAnimationTest {

	@Test
	void animatedValueGlidesToItsTarget() throws Exception {
		SimpleBarGauge gauge = new SimpleBarGauge();
		gauge.setValue(10);
		assertEquals(10, gauge.m_value.shown());

		gauge.setAnimated(true);
		gauge.setValue(60);
		assertTrue(gauge.m_value.shown() < 60);
		Thread.sleep(GlidingValue.GLIDE_MS + 200);
		assertEquals(60, gauge.m_value.shown());
	}
}
