package fr.fenvavio.ui.flat.Clock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The time of a clock's zone (GMT for an unknown zone), and the seconds arc of the gauge clock.
 */
class ClockTest {

	@Test
	void showsTheTimeOfItsZone() {
		Date summer = new Date(1718096400000L); // 2024-06-11 09:00 UTC
		assertEquals("11:00:00", new Clock("Europe/Paris").format("HH:mm:ss", summer));
		assertEquals("09:00", new Clock("Not/AZone").format("HH:mm", summer));
		assertEquals(90, new CircleGaugeClock("UTC").secondsAngle(new Date(1718096415000L)));
	}
}
