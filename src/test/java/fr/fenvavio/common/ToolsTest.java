package fr.fenvavio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ToolsTest {

	@Test
	void md5IsLowerCaseHexOfUtf8Bytes() throws Exception {
		// The stored password and the one sent by openSession are this digest
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.getMd5("abc"));
		// leading zero kept
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Tools.getMd5("a"));
		// UTF-8, not the platform charset
		assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", Tools.getMd5("\u00e9"));
	}

	@Test
	void colorsOfTheServer() {
		assertEquals(new Color(0x12, 0x34, 0x56), Tools.getColor("#123456"));
		assertEquals(new Color(0x12, 0x34, 0x56, 0x80), Tools.getColor("#12345680"));
		assertEquals(0, Tools.getColor("#00000000").getAlpha());
		assertEquals(255, Tools.getColor("#FF0000FF").getAlpha());
		// same inputs as Color.decode, used on the same FOREGROUND1 by the graphs
		assertEquals(new Color(0xABCDEF), Tools.getColor("0xABCDEF"));
		assertEquals(new Color(255), Tools.getColor("255"));
	}

	@Test
	void missingOrBadColorThrows() {
		// NHDSModel relies on a missing styling value stopping the remaining styling steps
		assertThrows(NullPointerException.class, () -> Tools.getColor(null));
		assertThrows(NumberFormatException.class, () -> Tools.getColor("#GG0000"));
		assertThrows(NumberFormatException.class, () -> Tools.getColor("#GG0000FF"));
	}
}
