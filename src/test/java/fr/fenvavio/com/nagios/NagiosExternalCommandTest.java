package fr.fenvavio.com.nagios;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NagiosExternalCommandTest {

	@Test
	void commandsAreAppendedOneLineEach(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("nagios.cmd");
		NagiosExternalCommand nec = new NagiosExternalCommand(file.toString());
		assertTrue(nec.acknowledge_host_problem("web01", "admin", "seen"));
		assertTrue(nec.acknowledge_svc_problem("web01", "ping", "admin", "seen"));
		assertTrue(nec.schedule_and_propagate_host_downtime("web01", 100, 200, 100, true, "admin", "maint"));
		assertTrue(nec.schedule_svc_downtime("web01", "ping", 100, 200, 100, false, "admin", "maint"));
		assertTrue(nec.delete_host_downtime("7"));
		assertTrue(nec.delete_svc_downtime("8"));
		List<String> lines = Files.readAllLines(file);
		String[] expected = { " ACKNOWLEDGE_HOST_PROBLEM;web01;1;1;1;admin;seen",
				" ACKNOWLEDGE_SVC_PROBLEM;web01;ping;1;1;1;admin;seen",
				" SCHEDULE_AND_PROPAGATE_HOST_DOWNTIME;web01;100;200;1;", " SCHEDULE_SVC_DOWNTIME;web01;ping;100;200;0;",
				" DEL_HOST_DOWNTIME;7", " DEL_SVC_DOWNTIME;8" };
		for (int i = 0; i < expected.length; i++) {
			assertTrue(lines.get(i).matches("\\[\\d+\\]" + java.util.regex.Pattern.quote(expected[i]) + ".*"), lines.get(i));
		}
	}

	@Test
	void unwritableFileGivesFalse(@TempDir Path dir) {
		assertFalse(new NagiosExternalCommand(dir.toString()).delete_host_downtime("1"));
	}
}
