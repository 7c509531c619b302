package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;

/**
 * State of one monitored element: check results, notification flags and timing, plus
 * acknowledgements, downtimes and parsed metrics. addToXml fills a caller-supplied element with
 * all of it.
 */
public abstract class ElementModel extends AbstractElementModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/* ****** PRIVATE ******* */

	private final ConcurrentMap<ZonedDateTime, DowntimeModel> downtime = new ConcurrentHashMap<>();
	private final ConcurrentMap<ZonedDateTime, AcknowledgeModel> acknowledge = new ConcurrentHashMap<>();
	/**
	 * Keyed by metric name; setPerfdata updates an existing entry in place rather than replacing
	 * it.
	 */
	private final ConcurrentMap<String, MetricModel> perfdata = new ConcurrentHashMap<>();

	@XStreamAsAttribute
	protected boolean hard = false;

	/* ******* PROTECTED ********** */

	@XStreamAsAttribute
	protected int currentState = 0;
	@XStreamAsAttribute
	protected String output = "";
	@XStreamAsAttribute
	protected String longOutput = "";
	@XStreamAsAttribute
	protected ZonedDateTime lastCheck = ZonedDateTime.now();
	@XStreamAsAttribute
	protected ZonedDateTime lastStateChange = ZonedDateTime.now();
	@XStreamAsAttribute
	protected boolean problemHasBeenAcknowledged = false;
	@XStreamAsAttribute
	protected int currentNotificationNumber = 0;
	@XStreamAsAttribute
	protected boolean scheduledDowntimeDepth = false;
	@XStreamAsAttribute
	protected ZonedDateTime lastHardStateChange = ZonedDateTime.now();
	@XStreamAsAttribute
	protected ZonedDateTime statusUpdateTime = ZonedDateTime.now();

	@XStreamAsAttribute
	protected String perfdataString = "";

	@XStreamAsAttribute
	protected ZonedDateTime statusExpirationTime = null;
	@XStreamAsAttribute
	protected boolean hasBeenChecked = false;
	@XStreamAsAttribute
	protected boolean shouldBeScheduled = false;
	@XStreamAsAttribute
	protected int currentCheckAttempt = 0;
	@XStreamAsAttribute
	protected int maxCheckAttempts = 0;
	@XStreamAsAttribute
	protected ZonedDateTime nextCheck = ZonedDateTime.of(1990, 1, 1, 0, 0, 0, 0,ZoneId.of("GMT"));
	@XStreamAsAttribute
	protected int checkType = 0;
	@XStreamAsAttribute
	protected int lastHardState = 4;
	@XStreamAsAttribute
	protected ZonedDateTime lastNotification = ZonedDateTime.of(1990, 1, 1, 0, 0, 0, 0,ZoneId.of("GMT"));
	@XStreamAsAttribute
	protected ZonedDateTime nextNotification = ZonedDateTime.of(1990, 1, 1, 0, 0, 0, 0,ZoneId.of("GMT"));
	@XStreamAsAttribute
	protected boolean noMoreNotifications = false;
	@XStreamAsAttribute
	protected boolean notificationsEnabled = false;
	@XStreamAsAttribute
	protected int acknowledgementType = 0;
	@XStreamAsAttribute
	protected boolean passiveChecksEnabled = false;
	@XStreamAsAttribute
	protected boolean activeChecksEnabled = false;
	@XStreamAsAttribute
	protected boolean eventHandlerEnabled = false;
	@XStreamAsAttribute
	protected boolean flapDetectionEnabled = false;
	@XStreamAsAttribute
	protected boolean isFlapping = false;
	@XStreamAsAttribute
	protected float percentStateChange = -1;
	@XStreamAsAttribute
	protected float latency = -1;
	@XStreamAsAttribute
	protected float executionTime = -1;
	@XStreamAsAttribute
	protected boolean failurePredictionEnabled = false;
	@XStreamAsAttribute
	protected boolean processPerformanceData = false;
	@XStreamAsAttribute
	protected String checkCommand = "";
	@XStreamAsAttribute
	protected int normalCheckInterval = 0;
	@XStreamAsAttribute
	protected int retryCheckInterval = 0;
	@XStreamAsAttribute
	protected int stateType = 1;
	@XStreamAsAttribute
	protected String notes = "";

	@XStreamOmitField
	private static final Pattern p = Pattern.compile("(-?\\d+((,|\\.)*\\d*))\\D*");

	/* ****** PUBLIC ******* */

	public ElementModel() {
	}

	/**
	 * @param uuid
	 */
	public ElementModel(String uuid) {
		super(CollectorModelType.NAGIOS, uuid);
	}

	/**
	 * @param perfdata space-separated list of name=value;warn;crit;min;max entries
	 */
	public void setPerfdata(String perfdata) {
		// Tokens are split on single spaces. A token without exactly one "=" is ignored. Metrics
		// absent from this string stay in the map, so calls merge rather than replace. A null
		// argument throws before any try block.
		for (String data : perfdata.split(" ")) {
			try {
				String metric[] = data.split("=");
				if (metric.length == 2) {
					String name = metric[0];
					String values = metric[1];
					String fields[] = values.split(";");
					// Reuses the existing metric, so fields not present in this string keep their
					// earlier values.
					MetricModel nmm = this.perfdata.get(name);
					if (nmm == null) {
						nmm = new MetricModel();
						this.perfdata.put(name, nmm);
					}
					// The unit is the first field with the numeric text removed: "12.5ms" gives
					// value "12.5" and unit "ms". With no digits the value is "", the unit is the
					// whole field, and the parse below fails.
					String value = this.getNumbers(fields[0]);
					nmm.setName(name);
					nmm.setUnit(fields[0].replace(value, ""));
					try {
						// Commas become dots so "0,5" parses as 0.5.
						nmm.setValue(Double.parseDouble(value.replace(",", ".")));
						// Warning and critical need at least three fields. An empty field leaves
						// the previous threshold untouched.
						if (fields.length >= 3) {
							if (!fields[1].isEmpty()) {
								nmm.setWarning(Double.parseDouble(this.getNumbers(fields[1]).replace(",", ".")));
							}
							if (!fields[2].isEmpty()) {
								nmm.setCritical(Double.parseDouble(this.getNumbers(fields[2]).replace(",", ".")));
							}
						}
						// Minimum and maximum are read only with exactly five fields, so a
						// four-field entry sets neither.
						if (fields.length == 5) {
							if (!fields[3].isEmpty()) {
								nmm.setMinimum(Double.parseDouble(this.getNumbers(fields[3]).replace(",", ".")));
							}
							if (!fields[4].isEmpty()) {
								nmm.setMaximum(Double.parseDouble(this.getNumbers(fields[4]).replace(",", ".")));
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				System.err.println("Error in perfdata " + data);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" when the value contains no digit or matching fails.
	 */
	private String getNumbers(String value) {
		Matcher m = null;
		try {
			m = p.matcher(value);
			if (!m.find()) {
				return "";
			}
			return m.group(1);
		} catch (Exception e) {
			System.err.println("Error in perfdata " + m + " " + value);
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return the output
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * @param output the output to set
	 */
	public void setOutput(String output) {
		this.output = output;
	}

	/**
	 * @return the longOutput
	 */
	public String getLongOutput() {
		return longOutput;
	}

	/**
	 * @param longOutput the longOutput to set
	 */
	public void setLongOutput(String longOutput) {
		this.longOutput = longOutput;
	}

	/**
	 * @return the lastCheck
	 */
	public ZonedDateTime getLastCheck() {
		return lastCheck;
	}

	/**
	 * @param lastCheck the lastCheck to set
	 */
	public void setLastCheck(ZonedDateTime lastCheck) {
		this.lastCheck = lastCheck;
	}

	/**
	 * @return the lastStateChange
	 */
	public ZonedDateTime getLastStateChange() {
		return lastStateChange;
	}

	/**
	 * @param lastStateChange the lastStateChange to set
	 */
	public void setLastStateChange(ZonedDateTime lastStateChange) {
		this.lastStateChange = lastStateChange;
	}

	/**
	 * @return the isHard
	 */
	public boolean isHard() {
		return hard;
	}

	/**
	 * @param isHard the isHard to set
	 */
	public void setHard(boolean isHard) {
		this.hard = isHard;
	}

	/**
	 * @return the problemHasBeenAcknowledged
	 */
	public boolean isProblemHasBeenAcknowledged() {
		return problemHasBeenAcknowledged;
	}

	/**
	 * @param problemHasBeenAcknowledged the problemHasBeenAcknowledged to set
	 */
	public void setProblemHasBeenAcknowledged(boolean problemHasBeenAcknowledged) {
		this.problemHasBeenAcknowledged = problemHasBeenAcknowledged;
	}

	/**
	 * @return the currentNotificationNumber
	 */
	public int getCurrentNotificationNumber() {
		return currentNotificationNumber;
	}

	/**
	 * @param currentNotificationNumber the currentNotificationNumber to set
	 */
	public void setCurrentNotificationNumber(int currentNotificationNumber) {
		this.currentNotificationNumber = currentNotificationNumber;
	}

	/**
	 * @return the scheduledDowntimeDepth
	 */
	public boolean isScheduledDowntimeDepth() {
		return scheduledDowntimeDepth;
	}

	/**
	 * @param scheduledDowntimeDepth the scheduledDowntimeDepth to set
	 */
	public void setScheduledDowntimeDepth(boolean scheduledDowntimeDepth) {
		this.scheduledDowntimeDepth = scheduledDowntimeDepth;
	}

	/**
	 * @return the downtime
	 */
	public Collection<DowntimeModel> getDowntimeValues() {
		return downtime.values();
	}

	/**
	 * @param values the downtime to set
	 */
	public void setDowntimeValues(Collection<DowntimeModel> values) {
		// Adds or replaces by date. Existing entries with other dates are kept.
		for (DowntimeModel value : values) {
			downtime.put(value.getDate(), value);
		}
	}

	/**
	 * @return downtime
	 */
	public ConcurrentMap<ZonedDateTime, DowntimeModel> getDowntime() {
		return downtime;
	}

	/**
	 * @return the acknowledge
	 */
	public Collection<AcknowledgeModel> getAcknowledgeValues() {
		return acknowledge.values();
	}

	/**
	 * @param values the acknowledge to set
	 */
	public void setAcknowledgeValues(Collection<AcknowledgeModel> values) {
		// Same merge rule as downtime: keyed by date, nothing is removed.
		for (AcknowledgeModel value : values) {
			acknowledge.put(value.getDate(), value);
		}
	}

	/**
	 * @return acknowledge
	 */
	public ConcurrentMap<ZonedDateTime, AcknowledgeModel> getAcknowledge() {
		return acknowledge;
	}

	/**
	 * @return the perfdata
	 */
	public Collection<MetricModel> getPerfdataValues() {
		return perfdata.values();
	}

	/**
	 * @param values the perfdata to set
	 */
	public void setPerfdataValues(Collection<MetricModel> values) {
		// Adds or replaces by metric name. Existing metrics are kept.
		for (MetricModel value : values) {
			perfdata.put(value.getName(), value);
		}
	}

	/**
	 * @return perfdata
	 */
	public ConcurrentMap<String, MetricModel> getPerfdata() {
		return perfdata;
	}

	/**
	 * @return the lastHardStateChange
	 */
	public ZonedDateTime getLastHardStateChange() {
		return lastHardStateChange;
	}

	/**
	 * @param lastHardStateChange the lastHardStateChange to set
	 */
	public void setLastHardStateChange(ZonedDateTime lastHardStateChange) {
		this.lastHardStateChange = lastHardStateChange;
	}

	/**
	 * @return the currentState, or 3 when the status has expired
	 */
	public int getCurrentState() {
		if (this.statusExpirationTime != null && this.statusUpdateTime != null
				&& this.statusExpirationTime.toEpochSecond() > 0
				&& this.statusExpirationTime.isBefore(ZonedDateTime.now())) {
			return 3;
		}
		return currentState;
	}

	/**
	 * @param currentState the currentState to set
	 */
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	/**
	 * @return the hasBeenChecked
	 */
	public boolean isHasBeenChecked() {
		return hasBeenChecked;
	}

	/**
	 * @return the shouldBeScheduled
	 */
	public boolean isShouldBeScheduled() {
		return shouldBeScheduled;
	}

	/**
	 * @return the currentCheckAttempt
	 */
	public int getCurrentCheckAttempt() {
		return currentCheckAttempt;
	}

	/**
	 * @return the maxCheckAttempts
	 */
	public int getMaxCheckAttempts() {
		return maxCheckAttempts;
	}

	/**
	 * @return the nextCheck
	 */
	public ZonedDateTime getNextCheck() {
		return nextCheck;
	}

	/**
	 * @return the checkType
	 */
	public int getCheckType() {
		return checkType;
	}

	/**
	 * @return the lastHardState
	 */
	public int getLastHardState() {
		return lastHardState;
	}

	/**
	 * @return the lastNotification
	 */
	public ZonedDateTime getLastNotification() {
		return lastNotification;
	}

	/**
	 * @return the nextNotification
	 */
	public ZonedDateTime getNextNotification() {
		return nextNotification;
	}

	/**
	 * @return the noMoreNotifications
	 */
	public boolean isNoMoreNotifications() {
		return noMoreNotifications;
	}

	/**
	 * @return the notificationsEnabled
	 */
	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	/**
	 * @return the acknowledgementType
	 */
	public int getAcknowledgementType() {
		return acknowledgementType;
	}

	/**
	 * @return the passiveChecksEnabled
	 */
	public boolean isPassiveChecksEnabled() {
		return passiveChecksEnabled;
	}

	/**
	 * @return the activeChecksEnabled
	 */
	public boolean isActiveChecksEnabled() {
		return activeChecksEnabled;
	}

	/**
	 * @return the eventHandlerEnabled
	 */
	public boolean isEventHandlerEnabled() {
		return eventHandlerEnabled;
	}

	/**
	 * @return the flapDetectionEnabled
	 */
	public boolean isFlapDetectionEnabled() {
		return flapDetectionEnabled;
	}

	/**
	 * @return the isFlapping
	 */
	public boolean isFlapping() {
		return isFlapping;
	}

	/**
	 * @return the percentStateChange
	 */
	public float getPercentStateChange() {
		return percentStateChange;
	}

	/**
	 * @return the latency
	 */
	public float getLatency() {
		return latency;
	}

	/**
	 * @return the executionTime
	 */
	public float getExecutionTime() {
		return executionTime;
	}

	/**
	 * @return the failurePredictionEnabled
	 */
	public boolean isFailurePredictionEnabled() {
		return failurePredictionEnabled;
	}

	/**
	 * @return the processPerformanceData
	 */
	public boolean isProcessPerformanceData() {
		return processPerformanceData;
	}

	/**
	 * @return the checkCommand
	 */
	public String getCheckCommand() {
		return checkCommand;
	}

	/**
	 * @return the normalCheckInterval
	 */
	public int getNormalCheckInterval() {
		return normalCheckInterval;
	}

	/**
	 * @return the retryCheckInterval
	 */
	public int getRetryCheckInterval() {
		return retryCheckInterval;
	}

	/**
	 * @param hasBeenChecked the hasBeenChecked to set
	 */
	public void setHasBeenChecked(boolean hasBeenChecked) {
		this.hasBeenChecked = hasBeenChecked;
	}

	/**
	 * @param shouldBeScheduled the shouldBeScheduled to set
	 */
	public void setShouldBeScheduled(boolean shouldBeScheduled) {
		this.shouldBeScheduled = shouldBeScheduled;
	}

	/**
	 * @param currentCheckAttempt the currentCheckAttempt to set
	 */
	public void setCurrentCheckAttempt(int currentCheckAttempt) {
		this.currentCheckAttempt = currentCheckAttempt;
	}

	/**
	 * @param maxCheckAttempts the maxCheckAttempts to set
	 */
	public void setMaxCheckAttempts(int maxCheckAttempts) {
		this.maxCheckAttempts = maxCheckAttempts;
	}

	/**
	 * @param nextCheck the nextCheck to set
	 */
	public void setNextCheck(ZonedDateTime nextCheck) {
		this.nextCheck = nextCheck;
	}

	/**
	 * @param checkType the checkType to set
	 */
	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	/**
	 * @param lastHardState the lastHardState to set
	 */
	public void setLastHardState(int lastHardState) {
		this.lastHardState = lastHardState;
	}

	/**
	 * @param lastNotification the lastNotification to set
	 */
	public void setLastNotification(ZonedDateTime lastNotification) {
		this.lastNotification = lastNotification;
	}

	/**
	 * @param nextNotification the nextNotification to set
	 */
	public void setNextNotification(ZonedDateTime nextNotification) {
		this.nextNotification = nextNotification;
	}

	/**
	 * @param noMoreNotifications the noMoreNotifications to set
	 */
	public void setNoMoreNotifications(boolean noMoreNotifications) {
		this.noMoreNotifications = noMoreNotifications;
	}

	/**
	 * @param notificationsEnabled the notificationsEnabled to set
	 */
	public void setNotificationsEnabled(boolean notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}

	/**
	 * @param acknowledgementType the acknowledgementType to set
	 */
	public void setAcknowledgementType(int acknowledgementType) {
		this.acknowledgementType = acknowledgementType;
	}

	/**
	 * @param passiveChecksEnabled the passiveChecksEnabled to set
	 */
	public void setPassiveChecksEnabled(boolean passiveChecksEnabled) {
		this.passiveChecksEnabled = passiveChecksEnabled;
	}

	/**
	 * @param activeChecksEnabled the activeChecksEnabled to set
	 */
	public void setActiveChecksEnabled(boolean activeChecksEnabled) {
		this.activeChecksEnabled = activeChecksEnabled;
	}

	/**
	 * @param eventHandlerEnabled the eventHandlerEnabled to set
	 */
	public void setEventHandlerEnabled(boolean eventHandlerEnabled) {
		this.eventHandlerEnabled = eventHandlerEnabled;
	}

	/**
	 * @param flapDetectionEnabled the flapDetectionEnabled to set
	 */
	public void setFlapDetectionEnabled(boolean flapDetectionEnabled) {
		this.flapDetectionEnabled = flapDetectionEnabled;
	}

	/**
	 * @param isFlapping the isFlapping to set
	 */
	public void setFlapping(boolean isFlapping) {
		this.isFlapping = isFlapping;
	}

	/**
	 * @param percentStateChange the percentStateChange to set
	 */
	public void setPercentStateChange(float percentStateChange) {
		this.percentStateChange = percentStateChange;
	}

	/**
	 * @param latency the latency to set
	 */
	public void setLatency(float latency) {
		this.latency = latency;
	}

	/**
	 * @param executionTime the executionTime to set
	 */
	public void setExecutionTime(float executionTime) {
		this.executionTime = executionTime;
	}

	/**
	 * @param failurePredictionEnabled the failurePredictionEnabled to set
	 */
	public void setFailurePredictionEnabled(boolean failurePredictionEnabled) {
		this.failurePredictionEnabled = failurePredictionEnabled;
	}

	/**
	 * @param processPerformanceData the processPerformanceData to set
	 */
	public void setProcessPerformanceData(boolean processPerformanceData) {
		this.processPerformanceData = processPerformanceData;
	}

	/**
	 * @param checkCommand the checkCommand to set
	 */
	public void setCheckCommand(String checkCommand) {
		this.checkCommand = checkCommand;
	}

	/**
	 * @param normalCheckInterval the normalCheckInterval to set
	 */
	public void setNormalCheckInterval(int normalCheckInterval) {
		this.normalCheckInterval = normalCheckInterval;
	}

	/**
	 * @param retryCheckInterval the retryCheckInterval to set
	 */
	public void setRetryCheckInterval(int retryCheckInterval) {
		this.retryCheckInterval = retryCheckInterval;
	}

	/**
	 * @return the statusUpdateTime
	 */
	public ZonedDateTime getStatusUpdateTime() {
		return statusUpdateTime;
	}

	/**
	 * @param statusUpdateTime the statusUpdateTime to set
	 */
	public void setStatusUpdateTime(ZonedDateTime statusUpdateTime) {
		this.statusUpdateTime = statusUpdateTime;
	}

	/**
	 * @return the stateType
	 */
	public int getStateType() {
		return stateType;
	}

	/**
	 * @param stateType the stateType to set
	 */
	public void setStateType(int stateType) {
		this.stateType = stateType;
	}

	/**
	 * @return the perfdataString
	 */
	public String getPerfdataString() {
		// Never returns null, so the perfdata attribute always gets a string.
		return perfdataString == null ? "" : perfdataString;
	}

	/**
	 * @param perfdataString the perfdataString to set
	 */
	public void setPerfdataString(String perfdataString) {
		// Null is stored as "", keeping the getter and addToXml free of null.
		this.perfdataString = perfdataString == null ? "" : perfdataString;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Fills the given element rather than creating one. Dates use "yyyy-MM-dd HH:mm:ss z", so the
	 * 1990 defaults print as "1990-01-01 00:00:00 GMT". A null date field throws here.
	 */
	public void addToXml(Element xml) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");

		xml.setAttribute("id", this.getId());
		xml.setAttribute("display_name", this.getName());
		// A null alias is written as "".
		xml.setAttribute("alias", this.getAlias() == null ? "" : this.getAlias());
		xml.setAttribute("isHard", Boolean.toString(this.hard));
		xml.setAttribute("has_been_checked", Boolean.toString(this.hasBeenChecked));
		xml.setAttribute("problem_has_been_acknowledged", Boolean.toString(this.problemHasBeenAcknowledged));
		xml.setAttribute("scheduled_downtime_depth", Boolean.toString(this.scheduledDowntimeDepth));
		xml.setAttribute("should_be_scheduled", Boolean.toString(this.shouldBeScheduled));
		xml.setAttribute("no_more_notifications", Boolean.toString(this.noMoreNotifications));
		xml.setAttribute("notifications_enabled", Boolean.toString(this.notificationsEnabled));
		xml.setAttribute("passive_checks_enabled", Boolean.toString(this.passiveChecksEnabled));
		xml.setAttribute("active_checks_enabled", Boolean.toString(this.activeChecksEnabled));
		xml.setAttribute("event_handler_enabled", Boolean.toString(this.eventHandlerEnabled));
		xml.setAttribute("flap_detection_enabled", Boolean.toString(this.flapDetectionEnabled));
		xml.setAttribute("is_flapping", Boolean.toString(this.isFlapping));
		xml.setAttribute("failure_prediction_enabled", Boolean.toString(this.failurePredictionEnabled));
		xml.setAttribute("process_performance_data", Boolean.toString(this.processPerformanceData));
		xml.setAttribute("output", this.output);
		xml.setAttribute("long_output", this.longOutput);
		xml.setAttribute("check_command", this.checkCommand);
		xml.setAttribute("long_output", this.longOutput);
		xml.setAttribute("last_check", this.lastCheck.format(formatter));
		xml.setAttribute("last_state_change", this.lastStateChange.format(formatter));
		xml.setAttribute("last_hard_state_change", this.lastHardStateChange.format(formatter));
		xml.setAttribute("status_update_time", this.statusUpdateTime.format(formatter));
		xml.setAttribute("next_check", this.nextCheck.format(formatter));
		xml.setAttribute("last_notification", this.lastNotification.format(formatter));
		xml.setAttribute("next_notification", this.nextNotification.format(formatter));
		// Goes through the getter, so an expired status is written as 3, not as the stored value.
		xml.setAttribute("current_state", Integer.toString(this.getCurrentState()));
		xml.setAttribute("current_notification_number", Integer.toString(this.currentNotificationNumber));
		xml.setAttribute("current_check_attempt", Integer.toString(this.currentCheckAttempt));
		xml.setAttribute("max_check_attempts", Integer.toString(this.maxCheckAttempts));
		xml.setAttribute("check_type", Integer.toString(this.checkType));
		xml.setAttribute("last_hard_state", Integer.toString(this.lastHardState));
		xml.setAttribute("acknowledgement_type", Integer.toString(this.acknowledgementType));
		xml.setAttribute("normal_check_interval", Integer.toString(this.normalCheckInterval));
		xml.setAttribute("retry_check_interval", Integer.toString(this.retryCheckInterval));
		xml.setAttribute("state_type", Integer.toString(this.stateType));
		xml.setAttribute("percent_state_change", Float.toString(this.percentStateChange));
		xml.setAttribute("latency", Float.toString(this.latency));
		xml.setAttribute("execution_time", Float.toString(this.executionTime));

		xml.setAttribute("perfdata", this.getPerfdataString());

		// Children are added as acknowledgements, then downtimes, then metrics. A failing child is
		// skipped on its own, and the others are still added.
		for (AcknowledgeModel nam : acknowledge.values()) {
			try {
				xml.addContent(nam.toXml());
			} catch (Exception e) {
			}
		}

		for (DowntimeModel ndm : downtime.values()) {
			try {
				xml.addContent(ndm.toXml());
			} catch (Exception e) {
			}
		}

		for (MetricModel nmm : perfdata.values()) {
			try {
				xml.addContent(nmm.toXml());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @return the statusExpirationTime
	 */
	public ZonedDateTime getStatusExpirationTime() {
		return statusExpirationTime;
	}

	/**
	 * @param statusExpirationTime the statusExpirationTime to set
	 */
	public void setStatusExpirationTime(ZonedDateTime statusExpirationTime) {
		this.statusExpirationTime = statusExpirationTime;
	}
}
