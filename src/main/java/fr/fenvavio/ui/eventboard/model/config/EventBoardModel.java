package fr.fenvavio.ui.eventboard.model.config;

import java.awt.Font;

/**
 * Configuration of an event board. Its groups are the levels (level value and row colour).
 */
public class EventBoardModel extends EventZoneModel {

	private String m_fieldForSorting = null;
	private int m_eventSortingMode = 1;
	private int m_severity = -1;
	private String m_fieldForLevel = null;
	private int m_purgeAfter = -1;
	private String m_purgeTimeLimitFieldReference = null;

	public EventBoardModel(int x, int y, int width, int height, boolean opaque, Font font, String label) {
		super(x, y, width, height, opaque, font, label);
	}

	/**
	 * @return the id of the field events are sorted on inside a level; null for document order
	 */
	public String getFieldForSorting() {
		return m_fieldForSorting;
	}

	public void setFieldForSorting(String fieldForSorting) {
		m_fieldForSorting = fieldForSorting;
	}

	/**
	 * @return 1 for ascending, any other value for descending
	 */
	public int getEventSortingMode() {
		return m_eventSortingMode;
	}

	public void setEventSortingMode(int eventSortingMode) {
		m_eventSortingMode = eventSortingMode;
	}

	/**
	 * @return the minimum level shown; negative for all
	 */
	public int getSeverity() {
		return m_severity;
	}

	public void setSeverity(int severity) {
		m_severity = severity;
	}

	/**
	 * @return the id of the integer field giving the level; null to put every event at level 0
	 */
	public String getFieldForLevel() {
		return m_fieldForLevel;
	}

	public void setFieldForLevel(String fieldForLevel) {
		m_fieldForLevel = fieldForLevel;
	}

	/**
	 * @return the number of time window units an event is kept after its time limit; negative
	 *         for no purge
	 */
	public int getPurgeAfter() {
		return m_purgeAfter;
	}

	public void setPurgeAfter(int purgeAfter) {
		m_purgeAfter = purgeAfter;
	}

	/**
	 * @return the id of the time field the purge delay starts from
	 */
	public String getPurgeTimeLimitFieldReference() {
		return m_purgeTimeLimitFieldReference;
	}

	public void setPurgeTimeLimitFieldReference(String purgeTimeLimitFieldReference) {
		m_purgeTimeLimitFieldReference = purgeTimeLimitFieldReference;
	}
}
