package fr.fenvavio.ui.agenda.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jdom2.JDOMException;
import org.junit.jupiter.api.Test;

/**
 * Task parsing of the calendar XML and the window of days in the past and the future.
 */
class AgendaModelTest {

	private static String appt(String id, String comp, String s, String e) {
		return "<appt id=\"" + id + "\"><inv><comp " + comp + ">" + s + e + "<fr>fragment " + id + "</fr></comp></inv></appt>";
	}

	private static Date utc(String d) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.parse(d);
	}

	@Test
	void readsTasksWithTheirZonesAndForms() throws Exception {
		AgendaModel model = new AgendaModel("Calendar", "1", "5");
		String xml = "<?xml version=\"1.0\"?><calendar id=\"john:Calendar\"><items xmlns=\"urn:zimbraMail\">"
				+ appt("2", "name=\"B\" status=\"TENT\"", "<s d=\"20240611T120000Z\"/>", "<e d=\"20240611T130000Z\"/>")
				+ "<appt id=\"1\"><inv><comp name=\"A\" status=\"CONF\" allDay=\"0\"><s d=\"20240611T090000\" tz=\"Europe/Paris\"/>"
				+ "<e d=\"20240611T100000\" tz=\"Europe/Paris\"/><desc>Satellite B</desc></comp></inv></appt>"
				+ appt("3", "name=\"C\"", "<s d=\"20240611T000000\" u=\"1718100000000\"/>", "<e u=\"1718103600000\"/>")
				+ appt("4", "name=\"D\" allDay=\"1\"", "<s d=\"20240612\"/>", "<e d=\"20240612\"/>")
				+ appt("5", "name=\"E\" status=\"CANC\"", "<s d=\"20240611T120000Z\"/>", "<e d=\"20240611T130000Z\"/>")
				+ appt("6", "name=\"F\"", "", "")
				+ "</items></calendar>";
		model.setTasks(xml, utc("20240611T1000"));

		List<AgendaModel.Task> tasks = model.getTasks();
		assertEquals(4, tasks.size());
		AgendaModel.Task a = tasks.get(0);
		assertEquals("A", a.getName());
		assertEquals("CONF", a.getStatus());
		assertEquals("Satellite B", a.getDescription());
		assertEquals(utc("20240611T0700"), a.getStart());
		assertEquals(utc("20240611T0800"), a.getEnd());
		// u (epoch ms) wins over d
		assertEquals("C", tasks.get(1).getName());
		assertEquals(new Date(1718100000000L), tasks.get(1).getStart());
		assertEquals(new Date(1718103600000L), tasks.get(1).getEnd());
		// trailing Z is UTC; no desc: the fragment
		assertEquals(utc("20240611T1200"), tasks.get(2).getStart());
		assertEquals("fragment 2", tasks.get(2).getDescription());
		// a whole day ending on its own date lasts one day
		AgendaModel.Task d = tasks.get(3);
		assertEquals(24L * 3600 * 1000, d.getEnd().getTime() - d.getStart().getTime());
	}

	@Test
	void keepsOnlyTasksWithinTheDaysInPastAndFuture() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			AgendaModel model = new AgendaModel("T", "john:Calendar", 1, 5);
			Date now = utc("20240611T1000");
			assertEquals(utc("20240610T0000"), model.getWindowStart(now));
			assertEquals(utc("20240617T0000"), model.getWindowEnd(now));
			String xml = "<calendar><items>"
					+ appt("endsAtStart", "name=\"x\"", "<s d=\"20240609T230000Z\"/>", "<e d=\"20240610T000000Z\"/>")
					+ appt("overlapsStart", "name=\"x\"", "<s d=\"20240609T230000Z\"/>", "<e d=\"20240610T000100Z\"/>")
					+ appt("lastMinute", "name=\"x\"", "<s d=\"20240616T235900Z\"/>", "<e d=\"20240617T010000Z\"/>")
					+ appt("startsAtEnd", "name=\"x\"", "<s d=\"20240617T000000Z\"/>", "<e d=\"20240617T010000Z\"/>")
					+ "</items></calendar>";
			model.setTasks(xml, now);
			assertEquals(utc("20240609T2300"), model.getTasks().get(0).getStart());
			assertEquals(utc("20240616T2359"), model.getTasks().get(1).getStart());
			assertEquals(2, model.getTasks().size());
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	void aParseErrorKeepsTheTasks() throws Exception {
		AgendaModel model = new AgendaModel("T", null, 1, 5);
		model.setTasks("<calendar id=\"a:b\"><items>" + appt("1", "name=\"x\"", "<s d=\"20240611T090000Z\"/>", "<e d=\"20240611T100000Z\"/>")
				+ "</items></calendar>", utc("20240611T1000"));
		assertThrows(JDOMException.class, () -> model.setTasks("<calendar><items>"));
		assertEquals(1, model.getTasks().size());
	}
}
