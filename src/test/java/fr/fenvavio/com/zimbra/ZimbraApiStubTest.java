package fr.fenvavio.com.zimbra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fr.fenvavio.ui.agenda.model.AgendaModel;

/**
 * The Zimbra job against the stand-in server: fetch the calendar, change an appointment, fetch again.
 */
class ZimbraApiStubTest {

	private static final String STAND_IN = "stubs/zimbra/ZimbraStandIn.java";
	private static Process server;
	private static String baseUrl;

	@BeforeAll
	static void startStandIn() throws Exception {
		assumeTrue(Files.exists(Paths.get(STAND_IN)), "run from the project folder");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, STAND_IN, "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		baseUrl = line.substring(line.indexOf("http://"));
	}

	@AfterAll
	static void stopStandIn() {
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	void fetchesModifiesAndRefetchesTheCalendar() throws Exception {
		ZimbraApiStub stub = new ZimbraApiStub(baseUrl, "Calendar", "john", "secret", "1", "5");
		AgendaModel model = stub.getModel();
		assertTrue(model.getTasks().size() >= 2);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 16);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		String start = d.format(tomorrow.getTime());
		tomorrow.add(Calendar.HOUR_OF_DAY, 1);
		// accented name and description reach the server and come back unchanged
		stub.authenticateAndModifyAppointmentText("258", start, d.format(tomorrow.getTime()), "Switch feed C r\u00e9gie", "D\u00e9plac\u00e9");

		AgendaModel.Task changed = model.getTasks().stream().filter(t -> t.getName().equals("Switch feed C r\u00e9gie")).findFirst().get();
		assertEquals("Switch feed C r\u00e9gie", changed.getName());
		assertEquals("D\u00e9plac\u00e9", changed.getDescription());
		assertEquals(start, d.format(changed.getStart()));
	}

	@Test
	void wrongPasswordGivesNoTasks() throws Exception {
		// the stand-in answers 401 "must authenticate"; the stub does not check the HTTP status and
		// wraps that answer as a calendar without appointments
		ZimbraApiStub stub = new ZimbraApiStub(baseUrl, "Calendar", "john", "wrong", "1", "5");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><calendar id=\"john:Calendar\">must authenticate</calendar>",
				stub.importCalendarData());
		assertTrue(stub.getModel().getTasks().isEmpty());
	}
}
