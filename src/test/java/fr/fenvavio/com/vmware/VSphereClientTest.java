package fr.fenvavio.com.vmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.fenvavio.com.centreon.CentreonCLAPI;
import fr.fenvavio.com.snmp.SnmpHost;

/**
 * VSphereClient on .hcm files as the Centreon tool writes them and on the vCenter stand-in's inventory.
 */
class VSphereClientTest {

	@TempDir
	Path dir;

	@Test
	void mergesHostFilesThenPrintsTheDatacenterOfEachVirtualMachine() throws Exception {
		Map<String, CentreonCLAPI.HostConfiguration> hosts = new LinkedHashMap<String, CentreonCLAPI.HostConfiguration>();
		CentreonCLAPI.HostConfiguration hc = new CentreonCLAPI.HostConfiguration();
		hc.ipaddress = "127.0.0.1";
		hc.sh = new SnmpHost("127.0.0.1", 161, "public", 2);
		hosts.put("srv-local", hc);
		String xml = new XStream(new DomDriver()).toXML(hosts);
		Files.write(dir.resolve("a.hcm"), xml.getBytes("UTF-8"));
		Files.write(dir.resolve("b.hcm"), xml.getBytes("UTF-8"));

		// main reads the .hcm files of its working folder, then stops for want of a console
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), VSphereClient.class.getName()).directory(dir.toFile())
				.redirectErrorStream(true).start();
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertTrue(out.contains("srv-local already exist, replace if snmp scan ok"), out);

		Path inventory = dir.resolve("inventory.xml");
		Files.copy(Paths.get("stubs/vsphere/inventory.xml"), inventory);
		Method parse = VSphereClient.class.getDeclaredMethod("parseInventory", String.class, String.class, String.class);
		parse.setAccessible(true);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			parse.invoke(new VSphereClient(), inventory.toString(), "admin", "vsphere");
		} finally {
			System.setOut(stdout);
		}
		assertEquals(Arrays.asList("Paris", "Lyon"), Arrays.asList(printed.toString("UTF-8").trim().split("\\R")));
	}
}
