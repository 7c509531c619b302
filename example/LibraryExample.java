/*
 * Library example: runs each library class of the project once and prints what it gives.
 * Run from the project folder after the build (README, "Library example"):
 *   java -cp "target/classes:target/lib/*" example/LibraryExample.java WORKDIR SMTPPORT ZIMBRAPORT
 * WORKDIR receives the Nagios command file and must hold example.jks (made with keytool,
 * store and key password "changeit"); an SMTP server must listen on 127.0.0.1:SMTPPORT and the
 * Zimbra stand-in (stubs/zimbra) on 127.0.0.1:ZIMBRAPORT.
 */
import fr.fenvavio.com.mail.SendMail;
import fr.fenvavio.com.nagios.NagiosExternalCommand;
import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.com.protocols.SupElementUUID;
import fr.fenvavio.com.socket.SSLServer;
import fr.fenvavio.com.socket.SSLServerClient;
import fr.fenvavio.com.stockmanager.EquipmentModel;
import fr.fenvavio.com.stockmanager.EventModel;
import fr.fenvavio.com.stockmanager.SessionModel;
import fr.fenvavio.com.zimbra.ZimbraApiStub;
import fr.fenvavio.common.BleDeviceModel;
import fr.fenvavio.common.BuildInfo;
import fr.fenvavio.common.WirelessLANModel;
import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ndo2nds.models.*;
import fr.fenvavio.ui.agenda.model.AgendaModel;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class LibraryExample {

	public static void main(String[] args) throws Exception {
		String dir = args[0];

		// Collector tree, with perfdata, an acknowledgement and a downtime
		SupElementUUID hostId = new SupElementUUID("centreon", "central", "web01", null);
		SupElementUUID serviceId = new SupElementUUID("centreon", "central", "web01", "ping");
		CollectorModel collector = new CollectorModel("centreon");
		collector.setName("centreon");
		InstanceModel instance = new InstanceModel(hostId.getInstanceUuid());
		instance.setName("central");
		instance.setProgramStartTime(ZonedDateTime.now());
		instance.setStatusUpdateTime(ZonedDateTime.now());
		HostGroupModel group = new HostGroupModel("centreon-central-Hostgroup-web");
		group.setName("web");
		group.setAlias("Web servers");
		HostModel host = new HostModel(hostId.getUuid());
		host.setName("web01");
		ServiceModel service = new ServiceModel(serviceId.getUuid());
		service.setName("ping");
		service.setPerfdata("rta=0,5ms;100;200;0;1000 pl=0%;20;60");
		service.setAcknowledgeValues(List.of(new AcknowledgeModel()));
		service.setDowntimeValues(List.of(new DowntimeModel()));
		host.setServicesValues(List.of(service));
		instance.setHostgroupsValues(List.of(group));
		instance.setHostsValues(List.of(host));
		collector.getInstances().put(instance.getId(), instance);
		Xml2Utils.print(collector.toXml());
		System.out.println();
		SupElementUUID parsed = new SupElementUUID(serviceId.getUuid());
		System.out.println("Parsed " + parsed.getType() + " " + parsed.getServiceName());

		// Nagios external commands
		String commandFile = dir + File.separator + "nagios.cmd";
		NagiosExternalCommand nec = new NagiosExternalCommand(commandFile);
		long now = System.currentTimeMillis() / 1000;
		nec.acknowledge_host_problem("web01", "admin", "seen");
		nec.acknowledge_svc_problem("web01", "ping", "admin", "seen");
		nec.schedule_and_propagate_host_downtime("web01", now, now + 3600, 3600, true, "admin", "maintenance");
		nec.schedule_svc_downtime("web01", "ping", now, now + 3600, 3600, true, "admin", "maintenance");
		nec.delete_host_downtime("1");
		nec.delete_svc_downtime("2");
		System.out.print(new String(Files.readAllBytes(new File(commandFile).toPath())));

		// NDS PDUs
		String pdu = NDSv3Protocol.makeAuthentication("admin", "secret");
		System.out.println(pdu + " valid=" + NDSv3Protocol.checkPdu(pdu));
		System.out.println(NDSv3Protocol.makeDisplayControl(50, -1, 10, 1));
		System.out.println(NDSv3Protocol.makeSwitchConfig(0, 2));
		System.out.println("Success: " + NDSv3Protocol.getAuthenticationSuccess("SOT\";\"TYPE=AUTHENTICATE\";\"SUCCESS=true\";\"EOT"));
		System.out.print(NDSv3Protocol.fromXML(Xml2Utils.getDocument("<nds><configuration id=\"1\">"
				+ "<widget ID=\"w1\" X=\"10\" Y=\"10\" WIDTH=\"200\" HEIGHT=\"100\" WIDGETTYPE=\"clock\"/></configuration></nds>")));
		System.out.println(NDSv3Protocol.replaceDateByLocalDate("Updated 2024-01-05 14:03:22 GMT, year [YEAR]"));

		// TLS client accepted by SSLServer
		SSLServer server = new SSLServer(4444, 5000, dir + File.separator + "example.jks", "changeit", "changeit", true);
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(java.security.cert.X509Certificate[] c, String a) { }
			public void checkServerTrusted(java.security.cert.X509Certificate[] c, String a) { }
			public java.security.cert.X509Certificate[] getAcceptedIssuers() { return new java.security.cert.X509Certificate[0]; }
		};
		SSLContext context = SSLContext.getInstance("TLSv1.2");
		context.init(null, new TrustManager[] { trustAll }, null);
		try (SSLSocket client = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", 4444)) {
			new Thread(() -> { try { client.startHandshake(); } catch (Exception e) { e.printStackTrace(); } }).start();
			SSLServerClient accepted = server.accept();
			accepted.getSocket().getOutputStream().write("hello\n".getBytes());
			System.out.println("TLS client accepted from " + accepted.getSocket().getInetAddress().getHostAddress());
			accepted.getSocket().close();
		}
		server.close();

		// Mail through the SMTP server on this machine
		System.out.println("Mail sent: " + SendMail.sendMail("nds@localhost", "ops@localhost", "NDS example", "Hello", "127.0.0.1", args[1]));

		// Stock manager names, icons and dates
		for (EquipmentModel.EquipmentType type : EquipmentModel.EquipmentType.values()) {
			System.out.println(type + " " + type.getName() + " " + type.getIcon());
		}
		for (SessionModel.SessionType type : SessionModel.SessionType.values()) {
			System.out.println(type + " " + type.getName() + " " + type.getIcon());
		}
		EventModel event = new EventModel();
		event.setDate(ZonedDateTime.now());
		SessionModel session = new SessionModel();
		session.setStart(ZonedDateTime.now());
		session.setEnd(ZonedDateTime.now().plusHours(2));
		System.out.println("Event " + event.getDateString() + ", session " + session.getStartString() + " - " + session.getEndString());

		// Device models and build information
		BleDeviceModel ble = new BleDeviceModel();
		ble.setUuid("0A1B");
		ble.setName("beacon");
		ble.setFirstSeen(new Date());
		ble.setLastSeen(new Date());
		Xml2Utils.print(ble.toXML("ble"));
		WirelessLANModel wlan = new WirelessLANModel();
		wlan.setSSID("office");
		wlan.setBSSID("00:11:22:33:44:55");
		wlan.setRSSI(-50);
		wlan.setChannel(6);
		wlan.setNoise("-90");
		wlan.setLastSeen(new Date());
		Xml2Utils.print(wlan.toXML("wlan"));
		System.out.println();
		System.out.println(BuildInfo.getInstance().getVersionFormatted());

		// Zimbra calendar: fetch, change one appointment, fetch again
		ZimbraApiStub zimbra = new ZimbraApiStub("http://127.0.0.1:" + args[2], "Calendar", "john", "secret", "1", "5");
		for (AgendaModel.Task task : zimbra.getModel().getTasks()) {
			System.out.println(task.getName() + " " + task.getStart() + " - " + task.getEnd());
		}
		DateTimeFormatter zimbraTime = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
		LocalDateTime start = LocalDateTime.now().plusDays(1).withHour(16).withMinute(0).withSecond(0);
		zimbra.authenticateAndModifyAppointmentText("258", start.format(zimbraTime), start.plusHours(1).format(zimbraTime), "Switch feed C", "Moved");
		for (AgendaModel.Task task : zimbra.getModel().getTasks()) {
			System.out.println("after change: " + task.getName() + " " + task.getStart() + " " + task.getDescription());
		}
		zimbra.setUserPassword("wrong");
		zimbra.updateModel();
		System.out.println("With a wrong password: " + zimbra.getModel().getTasks().size() + " task(s)");
	}
}
