package fr.fenvavio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.jdom2.JDOMException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NHDSConfigurationTest {

	/**
	 * What NHDS.main does: a missing nhds.xml is written with the defaults, arguments are saved,
	 * and the next start reads them back; the settings dialog then saves through save().
	 */
	@Test
	void startWritesDefaultsThenSettingsRoundTrip(@TempDir Path dir) throws Exception {
		String file = dir.resolve("nhds.xml").toString();
		NHDSConfiguration conf = new NHDSConfiguration(file);
		assertThrows(FileNotFoundException.class, conf::load);
		conf.save(new FileOutputStream(file));

		NHDSConfiguration defaults = new NHDSConfiguration(file);
		defaults.load();
		assertEquals("", defaults._server_ip);
		assertEquals(443, Integer.decode(defaults._server_port));
		assertTrue(defaults.isSplashEnabled());
		assertFalse(defaults.isAlwaysOnTop());
		assertFalse(defaults.isSerialDisplayControlEnable());
		assertTrue(defaults.isEnableDisplay(0));
		assertFalse(defaults.checkPrimary());

		defaults._server_ip = "127.0.0.1";
		defaults._server_port = "4443";
		defaults._secondary_ip = "localhost";
		defaults._secondary_port = "4444";
		defaults._username = "admin";
		defaults._password = Tools.getMd5("secret");
		defaults._splashEnabled = false;
		defaults._alwaysOnTop = true;
		defaults._keepAlive = true;
		defaults._hideMacMenuBar = true;
		defaults._hideMacNotifications = true;
		defaults._autostartViewSwitching = true;
		defaults._shareWiFiList = true;
		defaults._imageOutputPath = "/tmp/shots";
		defaults.setResetMouseEnable(true);
		defaults.setSerialDisplayControlEnable(true);
		HashMap<Integer, Boolean> displays = new HashMap<Integer, Boolean>();
		displays.put(0, true);
		displays.put(1, false);
		displays.put(2, true);
		defaults.setEnableDisplay(displays);
		defaults.save();

		NHDSConfiguration read = new NHDSConfiguration(file);
		read.load();
		assertEquals("127.0.0.1", read._server_ip);
		assertEquals("4443", read._server_port);
		assertEquals("localhost", read._secondary_ip);
		assertEquals("4444", read._secondary_port);
		assertEquals("admin", read._username);
		assertEquals(Tools.getMd5("secret"), read._password);
		assertFalse(read._splashEnabled);
		assertTrue(read._alwaysOnTop && read._keepAlive && read._hideMacMenuBar && read._hideMacNotifications
				&& read._autostartViewSwitching && read._shareWiFiList);
		assertEquals("/tmp/shots", read._imageOutputPath);
		assertTrue(read.isResetMouseEnable());
		assertTrue(read.isSerialDisplayControlEnable());
		assertEquals(displays, read.getEnableDisplay());
		assertTrue(read.checkPrimary());
		assertTrue(read.checkSecondary());
	}

	@Test
	void missingElementsKeepDefaultsAndCorruptFileThrows(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("nhds.xml");
		Files.write(file, "<nhds><server_ip>10.0.0.1</server_ip><resetMousePosition x=\"5\" y=\"7\"/></nhds>".getBytes(StandardCharsets.UTF_8));
		NHDSConfiguration conf = new NHDSConfiguration(file.toString());
		conf.load();
		assertEquals("10.0.0.1", conf._server_ip);
		assertEquals("443", conf._server_port);
		assertTrue(conf._splashEnabled);
		assertEquals(new Point(5, 7), conf.getResetMousePosition());

		// main shows "Configuration corrompue" on a JDOMException
		Files.write(file, "<nhds>".getBytes(StandardCharsets.UTF_8));
		assertThrows(JDOMException.class, new NHDSConfiguration(file.toString())::load);
		Files.write(file, new byte[0]);
		assertThrows(JDOMException.class, new NHDSConfiguration(file.toString())::load);
	}

	@Test
	void displaysAreEnabledUnlessExplicitlyDisabled() {
		NHDSConfiguration conf = new NHDSConfiguration("unused.xml");
		HashMap<Integer, Boolean> displays = new HashMap<Integer, Boolean>();
		displays.put(0, true);
		displays.put(1, false);
		displays.put(3, true);
		conf.setEnableDisplay(displays);
		assertTrue(conf.isEnableDisplay(0));
		assertFalse(conf.isEnableDisplay(1));
		assertTrue(conf.isEnableDisplay(2));
		assertEquals(2, conf.getNumberOfEnableDisplay());

		// the display panel edits its own map: Cancel must leave the configuration untouched
		conf.getEnableDisplay().put(0, false);
		displays.put(3, false);
		assertTrue(conf.isEnableDisplay(0));
		assertTrue(conf.isEnableDisplay(3));
	}

	@Test
	void serverChecksAreSyntaxOnly() {
		NHDSConfiguration conf = new NHDSConfiguration("unused.xml");
		conf._server_ip = "nds.example";
		conf._server_port = "0x115B";
		assertTrue(conf.checkPrimary());
		conf._server_port = "0";
		assertFalse(conf.checkPrimary());
		conf._server_port = "abc";
		assertFalse(conf.checkPrimary());
		conf._server_port = "443";
		conf._server_ip = "";
		assertFalse(conf.checkPrimary());
		// an empty secondary must fail before serverDecision decodes its port
		assertFalse(conf.checkSecondary());
		conf._secondary_ip = "nds2.example";
		assertFalse(conf.checkSecondary());
	}
}
