package fr.fenvavio.com.centreon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.fenvavio.com.snmp.SnmpHost;
import fr.fenvavio.com.snmp.SnmpHostTest;

/**
 * The console tool CentreonCLAPIStandaloneApp, then CentreonCLAPI, against the CLAPI stand-in
 * (stubs/centreon/centreon), copied with its own host list.
 */
public class CentreonCLAPITest {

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

	/**
	 * The tool's job, run by main below in a child JVM from the temporary folder. Both hosts have a
	 * loopback address of their own where Debian's snmpd listens on port 161, the port the tool scans;
	 * snmpd ignores the community of srv-nosnmp.
	 */
	@Test
	void standaloneAppSavesScannedAndUnreachableHosts() throws Exception {
		assumeTrue("root".equals(System.getProperty("user.name")), "snmpd needs root for port 161");
		String ip = "127.1." + ThreadLocalRandom.current().nextInt(256) + "." + ThreadLocalRandom.current().nextInt(1, 255);
		String binary = standIn();
		Files.write(dir.resolve("hosts"), ("14;srv-local;Local;" + ip + ";1;public;2c\n15;srv-nosnmp;Silent;" + ip
				+ ";1;private;1\n").getBytes());
		Process snmpd = SnmpHostTest.startSnmpd(dir, "udp:" + ip + ":161");
		try {
			Process tool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("java.class.path"), CentreonCLAPITest.class.getName(), binary, "admin", "secret")
					.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
			boolean ended = tool.waitFor(60, TimeUnit.SECONDS);
			tool.destroyForcibly();
			assertTrue(ended && tool.exitValue() == 0, Files.readString(dir.resolve("out")));
		} finally {
			snmpd.destroy();
			snmpd.waitFor();
		}

		XStream xstream = new XStream(new DomDriver());
		xstream.allowTypesByWildcard(new String[] { "fr.fenvavio.**" });
		@SuppressWarnings("unchecked")
		Map<String, CentreonCLAPI.HostConfiguration> hosts = (Map<String, CentreonCLAPI.HostConfiguration>) xstream
				.fromXML(dir.resolve("data.hcm").toFile());
		assertEquals("[srv-local, srv-nosnmp]", hosts.keySet().toString());
		SnmpHost local = hosts.get("srv-local").sh;
		assertTrue(local.isReachableBySnmp);
		assertEquals(2, local.version);
		assertEquals("Local test bench", local.sysLocation);
		assertTrue(local.interfaces.stream().anyMatch(r -> "lo".equals(r.get("ifDescr"))), local.interfaces.toString());
		SnmpHost silent = hosts.get("srv-nosnmp").sh;
		assertFalse(silent.isReachableBySnmp);
		assertEquals(1, silent.version);
		assertNull(silent.sysDescr);
		assertTrue(silent.interfaces.isEmpty());
	}

	/**
	 * What the tool's main does once it has read the binary, the user and the password.
	 */
	public static void main(String[] args) throws Exception {
		new CentreonCLAPIStandaloneApp().updateCentreonDb(args[0], args[1], args[2]);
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
