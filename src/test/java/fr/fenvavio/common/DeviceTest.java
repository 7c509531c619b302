package fr.fenvavio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.fenvavio.com.protocols.NDSv3Protocol;

class DeviceTest {

	@Test
	void systemPerformancesAndLibraryPathReset() throws Exception {
		assertNotNull(Device.getSystemPerfInfo("perf").getAttributeValue("availableProcessors"));
		// nothing to reset on this Java, and no exception on the start path
		Device.resetJavaLibraryPath();
		OperatingSystem.resetJavaLibraryPath();
	}

	@Test
	void bleScanKeepsEachDeviceAndItsName(@TempDir Path dir) throws Exception {
		Path scanner = dir.resolve("scanner");
		Files.writeString(scanner, "#!/bin/sh\n"
				+ "echo 'uuid=\"A1\";state=\"1\";name=\"beacon\";rssi=\"-40\"'\n"
				+ "echo 'uuid=\"B2\";state=\"0\";name=\"tag\";rssi=\"-70\"'\n"
				+ "echo 'uuid=\"A1\";state=\"1\";name=\"\";rssi=\"-42\"'\n");
		scanner.toFile().setExecutable(true);
		List<BleDeviceModel> devices = OperatingSystem.getAvailableBLEDevices(scanner.toString(), 1);
		assertEquals(2, devices.size());
		BleDeviceModel a1 = devices.stream().filter(d -> d.getUuid().equals("A1")).findFirst().get();
		assertEquals("beacon", a1.getName());
		assertEquals(2, a1.getAdvertisments());
		assertEquals(-42, a1.getRssi());
	}

	@Test
	void fileListingIsRecursiveAndSorted(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("b"));
		Files.writeString(dir.resolve("b/c.txt"), "c");
		FileUtils.writeFileStringContent(dir.resolve("a.txt").toString(), "é");
		assertEquals("é", FileUtils.getFileStringContent(Files.newInputStream(dir.resolve("a.txt"))));
		List<File> files = FileUtils.getFileListing(dir.toFile());
		assertEquals(List.of(dir.resolve("a.txt").toFile(), dir.resolve("b").toFile(), dir.resolve("b/c.txt").toFile()), files);
		org.junit.jupiter.api.Assertions.assertThrows(java.io.FileNotFoundException.class,
				() -> FileUtils.getFileListing(dir.resolve("none").toFile()));
	}

	@Test
	void imageListSkipsIgnoredFiles(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.png"), "a");
		Files.writeString(dir.resolve("Thumbs"), "t");
		String pdu = NDSv3Protocol.makePduImagesList(dir.toString());
		assertTrue(pdu.contains(">a.png</file>"));
		assertFalse(pdu.contains("Thumbs"));
	}

	@Test
	void commandWithLongOutputReturnsItsCode() {
		// more output than a pipe holds
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> OperatingSystem.execCommandReturnCode("seq 1 200000")));
	}

	@Test
	void bleDeviceWithoutNameToXml() {
		BleDeviceModel device = new BleDeviceModel();
		device.setUuid("C3");
		device.setFirstSeen(new Date());
		device.setLastSeen(new Date());
		assertEquals("", device.toXML("ble").getAttributeValue("Name"));
	}
}
