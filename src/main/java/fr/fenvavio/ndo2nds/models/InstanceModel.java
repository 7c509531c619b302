/*
 * Models one monitoring instance (collector type NAGIOS unless another is given) that holds hosts
 * and host groups keyed by id, plus start and status times and activity flags. toXml builds the
 * top "instance" element with its own attributes, then nests every host group element and then
 * every host element, each built by that model's toXml. setProgramStartTime compares the new start
 * time with the stored one to set programRestarted, so that flag changes only when the start time
 * is set. Both times start as null, and every flag keeps its field default until set.
 */
package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdom2.Element;

/**
 * NDO instance model
 *
 */
@XStreamAlias("instance")
public class InstanceModel extends AbstractElementModel
{
	private static final long serialVersionUID = 1L;

	@XStreamAsAttribute
	protected String instanceId;
	
	@XStreamAsAttribute
	protected ZonedDateTime statusUpdateTime = null;

	@XStreamAsAttribute
	protected ZonedDateTime programStartTime = null;

	/**
	 * New instances count as active and restarted, with notifications off.
	 */
	@XStreamAsAttribute
	protected boolean active = true;

	@XStreamAsAttribute
	protected boolean programRestarted = true;

	@XStreamAsAttribute
	protected boolean notificationsEnabled = false;

	/**
	 * Both maps are keyed by each model's getId; the *Values setters merge into them, so an entry
	 * with a repeated id replaces the older one.
	 */
	private final ConcurrentMap<String, HostModel> hosts = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, HostGroupModel> hostgroups = new ConcurrentHashMap<>();

	/**
	 * Shortcut for a NAGIOS collector instance.
	 */
	public InstanceModel(String uuid)
	{
		super(CollectorModelType.NAGIOS, uuid);
	}

	public InstanceModel(CollectorModelType type, String uuid)
	{
		super(type, uuid);
	}

	public String getInstanceId()
	{
		return instanceId;
	}

	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

	public ZonedDateTime getStatusUpdateTime()
	{
		return statusUpdateTime;
	}

	public void setStatusUpdateTime(ZonedDateTime statusUpdateTime)
	{
		this.statusUpdateTime = statusUpdateTime;
	}

	public ZonedDateTime getProgramStartTime()
	{
		return programStartTime;
	}

	public void setProgramStartTime(ZonedDateTime programStartTime)
	{
		// The flag is decided before the field is overwritten. With nothing stored yet it becomes
		// true; setting a start time equal to the stored one makes it false, and a different one
		// makes it true. ZonedDateTime.equals also compares the zone, so the same instant given in
		// another zone counts as a restart.
		setProgramRestarted(this.programStartTime == null || !this.programStartTime.equals(programStartTime));
		this.programStartTime = programStartTime;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public Collection<HostModel> getHostsValues()
	{
		// A live view of the hosts map, not a copy.
		return hosts.values();
	}

	public void setHostsValues(Collection<HostModel> values)
	{
		// Adds to the existing hosts and never removes any; a null collection throws
		// NullPointerException.
		for (HostModel value : values)
		{
			hosts.put(value.getId(), value);
		}
	}

	public ConcurrentMap<String, HostModel> getHosts()
	{
		return hosts;
	}

	public HostModel getHost(String uuid)
	{
		return hosts.get(uuid);
	}

	public Collection<HostGroupModel> getHostgroupsValues()
	{
		return hostgroups.values();
	}

	public void setHostgroupsValues(Collection<HostGroupModel> values)
	{
		// Merges like setHostsValues, keyed by each group's id.
		for (HostGroupModel value : values)
		{
			hostgroups.put(value.getId(), value);
		}
	}

	public ConcurrentMap<String, HostGroupModel> getHostgroups()
	{
		return hostgroups;
	}


    public boolean isProgramRestarted()
	{
		return programRestarted;
	}

	public void setProgramRestarted(boolean programRestarted)
	{
		this.programRestarted = programRestarted;
	}

    public boolean isNotificationsEnabled()
	{
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(boolean notificationsEnabled)
	{
		this.notificationsEnabled = notificationsEnabled;
	}

	@Override
	public Element toXml()
	{

		// The pattern has no zone field, so the stored time is first converted to GMT and " GMT" is
		// appended as fixed text.
		final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("GMT"));

		Element xml = new Element("instance");
		// Writes id, name and alias itself rather than calling addToXml, and only alias is guarded
		// against null.
		xml.setAttribute("id", getId());
		xml.setAttribute("name", name);
		xml.setAttribute("alias", alias == null ? "" : alias);
		xml.setAttribute("active", Boolean.toString(active));
		// Both start and status times default to null; a time not yet set is written empty.
		xml.setAttribute("program_start_time", programStartTime == null ? "" : formatter.format(programStartTime) + " GMT");
		xml.setAttribute("status_update_time", statusUpdateTime == null ? "" : formatter.format(statusUpdateTime) + " GMT");

		// Host groups are nested before hosts; within each map the iteration order is not fixed.
		for (HostGroupModel nhgm : hostgroups.values())
		{
			xml.addContent(nhgm.toXml());
		}

		for (HostModel nhm : hosts.values())
		{
			xml.addContent(nhm.toXml());
		}

		return xml;
	}
}
