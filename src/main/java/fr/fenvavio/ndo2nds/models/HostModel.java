/*
 * Holds one host's state (last up, down and unreachable times, an obsess flag, an address, its
 * host group names and its services keyed by id) and turns it into a JDOM "host" element. Services
 * and host groups live in concurrent maps that the *Values setters merge into without clearing,
 * and the getters hand out the live maps or views. toXml first lets the superclass add its shared
 * attributes, then adds the time and flag attributes, one hostgroup child per entry, and finally
 * each service's own element.
 */
package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdom2.Element;

@XStreamAlias("host")
public class HostModel extends ElementModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by each service's getId, so a service added later with the same id replaces the
	 * earlier one.
	 */
	private final ConcurrentMap<String,ServiceModel> services     =  new ConcurrentHashMap<>();
	/**
	 * Filled through setHostgroupsValues, each name is both key and value, so a name given twice
	 * is stored once.
	 */
	private final ConcurrentMap<String,String>       hostgroups   =  new ConcurrentHashMap<>();
	
	/**
	 * The three time stamps default to the moment of construction, so toXml can format them
	 * without a null check unless a setter stores null.
	 */
	@XStreamAsAttribute
	protected ZonedDateTime      lastTimeUp           = ZonedDateTime.now();
	
	@XStreamAsAttribute
	protected ZonedDateTime      lastTimeDown         = ZonedDateTime.now();
	
	@XStreamAsAttribute
	protected ZonedDateTime      lastTimeUnreachable  = ZonedDateTime.now();
	
	@XStreamAsAttribute
	protected boolean            obsessOverHost       = false;
	
	@XStreamAsAttribute
	protected String             address              = "";
	
	public HostModel(String uuid) {
		super(uuid);
	}

	/**
	 * A live view of the map: services added or removed later show up in it.
	 */
	public Collection<ServiceModel> getServicesValues() {
		return services.values();
	}
	
	/**
	 * Merges into the existing map rather than replacing it; a null collection throws
	 * NullPointerException from the loop.
	 */
	public void setServicesValues(Collection<ServiceModel> values) {
		for (ServiceModel value : values) {
			services.put(value.getId(), value);
		}
	}
	
	/**
	 * The internal map itself, so callers can change the host's services directly.
	 */
	public ConcurrentMap<String,ServiceModel> getServices() {
		return services;
	}
	
	public ServiceModel getService(String uuid) {
		return services.get(uuid);
	}
	
	public ZonedDateTime getLastTimeUp() {
		return lastTimeUp;
	}
	
	public ZonedDateTime getLastTimeDown() {
		return lastTimeDown;
	}
	
	public ZonedDateTime getLastTimeUnreachable() {
		return lastTimeUnreachable;
	}
	
	public void setLastTimeUp(ZonedDateTime lastTimeUp) {
		this.lastTimeUp = lastTimeUp;
	}
	
	public void setLastTimeDown(ZonedDateTime lastTimeDown) {
		this.lastTimeDown = lastTimeDown;
	}
	
	public void setLastTimeUnreachable(ZonedDateTime lastTimeUnreachable) {
		this.lastTimeUnreachable = lastTimeUnreachable;
	}

	public Collection<String> getHostgroupsValues() {
		return hostgroups.values();
	}
	
	public void setHostgroupsValues(Collection<String> values) {
		for (String value : values) {
			hostgroups.put(value, value);
		}
	}
	
	public ConcurrentMap<String,String> getHostgroups() {
		return hostgroups;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isObsessOverHost() {
		return obsessOverHost;
	}

	public void setObsessOverHost(boolean obsessOverHost) {
		this.obsessOverHost = obsessOverHost;
	}

	@Override
	public Element toXml() {
		// The "z" field ends each time with the zone's short name in the stored zone, with no
		// conversion to GMT.
		final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
		
		Element xml = new Element("host");
		// The superclass writes its shared attributes before the host-specific ones are added.
		super.addToXml(xml);
		xml.setAttribute("last_time_up", lastTimeUp.format(formatter));
		xml.setAttribute("last_time_down", lastTimeDown.format(formatter));
		xml.setAttribute("last_time_unreachable", lastTimeUnreachable.format(formatter));
		xml.setAttribute("obsess_over_host", Boolean.toString(obsessOverHost));
		
		// ConcurrentHashMap gives no fixed iteration order, so hostgroup children may come out in
		// any order.
		for (String hg : hostgroups.keySet()) {
			Element hostgroup = new Element("hostgroup");
			hostgroup.setAttribute("id", hg);
			hostgroup.setText(hostgroups.get(hg));
			xml.addContent(hostgroup);
		}
		
		// Services come after all hostgroup children, and each builds its own element through
		// ServiceModel.toXml.
		for (ServiceModel nsm : services.values()) {
			xml.addContent(nsm.toXml());
		}
				
		return xml;
	}
}
