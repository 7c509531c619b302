package fr.fenvavio.com.protocols;

/**
 * Identifies a collector instance, hostgroup, host or service by a string id. Ordering and
 * equality of ids come from that string alone.
 */
public class SupElementUUID implements Comparable<SupElementUUID>
{

    public enum SupType
    {
        UNKNOWN, SERVICE, HOST, HOSTGROUP
    }

    private String collectorName = null;
    private String collectorInstance = null;
    private String name = null;
    private String serviceName = null;
    /**
     * Only the parsing constructor sets type. Instances built from parts keep UNKNOWN.
     */
    private SupType type = SupType.UNKNOWN;
    private final String uuid;

    public boolean isHost()
    {
        // A null or empty service name counts as a host.
        return ((name != null) && ((serviceName == null) || serviceName.isEmpty()));
    }

    public boolean isService()
    {
        return ((name != null) && (serviceName != null) && !serviceName.isEmpty());
    }

    public SupElementUUID(String collectorName, String collectorInstance)
    {
        this.collectorName = collectorName;
        this.collectorInstance = collectorInstance;
        this.name = null;
        this.serviceName = null;
        this.uuid = collectorName + "-" + collectorInstance;
    }

    public SupElementUUID(String collectorName, String collectorInstance, String hostgroup)
    {
        this.collectorName = collectorName;
        this.collectorInstance = collectorInstance;
        this.name = hostgroup;
        this.serviceName = null;
        this.uuid = collectorName + "-" + collectorInstance + "-Hostgroup-" + hostgroup;
    }

    public SupElementUUID(String collectorName, String collectorInstance, String name, String serviceName)
    {
        this.collectorName = collectorName;
        this.collectorInstance = collectorInstance;
        this.name = name;
        this.serviceName = serviceName;

        // An empty but non-null service name still gets the "-Svc-" suffix.
        if (serviceName != null)
        {
            uuid = collectorName + "-" + collectorInstance + "-Host-" + name + "-Svc-" + serviceName;
        }
        else
        {
            uuid = collectorName + "-" + collectorInstance + "-Host-" + name;
        }
    }

    public SupElementUUID(String uuid)
    {

        this.uuid = uuid;

        // Checks run in sequence. "-Svc-" overrides HOST but the split separator stays "-Host-".
        // "-Hostgroup-" does not contain "-Host-", so the two never both match.
        String separator = "-Host-";

        if (uuid.contains(separator))
        {
            this.type = SupType.HOST;
        }
        if (uuid.contains("-Svc-"))
        {
            this.type = SupType.SERVICE;
        }
        if (uuid.contains("-Hostgroup-"))
        {
            separator = "-Hostgroup-";
            this.type = SupType.HOSTGROUP;
        }

        // For example, "col-1-Host-web-Svc-ping" splits into "col-1" and "web-Svc-ping".
        String[] parts = uuid.split(separator);

        // Unless there are exactly two parts, only uuid and type are set, and every name stays
        // null.
        if (parts.length != 2)
        {
            return;
        }

        // The collector name is the text before the first '-', and the instance is the text after
        // it.
        String[] collector = parts[0].split("-");

        this.collectorName = collector[0];
        this.collectorInstance = collector[1];

        switch (this.type) {
        case UNKNOWN:
        {
            break;
        }
        case HOST:
        case HOSTGROUP:
        {
            this.name = parts[1];
            break;
        }
        case SERVICE:
        {
            // "web-Svc-ping" gives name "web" and service "ping". Any other shape leaves both
            // null.
            String[] names = parts[1].split("-Svc-");
            if (names.length == 2)
            {
                this.name = names[0];
                this.serviceName = names[1];
            }
            break;
        }
        }
    }

    public String getCollectorName()
    {
        return collectorName;
    }

    public String getCollectorInstance()
    {
        return collectorInstance;
    }

    public String getName()
    {
        return name;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public SupType getType()
    {
        return type;
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getHostUuid()
    {
        // Drops any service part, so a service id maps back to its host's id.
        return collectorName + "-" + collectorInstance + "-Host-" + name;
    }

    public String getInstanceUuid()
    {
        return collectorName + "-" + collectorInstance;
    }

    @Override
    public int compareTo(SupElementUUID o)
    {
        // Compares ids as strings, e.g. "a-1-Host-x" sorts before "a-1-Hostgroup-x".
        return this.getUuid().compareTo(o.getUuid());
    }

    @Override
    public String toString() {
        return uuid;
    }

}
