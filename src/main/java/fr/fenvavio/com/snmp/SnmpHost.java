package fr.fenvavio.com.snmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * One host read over SNMP (v1 or v2c): its MIB-2 system group, interfaces, IP addresses and
 * routes. The values are kept as strings so that XStream can save the host as it is.
 */
public class SnmpHost {
	private static final Logger _log = LoggerFactory.getLogger(SnmpHost.class);

	private static final String SYSTEM = "1.3.6.1.2.1.1";
	private static final String IF_ENTRY = "1.3.6.1.2.1.2.2.1";
	private static final String IP_ADDR_ENTRY = "1.3.6.1.2.1.4.20.1";
	private static final String IP_ROUTE_ENTRY = "1.3.6.1.2.1.4.21.1";

	public String ip;
	public int port;
	public String community;
	/** 1 or 2 (v2c) */
	public int version;

	/** True once the host answered the system request */
	public boolean isReachableBySnmp = false;

	public String sysDescr;
	public String sysObjectID;
	public String sysUpTime;
	public String sysContact;
	public String sysName;
	public String sysLocation;
	public String sysServices;

	/** ifTable rows, keyed by column name (ifIndex, ifDescr, ...) */
	public List<Map<String, String>> interfaces = new ArrayList<Map<String, String>>();
	/** ipAddrTable rows (ipAdEntAddr, ipAdEntIfIndex, ipAdEntNetMask) */
	public List<Map<String, String>> ipAddresses = new ArrayList<Map<String, String>>();
	/** ipRouteTable rows (ipRouteDest, ipRouteIfIndex, ipRouteNextHop, ipRouteType, ipRouteMask) */
	public List<Map<String, String>> routes = new ArrayList<Map<String, String>>();

	/**
	 * @param version 1 for SNMP v1, 2 for SNMP v2c
	 */
	public SnmpHost(String ip, int port, String community, int version) {
		this.ip = ip;
		this.port = port;
		this.community = community;
		this.version = version;
	}

	/**
	 * Reads the system group; when the host answers, reads its interfaces, addresses and routes.
	 * A host that does not answer is left unreachable, without error.
	 * 
	 * @throws IOException when the address is invalid or the SNMP request cannot be sent
	 */
	public void updateSystemInterfacesAndRoutes() throws IOException {
		Address address = GenericAddress.parse("udp:" + ip + "/" + port);
		if (address == null) {
			throw new IOException("Invalid SNMP address " + ip + "/" + port);
		}
		CommunityTarget<Address> target = new CommunityTarget<Address>(address, new OctetString(community));
		target.setVersion(version == 2 ? SnmpConstants.version2c : SnmpConstants.version1);

		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try {
			snmp.listen();
			// GETNEXT on each system object gives its instance (.0) where the host has it, and
			// never fails the whole request in v1 for an object the host lacks
			PDU pdu = new PDU();
			pdu.setType(PDU.GETNEXT);
			for (int i = 1; i <= 7; i++) {
				pdu.add(new VariableBinding(new OID(SYSTEM + "." + i)));
			}
			ResponseEvent<Address> event = snmp.send(pdu, target);
			PDU response = event.getResponse();
			if (response == null) {
				_log.info("No SNMP answer from {}", ip);
				return;
			}
			isReachableBySnmp = true;
			if (response.getErrorStatus() != PDU.noError) {
				_log.warn("SNMP system request on {} : {}", ip, response.getErrorStatusText());
			} else {
				sysDescr = value(response, 1);
				sysObjectID = value(response, 2);
				sysUpTime = value(response, 3);
				sysContact = value(response, 4);
				sysName = value(response, 5);
				sysLocation = value(response, 6);
				sysServices = value(response, 7);
			}

			// v1 has no GETBULK
			TableUtils tu = new TableUtils(snmp, new DefaultPDUFactory(version == 2 ? PDU.GETBULK : PDU.GETNEXT));
			// The lists are filled apart and set whole, as the host may be saved meanwhile
			interfaces = table(tu, target, IF_ENTRY, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }, new String[] { "ifIndex", "ifDescr",
					"ifType", "ifMtu", "ifSpeed", "ifPhysAddress", "ifAdminStatus", "ifOperStatus" });
			ipAddresses = table(tu, target, IP_ADDR_ENTRY, new int[] { 1, 2, 3 }, new String[] { "ipAdEntAddr", "ipAdEntIfIndex",
					"ipAdEntNetMask" });
			routes = table(tu, target, IP_ROUTE_ENTRY, new int[] { 1, 2, 7, 8, 11 }, new String[] { "ipRouteDest", "ipRouteIfIndex",
					"ipRouteNextHop", "ipRouteType", "ipRouteMask" });
		} finally {
			snmp.close();
		}
	}

	/**
	 * Value of the system object number n (instance .0) in the response, null when the host does
	 * not have it.
	 */
	private static String value(PDU response, int n) {
		String retour = null;
		OID oid = new OID(SYSTEM + "." + n + ".0");
		for (VariableBinding vb : response.getVariableBindings()) {
			if (vb.getOid().equals(oid) && !vb.isException()) {
				retour = vb.getVariable().toString();
			}
		}
		return retour;
	}

	/**
	 * Reads the given columns of a table, one map a row keyed by the column names. A failed read
	 * is logged and gives the rows read so far.
	 */
	private List<Map<String, String>> table(TableUtils tu, CommunityTarget<Address> target, String entry, int[] columns,
			String[] names) {
		OID[] oids = new OID[columns.length];
		for (int i = 0; i < columns.length; i++) {
			oids[i] = new OID(entry + "." + columns[i]);
		}
		List<Map<String, String>> retour = new ArrayList<Map<String, String>>();
		for (TableEvent te : tu.getTable(target, oids, null, null)) {
			if (te.isError()) {
				_log.warn("SNMP table {} on {} : {}", entry, ip, te.getErrorMessage());
				break;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				VariableBinding vb = te.getColumns()[i];
				if (vb != null && !vb.isException()) {
					row.put(names[i], vb.getVariable().toString());
				}
			}
			retour.add(row);
		}
		return retour;
	}
}
