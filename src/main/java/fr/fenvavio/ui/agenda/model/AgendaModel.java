package fr.fenvavio.ui.agenda.model;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.Filters;

import fr.fenvavio.common.Xml2Utils;

/**
 * A calendar: its title and its tasks (the appointments of a Zimbra
 * calendar) within a window of days in the past and in the future.
 */
public class AgendaModel {

	private volatile String m_title;
	private final int m_numberOfDaysInPast;
	private final int m_numberOfDaysInFuture;
	private volatile List<Task> m_tasks = Collections.emptyList();

	public AgendaModel(String title, String id, int numberOfDaysInPast, int numberOfDaysInFuture) {
		m_title = title;
		m_numberOfDaysInPast = numberOfDaysInPast;
		m_numberOfDaysInFuture = numberOfDaysInFuture;
	}

	/**
	 * A calendar by name, with the numbers of days in the past and in the future as text.
	 */
	public AgendaModel(String calendarName, String daysInPast, String daysInFuture) {
		this(calendarName, null, Integer.parseInt(daysInPast.trim()), Integer.parseInt(daysInFuture.trim()));
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public int getNumberOfDaysInPast() {
		return m_numberOfDaysInPast;
	}

	public int getNumberOfDaysInFuture() {
		return m_numberOfDaysInFuture;
	}

	/**
	 * @return the tasks of the last calendar read, by start time
	 */
	public List<Task> getTasks() {
		return m_tasks;
	}

	/**
	 * @return 00:00 of the first day of the window (today minus the days in the past)
	 */
	public Date getWindowStart(Date now) {
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -m_numberOfDaysInPast);
		return c.getTime();
	}

	/**
	 * @return 24:00 of the last day of the window (today plus the days in the future)
	 */
	public Date getWindowEnd(Date now) {
		Calendar c = Calendar.getInstance();
		c.setTime(getWindowStart(now));
		c.add(Calendar.DAY_OF_MONTH, m_numberOfDaysInPast + m_numberOfDaysInFuture + 1);
		return c.getTime();
	}

	/**
	 * Reads the tasks of a calendar: {@code <calendar id="user:cal"><items><appt id=".."><inv><comp name=".." status="..">
	 * <s d=".."/><e d=".."/><desc>..</desc></comp></inv></appt>...</items></calendar>}. Cancelled
	 * appointments and those outside the window are left out. On a parse error the old tasks stay.
	 */
	public void setTasks(String xml) throws JDOMException, IOException {
		setTasks(xml, new Date());
	}

	void setTasks(String xml, Date now) throws JDOMException, IOException {
		Element root = Xml2Utils.getRootElement(xml);
		Date windowStart = getWindowStart(now);
		Date windowEnd = getWindowEnd(now);
		List<Task> tasks = new ArrayList<Task>();
		for (Element appt : root.getDescendants(Filters.element())) {
			if (!appt.getName().equals("appt")) {
				continue;
			}
			Task task = readTask(appt);
			if (task != null && !"CANC".equals(task.status) && task.end.after(windowStart) && task.start.before(windowEnd)) {
				tasks.add(task);
			}
		}
		tasks.sort(Comparator.comparing(Task::getStart));
		m_tasks = Collections.unmodifiableList(tasks);
	}

	private static Task readTask(Element appt) {
		Element comp = descendant(appt, "comp");
		Element s = comp == null ? null : descendant(comp, "s");
		if (s == null) {
			return null;
		}
		Task retour = new Task();
		retour.name = comp.getAttributeValue("name", "");
		retour.status = comp.getAttributeValue("status");
		retour.allDay = "1".equals(comp.getAttributeValue("allDay"));
		Element desc = descendant(comp, "desc");
		if (desc == null) {
			desc = descendant(comp, "fr");
		}
		retour.description = desc == null ? "" : desc.getTextTrim();
		retour.start = parseDate(s);
		Element e = descendant(comp, "e");
		retour.end = e == null ? retour.start : parseDate(e);
		if (retour.start == null || retour.end == null) {
			return null;
		}
		if (retour.allDay && !retour.end.after(retour.start)) {
			retour.end = new Date(retour.start.getTime() + 24L * 3600 * 1000);
		}
		return retour;
	}

	private static Element descendant(Element parent, String name) {
		for (Element e : parent.getDescendants(Filters.element())) {
			if (e.getName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Zimbra date of an s or e element: u (epoch ms) when present, else d as yyyyMMdd'T'HHmmss in the
	 * zone tz (a trailing Z: UTC; no or unknown tz: the local zone) or yyyyMMdd for a whole day.
	 */
	static Date parseDate(Element e) {
		String u = e.getAttributeValue("u");
		if (u != null) {
			try {
				return new Date(Long.parseLong(u.trim()));
			} catch (NumberFormatException ex) {
				// d is read instead
			}
		}
		String d = e.getAttributeValue("d");
		if (d == null) {
			return null;
		}
		String tz = e.getAttributeValue("tz");
		TimeZone zone = TimeZone.getDefault();
		if (d.endsWith("Z")) {
			d = d.substring(0, d.length() - 1);
			zone = TimeZone.getTimeZone("UTC");
		} else if (tz != null && ZoneId.getAvailableZoneIds().contains(tz)) {
			zone = TimeZone.getTimeZone(tz);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(d.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss");
		sdf.setLenient(false);
		sdf.setTimeZone(zone);
		try {
			return sdf.parse(d);
		} catch (ParseException ex) {
			return null;
		}
	}

	/**
	 * An appointment: its subject, times, description and status (TENT, CONF, CANC...).
	 */
	public static class Task {
		private String name;
		private Date start;
		private Date end;
		private String description;
		private String status;
		private boolean allDay;

		public String getName() {
			return name;
		}

		public Date getStart() {
			return start;
		}

		public Date getEnd() {
			return end;
		}

		public String getDescription() {
			return description;
		}

		public String getStatus() {
			return status;
		}
	}
}
