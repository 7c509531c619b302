/*
 * Stand-in for a Zimbra server, for local runs and tests of ZimbraApiStub; not part of the product.
 * Serves one user's calendar at /home/USER/CALENDAR.xml (REST, behind Basic authentication) and
 * answers the SOAP AuthRequest and ModifyAppointmentRequest that ZimbraApiStub posts under
 * /service/soap/, changing the stored appointment. The calendar starts with three appointments
 * around the current time and lives in memory.
 *
 * Run: java stubs/zimbra/ZimbraStandIn.java [port (7070; 0 = any)] [user (john)] [password (secret)] [calendar (Calendar)]
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ZimbraStandIn {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

	private final String user;
	private final String password;
	private final String calendar;
	private final Document items;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	ZimbraStandIn(String user, String password, String calendar) throws Exception {
		this.user = user;
		this.password = password;
		this.calendar = calendar;
		items = builder().newDocument();
		items.appendChild(items.createElement("items"));
		LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		addAppt("257", "Switch feed A to MCR", "CONF", hour.minusHours(2), hour.minusHours(1), "Satellite A, transponder 3");
		addAppt("258", "Switch feed B to MCR", "CONF", hour.plusHours(2), hour.plusHours(3), "Satellite B, transponder 12");
		addAppt("259", "Maintenance window", "TENT", hour.plusDays(1).withHour(9), hour.plusDays(1).withHour(11), "Antenna check");
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	private void addAppt(String id, String name, String status, LocalDateTime s, LocalDateTime e, String desc) {
		String tz = ZoneId.systemDefault().getId();
		Element appt = items.createElement("appt");
		appt.setAttribute("id", id);
		appt.setAttribute("uid", UUID.randomUUID().toString());
		appt.setAttribute("l", "10");
		Element inv = items.createElement("inv");
		inv.setAttribute("id", String.valueOf(Integer.parseInt(id) - 1));
		inv.setAttribute("compNum", "0");
		Element comp = items.createElement("comp");
		comp.setAttribute("name", name);
		comp.setAttribute("status", status);
		comp.setAttribute("allDay", "0");
		Element se = items.createElement("s");
		se.setAttribute("d", DATE_TIME.format(s));
		se.setAttribute("tz", tz);
		Element ee = items.createElement("e");
		ee.setAttribute("d", DATE_TIME.format(e));
		ee.setAttribute("tz", tz);
		Element de = items.createElement("desc");
		de.setTextContent(desc);
		comp.appendChild(se);
		comp.appendChild(ee);
		comp.appendChild(de);
		inv.appendChild(comp);
		appt.appendChild(inv);
		items.getDocumentElement().appendChild(appt);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
		ZimbraStandIn z = new ZimbraStandIn(args.length > 1 ? args[1] : "john", args.length > 2 ? args[2] : "secret",
				args.length > 3 ? args[3] : "Calendar");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/home/", z::rest);
		server.createContext("/service/soap/", z::soap);
		server.start();
		System.out.println("Zimbra stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
		System.out.flush();
	}

	/** GET /home/USER/CALENDAR.xml?auth=ba&start=..&end=..: the whole calendar (start and end are not applied). */
	private void rest(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!path.equals("/home/" + user + "/" + calendar + ".xml")) {
			System.out.println("GET " + ex.getRequestURI() + " -> 404");
			send(ex, 404, "text/plain", "no such item");
		} else if (!expected.equals(auth)) {
			System.out.println("GET " + ex.getRequestURI() + " -> 401" + (auth == null ? " (no credentials)" : " (wrong credentials)"));
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Zimbra\"");
			send(ex, 401, "text/plain", "must authenticate");
		} else {
			String body;
			synchronized (items) {
				body = write(items.getDocumentElement());
			}
			System.out.println("GET " + ex.getRequestURI() + " -> 200");
			send(ex, 200, "text/xml; charset=utf-8", body);
		}
	}

	/** POST /service/soap/...: AuthRequest and ModifyAppointmentRequest (SOAP 1.1). */
	private void soap(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			Document req = builder().parse(new ByteArrayInputStream(in.readAllBytes()));
			Element body = first(req.getDocumentElement(), "Body");
			Element request = body == null ? null : firstChild(body);
			String name = request == null ? "" : request.getLocalName();
			System.out.println("POST " + ex.getRequestURI() + " " + name);
			if (name.equals("AuthRequest")) {
				Element account = first(request, "account");
				Element pwd = first(request, "password");
				if (account != null && pwd != null && user.equals(account.getTextContent().trim())
						&& password.equals(pwd.getTextContent())) {
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					soapReply(ex, 200, "<AuthResponse xmlns=\"urn:zimbraAccount\"><authToken>" + token
							+ "</authToken><lifetime>172800000</lifetime></AuthResponse>");
				} else {
					fault(ex, "account.AUTH_FAILED", "authentication failed for [" + (account == null ? "" : account.getTextContent()) + "]");
				}
			} else if (name.equals("ModifyAppointmentRequest")) {
				Element token = first(req.getDocumentElement(), "authToken");
				if (token == null || !tokens.contains(token.getTextContent().trim())) {
					fault(ex, "service.AUTH_REQUIRED", "no valid authtoken present");
					return;
				}
				String id = request.getAttribute("id");
				if (id.isEmpty() && first(request, "id") != null) {
					id = first(request, "id").getTextContent().trim();
				}
				if (modify(id, request)) {
					soapReply(ex, 200, "<ModifyAppointmentResponse xmlns=\"urn:zimbraMail\" calItemId=\"" + id + "\"/>");
				} else {
					fault(ex, "mail.NO_SUCH_APPT", "no such appointment: " + id);
				}
			} else {
				fault(ex, "service.UNKNOWN_DOCUMENT", "unknown document: " + name);
			}
		} catch (Exception e) {
			fault(ex, "service.PARSE_ERROR", String.valueOf(e.getMessage()));
		}
	}

	/** Changes subject, start, end (local time) and description of the appointment. */
	private boolean modify(String id, Element request) {
		Element comp = first(request, "comp");
		synchronized (items) {
			NodeList appts = items.getElementsByTagName("appt");
			for (int i = 0; i < appts.getLength(); i++) {
				Element appt = (Element) appts.item(i);
				if (!appt.getAttribute("id").equals(id)) {
					continue;
				}
				Element stored = (Element) appt.getElementsByTagName("comp").item(0);
				if (comp != null) {
					if (comp.hasAttribute("name")) {
						stored.setAttribute("name", comp.getAttribute("name"));
					}
					for (String t : new String[] { "s", "e" }) {
						Element sent = first(comp, t);
						if (sent != null && sent.hasAttribute("d")) {
							Element old = (Element) stored.getElementsByTagName(t).item(0);
							old.setAttribute("d", sent.getAttribute("d"));
							old.removeAttribute("tz");
							old.removeAttribute("u");
						}
					}
				}
				Element content = first(request, "content");
				if (content != null) {
					stored.getElementsByTagName("desc").item(0).setTextContent(content.getTextContent());
				}
				System.out.println("Appointment " + id + " is now: " + write(appt));
				return true;
			}
		}
		return false;
	}

	private static Element first(Element parent, String localName) {
		NodeList all = parent.getElementsByTagNameNS("*", localName);
		return all.getLength() == 0 ? null : (Element) all.item(0);
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String write(Element e) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static void soapReply(HttpExchange ex, int status, String content) throws IOException {
		send(ex, status, "text/xml; charset=utf-8", "<soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\"><soap:Header><context xmlns=\"urn:zimbra\"/></soap:Header><soap:Body>" + content
				+ "</soap:Body></soap:Envelope>");
	}

	private static void fault(HttpExchange ex, String code, String reason) throws IOException {
		System.out.println("Fault " + code + ": " + reason);
		soapReply(ex, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(reason)
				+ "</faultstring><detail><Error xmlns=\"urn:zimbra\"><Code>" + code + "</Code></Error></detail></soap:Fault>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
