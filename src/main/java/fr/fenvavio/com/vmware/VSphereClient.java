/*
 * Reads host configurations from XML files ending in .hcm, merges them into one map keyed by host
 * name and a second keyed by IP address, then connects to a vCenter server and walks the runtime
 * and guest properties of its virtual machines. main runs updateCentreonDb first, then asks on the
 * console for the server URL, username and password, and passes them to parseInventory.
 * parseInventory sets the inherited connection fields (getMOREFs, rootRef and the others) that
 * getInventory and getPropertiesOfObject read, so those two helpers only work after a successful
 * connect.
 */
package fr.fenvavio.com.vmware;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.vmware.connection.ConnectedVimServiceBase;
import com.vmware.connection.helpers.GetMOREF;
import com.vmware.connection.helpers.WaitForValues;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NetIpConfigInfo;
import com.vmware.vim25.NetIpConfigInfoIpAddress;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineToolsStatus;

import fr.fenvavio.com.centreon.CentreonCLAPI;
import fr.fenvavio.common.FileUtils;

import java.io.Console;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the host configurations stored in local .hcm files and walks the
 * virtual machine inventory of a vCenter server.
 */
public class VSphereClient extends ConnectedVimServiceBase
{
	/**
	 * Filled by updateCentreonDb. When a later file has an entry for a name already stored, that
	 * entry replaces the stored one only if its sh is non-null and isReachableBySnmp is true.
	 */
	private Map<String, CentreonCLAPI.HostConfiguration> mapHostConfByName = new HashMap<String, CentreonCLAPI.HostConfiguration>();
	/**
	 * Rebuilt from the values of mapHostConfByName, so if two names share an ipaddress, the one
	 * visited later in HashMap iteration order wins.
	 */
	private Map<String, CentreonCLAPI.HostConfiguration> mapHostConfByIp = new HashMap<String, CentreonCLAPI.HostConfiguration>();

	public void updateCentreonDb() throws FileNotFoundException
	{
		List<File> files = FileUtils.getFileListing(new File("."));
		for(File f : files)
		{
			// Directories and files with other extensions are skipped; the file list comes from
			// FileUtils.getFileListing starting at the working directory.
			if(f.isFile() && f.getName().endsWith(".hcm"))
			{
				XStream xstream = new XStream(new DomDriver());
				// setupDefaultSecurity limits deserialization to XStream's default allow list, and
				// the wildcard then adds every class under fr.fenvavio so that HostConfiguration
				// entries can be read.
				XStream.setupDefaultSecurity(xstream);
				xstream.allowTypesByWildcard(new String[] { "fr.fenvavio.**" });
				// The cast is unchecked, so a file whose root is not a Map throws
				// ClassCastException here and stops the whole load.
				Map<String, CentreonCLAPI.HostConfiguration> datas = (Map<String,CentreonCLAPI.HostConfiguration>) xstream.fromXML(f);
				for(Map.Entry<String,CentreonCLAPI.HostConfiguration> e : datas.entrySet())
				{
					if(!mapHostConfByName.containsKey(e.getKey()))
					{
						this.mapHostConfByName.put(e.getKey(), e.getValue());
					}
					else
					{
						System.out.println(e.getKey() + " already exist, replace if snmp scan ok");
						// Example: if "srv1" came from a first file and a second file holds "srv1"
						// with sh.isReachableBySnmp true, the second copy is kept; otherwise the
						// first stays.
						if(e.getValue().sh!=null && e.getValue().sh.isReachableBySnmp)
							this.mapHostConfByName.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		for(CentreonCLAPI.HostConfiguration hc : mapHostConfByName.values())
		{
			this.mapHostConfByIp.put(hc.ipaddress, hc);
		}
		
	}
	
	
    private void parseInventory(String url, String username, String password) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, IOException
    {
        // Setup connection info
        VSphereClientConnection connection = new VSphereClientConnection();
        connection.setUrl( url );
        connection.setUsername( username );
        connection.setPassword( password );
        setHostConnection(true);
        // Establish connection
        try
        {
        	connection.connect();
        	// These inherited fields are set only when connect succeeds; every later lookup goes
        	// through getMOREFs and rootRef.
        	waitForValues = new WaitForValues(connection);
        	getMOREFs = new GetMOREF(connection);
        	this.headers = connection.getHeaders();
        	this.vimPort = connection.getVimPort();
        	this.serviceContent = connection.getServiceContent();
        	rootRef = serviceContent.getRootFolder();
        }
        catch( ConnectionException e )
        {
            e.printStackTrace();
            // Print an error and exit
            System.err.println( "No valid connection available. Exiting now." );
            // Ends the JVM, so the inventory walk below never runs without a connection.
            System.exit( 0 );
        }

        // Maps each VirtualMachine name under the root folder to its reference.
        Map<String, ManagedObjectReference> inventory = getInventory();
        for(String entityName : inventory.keySet())
        {
	        // Only runtime and guest are requested, so at most these two keys are handled per
	        // machine.
	        Map<String, Object> hostprops = getPropertiesOfObject(inventory.get(entityName), new String[]{"runtime","guest"});
			for(String prop : hostprops.keySet())
			{
				if(prop.equalsIgnoreCase("runtime"))
				{
					VirtualMachineRuntimeInfo vmri  = ((VirtualMachineRuntimeInfo)hostprops.get(prop));
					// Climbs the parent chain from the machine's host: the host's parent, then its
					// parent, then that one's parent, whose name property is printed.
					Map<String, Object> hosts = getPropertiesOfObject(vmri.getHost(), new String[]{"name","parent"});
					for(String hostKey : hosts.keySet())
					{
						if(hostKey.equalsIgnoreCase("parent"))
						{
							Map<String, Object> parents = getPropertiesOfObject((ManagedObjectReference)hosts.get(hostKey), new String[]{"name","parent"});
							for(String domainKey : parents.keySet())
							{
								if(domainKey.equalsIgnoreCase("parent"))
								{
									Map<String, Object> groups = getPropertiesOfObject((ManagedObjectReference)parents.get(domainKey), new String[]{"parent"});
									for(String groupKey: groups.keySet())
									{
										if(groupKey.equalsIgnoreCase("parent"))
										{
											Map<String, Object> datacenters = getPropertiesOfObject((ManagedObjectReference)groups.get(groupKey), new String[]{"name"});
											for(String datacenterKey: datacenters.keySet())
											{
												System.out.println(datacenters.get(datacenterKey));
											}											
										}
									}
								}
							}
						}
					}
				}
				if(prop.equalsIgnoreCase("guest"))
				{
					GuestInfo gi = (GuestInfo)hostprops.get(prop);
					List<GuestNicInfo> gnil = gi.getNet();
					if(gi.getToolsStatus()!=null && 
							!gi.getToolsStatus().equals(VirtualMachineToolsStatus.TOOLS_NOT_INSTALLED) &&
							gi.getToolsStatus().equals(VirtualMachineToolsStatus.TOOLS_NOT_RUNNING))
					{
						
					}
					for(GuestNicInfo gni : gnil)
					{
						// NICs with no IP configuration, or none with an address list, are skipped
						// before the addresses are read.
						if(gni.getIpConfig()==null)
							continue;
						NetIpConfigInfo nici = gni.getIpConfig();
						if(nici.getIpAddress() == null)
							continue;
						for(NetIpConfigInfoIpAddress ip : nici.getIpAddress())
						{
							if(ip.getPrefixLength() != 64 && ip.getIpAddress() != null)
							{
								
							}
						}
					}
				}
			}
        }    
        
	}
	/**
	 * Depends on getMOREFs and rootRef set in parseInventory.
	 */
	private Map<String, ManagedObjectReference> getInventory() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return getMOREFs.inFolderByType(rootRef, "VirtualMachine");
	}


	/**
	 * Returns property name to value for the requested properties of one managed object.
	 */
	private Map<String, Object> getPropertiesOfObject(ManagedObjectReference ref, String[] props) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg
	{
		return getMOREFs.entityProps(ref, props);
	}

	/**
     * Main method to run the client from command-line.
     *
     * @param args
     *            The arguments.
     * @throws Exception
     */
    public static void main( String[] args )
        throws Exception
    {
    	VSphereClient client = new VSphereClient();

    	// Configuration files are loaded before any prompt, so a bad .hcm file stops the program
    	// before it asks for credentials.
    	client.updateCentreonDb();
    	
    	Console console = System.console();
        // System.console() returns null when there is no interactive terminal, for example with
        // redirected input, and the program then exits before prompting.
        if(console == null) {
            System.out.println("Couldn't get Console instance");
            System.exit(0);
        }
        	
        console.printf("Please enter VCenter location : ");
        String url = console.readLine();

        console.printf("Please enter your username : ");
        String username = console.readLine();

        // readPassword does not echo the typed characters.
        char passwordArray[] = console.readPassword("Enter your secret password : ");
    	client.parseInventory(url,username,new String(passwordArray)); 
        
    }

}
