package fr.fenvavio.nhds.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Against the stand-in TV of stubs/tv (a pseudo-terminal, needs python3).
 */
class SerialDisplayControlTest {

	private static final Path TV = Paths.get("stubs", "tv", "tv.py");

	private Process m_tv;

	@AfterEach
	void stopTv() {
		if (m_tv != null) {
			m_tv.destroy();
		}
	}

	/** Starts a python program on a pseudo-terminal linked at link; returns its output reader. */
	private BufferedReader start(List<String> command, Path link) throws Exception {
		assumeTrue(new File("/usr/bin/python3").canExecute() && Files.exists(TV), "python3 and stubs/tv/tv.py needed");
		m_tv = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(m_tv.getInputStream(), StandardCharsets.US_ASCII));
		for (int i = 0; i < 100 && !Files.exists(link); i++) {
			Thread.sleep(50);
		}
		assertTrue(Files.exists(link), "pseudo-terminal not linked");
		return out;
	}

	@Test
	void detectsTheTvAndAppliesOnlyTheGivenValues(@TempDir Path dir) throws Exception {
		Path link = dir.resolve("cu.usbserial-TV");
		List<String> command = new ArrayList<String>();
		command.add("/usr/bin/python3");
		command.add(TV.toString());
		command.add(link.toString());
		BufferedReader out = start(command, link);

		SerialDisplayControl sdc = new SerialDisplayControl(link.toString());
		assertTrue(sdc.initialize());
		assertEquals("LG", sdc.getManufacturer());
		// DISPLAYCONTROL without CONTRAST: luminosity 50, volume 20, power on
		sdc.apply(-1, 50, 20, 1);
		sdc.close();

		List<String> received = new ArrayList<String>();
		String line;
		while (received.size() < 4 && (line = out.readLine()) != null) {
			if (line.startsWith("k")) {
				received.add(line);
			}
		}
		assertEquals(List.of("ka 01 FF", "kh 01 32", "kf 01 14", "ka 01 01"), received);
	}

	@Test
	void silentDeviceIsUnknownAndItsPortIsReleased(@TempDir Path dir) throws Exception {
		Path link = dir.resolve("cu.usbserial-X");
		List<String> command = new ArrayList<String>();
		command.add("/usr/bin/python3");
		command.add("-c");
		command.add("import os, pty, sys, time\nm, s = pty.openpty()\nos.symlink(os.ttyname(s), sys.argv[1])\ntime.sleep(60)");
		command.add(link.toString());
		start(command, link);

		Path pts = Files.readSymbolicLink(link);
		SerialDisplayControl sdc = new SerialDisplayControl(link.toString());
		assertFalse(sdc.initialize());
		// NHDS keeps no unknown TV, so nobody else would close its port
		assertEquals(0, openDescriptors(pts));
	}

	/** Descriptors of this JVM open on the given device (Linux /proc). */
	private static long openDescriptors(Path device) throws IOException {
		long retour = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).equals(device)) {
						retour++;
					}
				} catch (IOException e) {
					// descriptor closed meanwhile
				}
			}
		}
		return retour;
	}

	@Test
	void missingPortIsInactive(@TempDir Path dir) throws IOException {
		assertThrows(InactiveSerialDisplayControllerException.class,
				() -> new SerialDisplayControl(dir.resolve("cu.usbserial-none").toString()).initialize());
	}
}
