/*
 * Holds one service's last OK, warning, unknown and critical times plus an obsess flag, and turns
 * them into a JDOM "service" element. HostModel.toXml nests one such element per service it holds.
 * toXml lets the superclass add its shared attributes first and then appends the four times and
 * the flag.
 */
package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.jdom2.Element;

@XStreamAlias("service")
public class ServiceModel extends ElementModel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * All four times default to the moment of construction, so toXml has a value to format unless
	 * a setter stores null.
	 */
	@XStreamAsAttribute
	protected ZonedDateTime lastTimeOk       = ZonedDateTime.now();
	
	@XStreamAsAttribute
	protected ZonedDateTime lastTimeWarning  = ZonedDateTime.now();
	
	@XStreamAsAttribute
	protected ZonedDateTime lastTimeUnknown  = ZonedDateTime.now();
	
	@XStreamAsAttribute
	protected ZonedDateTime lastTimeCritical = ZonedDateTime.now();
	
	@XStreamAsAttribute
	protected boolean obsessOverService = false;
	
	public ServiceModel(String uuid) {
		super(uuid);
	}

	public ZonedDateTime getLastTimeOk() {
		return lastTimeOk;
	}

	public ZonedDateTime getLastTimeWarning() {
		return lastTimeWarning;
	}

	public ZonedDateTime getLastTimeUnknown() {
		return lastTimeUnknown;
	}

	public ZonedDateTime getLastTimeCritical() {
		return lastTimeCritical;
	}

	public void setLastTimeOk(ZonedDateTime lastTimeOk) {
		this.lastTimeOk = lastTimeOk;
	}

	public void setLastTimeWarning(ZonedDateTime lastTimeWarning) {
		this.lastTimeWarning = lastTimeWarning;
	}

	public void setLastTimeUnknown(ZonedDateTime lastTimeUnknown) {
		this.lastTimeUnknown = lastTimeUnknown;
	}

	public void setLastTimeCritical(ZonedDateTime lastTimeCritical) {
		this.lastTimeCritical = lastTimeCritical;
	}

	public boolean isObsessOverService() {
		return obsessOverService;
	}

	public void setObsessOverService(boolean obsessOverService) {
		this.obsessOverService = obsessOverService;
	}

	@Override
	public Element toXml() {
		// Same pattern as HostModel: each time keeps its own zone and ends with that zone's short
		// name.
		final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
		
		Element xml = new Element("service");
		// Shared superclass attributes go in before the state times.
		super.addToXml(xml);
		xml.setAttribute("last_time_ok", lastTimeOk.format(formatter));
		xml.setAttribute("last_time_warning", lastTimeWarning.format(formatter));
		xml.setAttribute("last_time_unknown", lastTimeUnknown.format(formatter));
		xml.setAttribute("last_time_critical", lastTimeCritical.format(formatter));
		xml.setAttribute("obsess_over_service", Boolean.toString(obsessOverService));
		return xml;
	}
}
