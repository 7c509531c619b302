package fr.fenvavio.com.centreon;

import fr.fenvavio.com.snmp.SnmpHost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the hosts of a Centreon server through its command-line API (CLAPI).
 * Each call runs the CLAPI binary and parses the ';'-separated lines it prints.
 */
public class CentreonCLAPI {
	private static final Logger _log = LoggerFactory.getLogger(CentreonCLAPI.class);

	/**
	 * Host configurations read by getHostConfiguration, by host name.
	 */
	public Map<String, HostConfiguration> hostConfigurations = new LinkedHashMap<String, HostConfiguration>();

	private String m_binary;
	private String m_username;
	private String m_password;
	private boolean m_sha1;

	/**
	 * Configuration of one Centreon host. Static, so that XStream writes the host alone (never the
	 * CLAPI object and its password).
	 */
	public static class HostConfiguration {
		public String ipaddress;
		public String snmpCommunity = "";
		/** "1", "2c", "3" or "" when not set */
		public String snmpVersion = "";
		/** Result of the SNMP scan, null until scanned or when the scan failed */
		public SnmpHost sh;
	}

	/**
	 * @param binary path of the CLAPI binary
	 * @param sha1 true when Centreon stores the passwords in SHA1 (CLAPI option -s)
	 */
	public CentreonCLAPI(String binary, String username, String password, boolean sha1) {
		m_binary = binary;
		m_username = username;
		m_password = password;
		m_sha1 = sha1;
	}

	/**
	 * Lists the hosts (HOST show) then reads the SNMP community and version of each one. On any
	 * failure the error is logged and the map holds the hosts read so far.
	 */
	public CentreonCLAPI getHostConfiguration() {
		try {
			List<String> lines = run("HOST", "show", null);
			// The first line is the header "id;name;alias;address;activate"
			for (int i = 1; i < lines.size(); i++) {
				String[] fields = lines.get(i).split(";", -1);
				if (fields.length < 4) {
					continue;
				}
				HostConfiguration hc = new HostConfiguration();
				hc.ipaddress = fields[3];
				hostConfigurations.put(fields[1], hc);
			}
			for (Map.Entry<String, HostConfiguration> e : hostConfigurations.entrySet()) {
				e.getValue().snmpCommunity = getParam(e.getKey(), "snmp_community");
				e.getValue().snmpVersion = getParam(e.getKey(), "snmp_version");
			}
		} catch (IOException e) {
			_log.error("Centreon CLAPI error", e);
		} catch (InterruptedException e) {
			_log.error("Centreon CLAPI interrupted", e);
			Thread.currentThread().interrupt();
		}
		return this;
	}

	/**
	 * Value of one host parameter: the first non-empty line printed, trimmed, or "" when none.
	 */
	private String getParam(String host, String param) throws IOException, InterruptedException {
		String retour = "";
		for (String line : run("HOST", "getparam", host + ";" + param)) {
			if (!line.trim().isEmpty()) {
				retour = line.trim();
				break;
			}
		}
		return retour;
	}

	/**
	 * Runs the binary with -o object -a action [-v values] and returns the lines it printed.
	 * 
	 * @throws IOException when the binary cannot be run or ends with a non-zero exit code
	 */
	private List<String> run(String object, String action, String values) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(m_binary);
		command.add("-u");
		command.add(m_username);
		command.add("-p");
		command.add(m_password);
		if (m_sha1) {
			command.add("-s");
		}
		command.add("-o");
		command.add(object);
		command.add("-a");
		command.add(action);
		if (values != null) {
			command.add("-v");
			command.add(values);
		}
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		List<String> retour = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				retour.add(line);
			}
		}
		int exit = p.waitFor();
		if (exit != 0) {
			throw new IOException("CLAPI " + object + " " + action + " failed (exit " + exit + ") : " + String.join(" ", retour));
		}
		return retour;
	}
}
