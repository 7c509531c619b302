package fr.fenvavio.ui.eventboard.model.config;

import java.awt.Font;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;

/**
 * Settings shared by the zones fed with events (board, group summaries, group counters): the time
 * window, the groups (values of the grouping field with label and colour) and the columns of the
 * event rows.
 */
public class EventZoneModel extends ZoneModel {

	private String m_timeWindowFieldReference = null;
	private boolean m_slidingTimeWindow = true;
	private ChronoUnit m_timeWindowUnit = ChronoUnit.HOURS;
	private int m_timeWindowInf = 0;
	private int m_timeWindowSup = 0;
	private List<EventGroupModel> m_groups = Collections.emptyList();
	private List<EventColumnModel> m_columns = Collections.emptyList();

	public EventZoneModel(int x, int y, int width, int height, boolean opaque, Font font, String label) {
		super(x, y, width, height, opaque, font, label);
	}

	/**
	 * @return the id of the time field the window applies to; null for no window
	 */
	public String getTimeWindowFieldReference() {
		return m_timeWindowFieldReference;
	}

	public void setTimeWindowFieldReference(String timeWindowFieldReference) {
		m_timeWindowFieldReference = timeWindowFieldReference;
	}

	/**
	 * @return true when the window moves with the current time, false when it starts at the current
	 *         time truncated to the unit
	 */
	public boolean isSlidingTimeWindow() {
		return m_slidingTimeWindow;
	}

	public void setSlidingTimeWindow(boolean slidingTimeWindow) {
		m_slidingTimeWindow = slidingTimeWindow;
	}

	public ChronoUnit getTimeWindowUnit() {
		return m_timeWindowUnit;
	}

	public void setTimeWindowUnit(ChronoUnit timeWindowUnit) {
		m_timeWindowUnit = timeWindowUnit;
	}

	/**
	 * @return the window start, in units from its base
	 */
	public int getTimeWindowInf() {
		return m_timeWindowInf;
	}

	public void setTimeWindowInf(int timeWindowInf) {
		m_timeWindowInf = timeWindowInf;
	}

	/**
	 * @return the window end (excluded), in units from its base
	 */
	public int getTimeWindowSup() {
		return m_timeWindowSup;
	}

	public void setTimeWindowSup(int timeWindowSup) {
		m_timeWindowSup = timeWindowSup;
	}

	public List<EventGroupModel> getGroups() {
		return m_groups;
	}

	public void setGroups(List<EventGroupModel> groups) {
		m_groups = groups;
	}

	public List<EventColumnModel> getColumns() {
		return m_columns;
	}

	public void setColumns(List<EventColumnModel> columns) {
		m_columns = columns;
	}
}
