package fr.fenvavio.ui.graphs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * Gauges that pick their own colour from the warning and critical thresholds.
 */
class ThresholdColoursTest {

	@Test
	void higherIsWorseWhenWarnIsBelowCrit() {
		ThermometerComponent t = new ThermometerComponent();
		t._level_warning = 25;
		t._level_critical = 30;
		t.setValueAndColor(22.5);
		assertEquals(Color.green, t.m_cColor);
		t.setValueAndColor(25);
		assertEquals(Color.orange, t.m_cColor);
		t.setValueAndColor(30);
		assertEquals(Color.red, t.m_cColor);
	}

	@Test
	void lowerIsWorseWhenWarnIsAboveCrit() {
		BatteryCapacityPanel b = new BatteryCapacityPanel();
		b.warn = 50;
		b.crit = 20;
		b.setValueAndColor(87);
		assertEquals(Color.green, b.m_cColor);
		b.setValueAndColor(50);
		assertEquals(Color.orange, b.m_cColor);
		b.setValueAndColor(20);
		assertEquals(Color.red, b.m_cColor);
	}

	@Test
	void noThresholdsKeepTheNormalColour() {
		BatteryLoadPanel l = new BatteryLoadPanel();
		l.setValue(75);
		assertEquals(Color.green, l.m_cColor);
	}
}
