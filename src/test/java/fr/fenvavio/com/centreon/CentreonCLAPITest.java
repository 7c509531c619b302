package fr.fenvavio.com.centreon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CentreonCLAPI against the CLAPI stand-in (stubs/centreon/centreon), copied with its own host list.
 */
class CentreonCLAPITest {

	@TempDir
	Path dir;

	private String standIn() throws Exception {
		Path script = dir.resolve("centreon");
		Files.copy(Paths.get("stubs/centreon/centreon"), script);
		script.toFile().setExecutable(true);
		Files.write(dir.resolve("users"), "admin;secret\n".getBytes());
		Files.write(dir.resolve("hosts"), ("14;srv-web;Web;127.0.0.1;1;public;2c\n"
				+ "15;srv-old;Old;localhost;0;private;1\n"
				+ "16;srv-new;New;127.0.0.1;1;;\n").getBytes());
		return script.toString();
	}

	@Test
	void readsEveryHostWithItsSnmpSettings() throws Exception {
		Map<String, CentreonCLAPI.HostConfiguration> hosts = new CentreonCLAPI(standIn(), "admin", "secret", false)
				.getHostConfiguration().hostConfigurations;

		assertEquals("[srv-web, srv-old, srv-new]", new ArrayList<String>(hosts.keySet()).toString());
		assertEquals("127.0.0.1", hosts.get("srv-web").ipaddress);
		assertEquals("public", hosts.get("srv-web").snmpCommunity);
		assertEquals("2c", hosts.get("srv-web").snmpVersion);
		// Inactive hosts are kept
		assertEquals("localhost", hosts.get("srv-old").ipaddress);
		assertEquals("1", hosts.get("srv-old").snmpVersion);
		// Unset parameters are empty, never null
		assertEquals("", hosts.get("srv-new").snmpCommunity);
		assertEquals("", hosts.get("srv-new").snmpVersion);
	}

	@Test
	void refusedLoginOrMissingBinaryGivesNoHost() throws Exception {
		assertTrue(new CentreonCLAPI(standIn(), "admin", "wrong", false).getHostConfiguration().hostConfigurations.isEmpty());
		assertTrue(new CentreonCLAPI(dir.resolve("none").toString(), "admin", "secret", false)
				.getHostConfiguration().hostConfigurations.isEmpty());
	}
}
