package fr.fenvavio.com.protocols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * PDUs the player builds and reads, the date fields of texts, and supervision ids.
 */
class ProtocolTest {

	@Test
	void pduBuildAndParse() {
		String pdu = NDSv3Protocol.makeAuthentication("admin", "secret");
		assertEquals("SOT\";\"TYPE=AUTHENTICATE\";\"LOGIN=admin\";\"PASSWORD=secret\";\"EOT", pdu);
		assertTrue(NDSv3Protocol.checkPdu(pdu));
		assertFalse(NDSv3Protocol.checkPdu("SOT\";\"TYPE=AUTH"));
		assertEquals("admin", NDSv3Protocol.getValueOf(pdu, NDSv3Protocol.PDULOGIN));
		assertTrue(NDSv3Protocol.getAuthenticationSuccess("SOT\";\"SUCCESS=true\";\"EOT"));
		assertFalse(NDSv3Protocol.getAuthenticationSuccess("SOT\";\"EOT"));
		// -1 leaves a display value out
		assertEquals("SOT\";\"TYPE=DISPLAYCONTROL\";\"VOLUME=10\";\"EOT", NDSv3Protocol.makeDisplayControl(-1, -1, 10, -1));
	}

	@Test
	void dateReplacement() {
		TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
		String year = Integer.toString(java.util.Calendar.getInstance(paris).get(java.util.Calendar.YEAR));
		assertEquals("in " + year, NDSv3Protocol.replaceDates("in [YEAR]", paris));
		assertTrue(NDSv3Protocol.containDatesFields("[LONG_DAY]"));
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(paris);
		try {
			assertEquals("at 2020-01-05 15:03:22", NDSv3Protocol.replaceDateByLocalDate("at 2020-01-05 14:03:22 GMT"));
			// a zone other than the default one: its local time, without the date when it is today there
			TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
			assertEquals("at 2020-01-05 23:03:22", NDSv3Protocol.replaceDates("at 2020-01-05 14:03:22 GMT", tokyo));
			SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat local = new SimpleDateFormat("HH:mm:ss");
			local.setTimeZone(tokyo);
			Date now = new Date();
			assertEquals("at " + local.format(now), NDSv3Protocol.replaceDates("at " + gmt.format(now), tokyo));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	void uuidParsing() {
		SupElementUUID svc = new SupElementUUID(new SupElementUUID("col", "1", "web", "ping").getUuid());
		assertEquals(SupElementUUID.SupType.SERVICE, svc.getType());
		assertEquals("web", svc.getName());
		assertEquals("ping", svc.getServiceName());
		assertEquals("1", svc.getCollectorInstance());
		SupElementUUID group = new SupElementUUID("col-1-Hostgroup-web");
		assertEquals(SupElementUUID.SupType.HOSTGROUP, group.getType());
		assertEquals("web", group.getName());
		SupElementUUID other = new SupElementUUID("col-1");
		assertEquals(SupElementUUID.SupType.UNKNOWN, other.getType());
		assertNull(other.getName());
	}
}
