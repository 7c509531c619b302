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

public class SnmpHostTest {

	@TempDir
	Path dir;

	/**
	 * Starts Debian's snmpd with stubs/snmpd/snmpd.conf on address (udp:IP:PORT), its files in dir, and
	 * waits for it to run; the caller stops it (destroy, then waitFor).
	 */
	public static Process startSnmpd(Path dir, String address) throws Exception {
		assumeTrue(Files.isExecutable(Paths.get("/usr/sbin/snmpd")), "snmpd is not installed");
		Path log = dir.resolve("snmpd.log");
		ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lf", log.toString(), "-C", "-c",
				"stubs/snmpd/snmpd.conf", address);
		pb.environment().put("SNMP_PERSISTENT_DIR", dir.toString());
		Process retour = pb.start();
		for (int i = 0; i < 100 && retour.isAlive()
				&& !(Files.exists(log) && new String(Files.readAllBytes(log)).contains("NET-SNMP version")); i++) {
			Thread.sleep(100);
		}
		assertTrue(retour.isAlive(), "snmpd did not start");
		return retour;
	}

	/**
	 * Scans Debian's snmpd, started here on a free loopback port.
	 */
	@Test
	void scansSystemInterfacesAndRoutesOfLocalAgent() throws Exception {
		int port;
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		Process snmpd = startSnmpd(dir, "udp:127.0.0.1:" + port);
		try {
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
	 * A silent host: the request goes out in the SNMP version asked (v1 is 0 on the wire), and the scan
	 * ends without error and without data.
	 */
	@Test
	void silentHostIsUnreachableAndRequestHasVersionAsked() throws Exception {
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			silent.setSoTimeout(5000);
			SnmpHost sh = new SnmpHost("127.0.0.1", silent.getLocalPort(), "public", 1);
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
			assertEquals(0, b[i + 2]);

			scan.get();
			assertFalse(sh.isReachableBySnmp);
			assertNull(sh.sysName);
			assertTrue(sh.interfaces.isEmpty() && sh.routes.isEmpty());
		}
	}
}
