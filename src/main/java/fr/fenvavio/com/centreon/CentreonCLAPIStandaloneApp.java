package fr.fenvavio.com.centreon;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.fenvavio.com.snmp.SnmpHost;
import fr.fenvavio.common.FileUtils;

import java.io.Console;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CentreonCLAPIStandaloneApp {

	private static String FILENAME = "data.hcm";

	Map<String, CentreonCLAPI.HostConfiguration> hostConfigurationMap;

	public void updateCentreonDb(String binary, String username, String password) throws InterruptedException {

		System.out.println("Extract centreon informations");

		CentreonCLAPI cc = new CentreonCLAPI(binary, username, password, false);

		hostConfigurationMap = cc.getHostConfiguration().hostConfigurations;

		saveToFile();

		// Up to 20 hosts are scanned at once; the rest wait in the pool's queue.
		ExecutorService es = Executors.newFixedThreadPool(20);
		int i = 0;
		for (final CentreonCLAPI.HostConfiguration hc : hostConfigurationMap.values()) {
			// Copy the counter into a final local, because the lambda cannot capture i, which
			// keeps changing.
			final int is = i;
			es.execute(() -> {
				System.out.println("Scan host " + hc.ipaddress + " (" + is + "/" + hostConfigurationMap.size() + ")");
				// A version of "2c" or "2" (any case) selects SNMP version 2; every other value
				// selects version 1.
				hc.sh = new SnmpHost(hc.ipaddress, 161, hc.snmpCommunity,
						(!hc.snmpVersion.equalsIgnoreCase("2c") && !hc.snmpVersion.equalsIgnoreCase("2")) ? 1 : 2);
				// Update host system info
				try {
					hc.sh.updateSystemInterfacesAndRoutes();
				} catch (IOException e) {
					System.out.println("Scan host error");
					e.printStackTrace();
					// A null sh marks a host whose scan failed, so the saved file holds no partial
					// data for it.
					hc.sh = null;
				}
				System.out.println("Scan host " + hc.ipaddress + " ended (" + is + "/" + hostConfigurationMap.size() + ")");
				// Every finished host triggers a full rewrite of the file. saveToFile is
				// synchronized, so concurrent tasks take turns writing.
				saveToFile();

			});
			i++;
		}

		es.shutdown(); // Disable new tasks from being submitted
		// Waits at most one hour. The final save below runs even if some scans are still going.
		es.awaitTermination(1, TimeUnit.HOURS); // Wait for termination
		System.out.println("Final save");
		saveToFile();
	}

	/**
	 * Synchronized so that worker threads never write the file at the same time. Each call
	 * serializes the whole map to XML.
	 */
	public synchronized void saveToFile() {
		// Save all situation in XML file
		System.out.println("Save data in file " + FILENAME);
		XStream xstream = new XStream(new DomDriver());
		try {
			FileUtils.writeFileStringContent(FILENAME, xstream.toXML(hostConfigurationMap));
		} catch (IOException e) {
			System.out.println("Error when saving faile");
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws InterruptedException {

		Console console = System.console();
		// System.console() returns null when there is no interactive terminal, for example when
		// input is redirected.
		if (console == null) {
			System.out.println("Couldn't get Console instance");
			System.exit(0);
		}
		console.printf("Please enter centreon binary location : ");
		String binary = console.readLine();
		console.printf("Please enter your username : ");
		String username = console.readLine();

		char passwordArray[] = console.readPassword("Enter your secret password : ");

		CentreonCLAPIStandaloneApp ccsa = new CentreonCLAPIStandaloneApp();
		ccsa.updateCentreonDb(binary, username, new String(passwordArray));
	}
}
