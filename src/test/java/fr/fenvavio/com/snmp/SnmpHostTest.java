package fr.fenvavio.com.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SnmpHostTest {

	@TempDir
	Path dir;

	/**
	 * Scans Debian's snmpd, started here on a free loopback port with stubs/snmpd/snmpd.conf.
	 */
	@Test
	void scansSystemInterfacesAndRoutesOfLocalAgent() throws Exception {
		assumeTrue(Files.isExecutable(Paths.get("/usr/sbin/snmpd")), "snmpd is not installed");
		int port;
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		Path log = dir.resolve("snmpd.log");
		ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lf", log.toString(), "-C", "-c",
				"stubs/snmpd/snmpd.conf", "udp:127.0.0.1:" + port);
		pb.environment().put("SNMP_PERSISTENT_DIR", dir.toString());
		Process snmpd = pb.start();
		try {
			for (int i = 0; i < 100 && snmpd.isAlive()
					&& !(Files.exists(log) && new String(Files.readAllBytes(log)).contains("NET-SNMP version")); i++) {
				Thread.sleep(100);
			}
			assertTrue(snmpd.isAlive(), "snmpd did not start");

			for (int version = 1; version <= 2; version++) {
				SnmpHost sh = new SnmpHost("127.0.0.1", port, "public", version);
				sh.updateSystemInterfacesAndRoutes();
				assertTrue(sh.isReachableBySnmp, "v" + version);
				assertNotNull(sh.sysDescr);
				assertEquals("Local test bench", sh.sysLocation);
				assertTrue(sh.interfaces.stream().anyMatch(r -> "lo".equals(r.get("ifDescr"))), sh.interfaces.toString());
				assertTrue(sh.ipAddresses.stream().anyMatch(r -> "127.0.0.1".equals(r.get("ipAdEntAddr"))));
				// snmpd reads its routes from /proc/net/route
				if (Files.readAllLines(Paths.get("/proc/net/route")).size() > 1) {
					assertFalse(sh.routes.isEmpty());
					assertNotNull(sh.routes.get(0).get("ipRouteNextHop"));
				}
			}

			// The agent ignores a community it does not grant: the host does not answer
			SnmpHost refused = new SnmpHost("127.0.0.1", port, "private", 2);
			refused.updateSystemInterfacesAndRoutes();
			assertFalse(refused.isReachableBySnmp);
			assertNull(refused.sysDescr);
			assertTrue(refused.interfaces.isEmpty());
		} finally {
			// wait for it to exit, so that it no longer writes into the temporary folder being deleted
			snmpd.destroy();
			snmpd.waitFor();
		}
	}

	/**
	 * A silent host: the request goes out in the SNMP version asked (v1 is 0, v2c is 1 on the wire),
	 * and the scan ends without error and without data.
	 */
	@ParameterizedTest
	@CsvSource({ "1,0", "2,1" })
	void silentHostIsUnreachableAndRequestHasVersionAsked(int version, int wireVersion) throws Exception {
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			silent.setSoTimeout(5000);
			SnmpHost sh = new SnmpHost("127.0.0.1", silent.getLocalPort(), "public", version);
			CompletableFuture<Void> scan = CompletableFuture.runAsync(() -> {
				try {
					sh.updateSystemInterfacesAndRoutes();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
			silent.receive(p);
			byte[] b = p.getData();
			// SEQUENCE { INTEGER version, ... }
			int i = 2 + ((b[1] & 0x80) != 0 ? (b[1] & 0x7f) : 0);
			assertEquals(0x30, b[0]);
			assertEquals(0x02, b[i]);
			assertEquals(wireVersion, b[i + 2]);

			scan.get();
			assertFalse(sh.isReachableBySnmp);
			assertNull(sh.sysName);
			assertTrue(sh.interfaces.isEmpty() && sh.routes.isEmpty());
		}
	}
}
