/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Opens a port on a vCenter location. Here the location is an inventory file (a path or a file: URL):
 * 
 * <pre>
 * &lt;inventory user="admin" password="secret"&gt;
 *   &lt;Folder id="group-d1" name="Datacenters"/&gt;
 *   &lt;Datacenter id="datacenter-2" name="Paris" parent="group-d1"/&gt;
 *   ...
 *   &lt;VirtualMachine id="vm-10" name="web" parent="group-v3" host="host-9" toolsStatus="TOOLS_OK"&gt;
 *     &lt;nic&gt;&lt;ip address="127.0.0.1" prefix="8"/&gt;&lt;/nic&gt;
 *   &lt;/VirtualMachine&gt;
 * &lt;/inventory&gt;
 * </pre>
 * 
 * Each element is a managed object: its name is the object type, parent the id of its parent. The
 * object without parent is the root folder. A virtual machine names its host and lists its network
 * cards; a card without ip has no IP configuration.
 */
public class VimService {

	public VimPortType getVimPort(String location) {
		return new InventoryPort(location);
	}

	private static class InventoryPort implements VimPortType {
		private final String location;
		private Element inventory;
		private final Map<String, Element> objects = new LinkedHashMap<String, Element>();
		private String session;

		InventoryPort(String location) {
			this.location = location;
		}

		@Override
		public ServiceContent retrieveServiceContent() throws RuntimeFaultFaultMsg {
			try {
				Path path = location.startsWith("file:") ? Paths.get(new URI(location)) : Paths.get(location);
				inventory = new SAXBuilder().build(path.toFile()).getRootElement();
			} catch (Exception e) {
				throw new RuntimeFaultFaultMsg("Cannot reach " + location + " : " + e.getMessage());
			}
			objects.clear();
			ManagedObjectReference root = null;
			for (Element e : inventory.getChildren()) {
				objects.put(e.getAttributeValue("id"), e);
				if (root == null && e.getAttributeValue("parent") == null) {
					root = new ManagedObjectReference(e.getName(), e.getAttributeValue("id"));
				}
			}
			return new ServiceContent(root);
		}

		@Override
		public String login(String userName, String password) throws InvalidLoginFaultMsg, RuntimeFaultFaultMsg {
			if (inventory == null) {
				throw new RuntimeFaultFaultMsg("Not connected to " + location);
			}
			if (!Objects.equals(userName, inventory.getAttributeValue("user"))
					|| !Objects.equals(password, inventory.getAttributeValue("password"))) {
				throw new InvalidLoginFaultMsg("Cannot complete login due to an incorrect user name or password.");
			}
			session = UUID.randomUUID().toString();
			return session;
		}

		@Override
		public List<ManagedObjectReference> retrieveObjects(String type) throws RuntimeFaultFaultMsg {
			checkSession();
			List<ManagedObjectReference> retour = new ArrayList<ManagedObjectReference>();
			for (Element e : objects.values()) {
				if (e.getName().equals(type)) {
					retour.add(new ManagedObjectReference(type, e.getAttributeValue("id")));
				}
			}
			return retour;
		}

		@Override
		public Map<String, Object> retrieveProperties(ManagedObjectReference ref, String[] props)
				throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
			checkSession();
			Element e = objects.get(ref.getValue());
			if (e == null || !e.getName().equals(ref.getType())) {
				throw new RuntimeFaultFaultMsg("The object " + ref + " does not exist");
			}
			boolean vm = e.getName().equals("VirtualMachine");
			Map<String, Object> retour = new LinkedHashMap<String, Object>();
			for (String p : props) {
				if (p.equals("name")) {
					if (e.getAttributeValue("name") != null) {
						retour.put(p, e.getAttributeValue("name"));
					}
				} else if (p.equals("parent")) {
					if (e.getAttributeValue("parent") != null) {
						retour.put(p, object(e.getAttributeValue("parent")));
					}
				} else if (vm && p.equals("runtime")) {
					retour.put(p, new VirtualMachineRuntimeInfo(object(e.getAttributeValue("host"))));
				} else if (vm && p.equals("guest")) {
					retour.put(p, guest(e));
				} else {
					throw new InvalidPropertyFaultMsg("Invalid property " + p + " for " + e.getName());
				}
			}
			return retour;
		}

		private void checkSession() throws RuntimeFaultFaultMsg {
			if (session == null) {
				throw new RuntimeFaultFaultMsg("The session is not authenticated.");
			}
		}

		/**
		 * Reference of the object of the given id.
		 */
		private ManagedObjectReference object(String id) throws RuntimeFaultFaultMsg {
			Element e = objects.get(id);
			if (e == null) {
				throw new RuntimeFaultFaultMsg("No object " + id + " in " + location);
			}
			return new ManagedObjectReference(e.getName(), id);
		}

		private static GuestInfo guest(Element vm) {
			List<GuestNicInfo> nics = new ArrayList<GuestNicInfo>();
			for (Element nic : vm.getChildren("nic")) {
				List<NetIpConfigInfoIpAddress> ips = new ArrayList<NetIpConfigInfoIpAddress>();
				for (Element ip : nic.getChildren("ip")) {
					ips.add(new NetIpConfigInfoIpAddress(ip.getAttributeValue("address"),
							Integer.parseInt(ip.getAttributeValue("prefix", "0"))));
				}
				nics.add(new GuestNicInfo(ips.isEmpty() ? null : new NetIpConfigInfo(ips)));
			}
			String tools = vm.getAttributeValue("toolsStatus");
			return new GuestInfo(tools == null ? null : VirtualMachineToolsStatus.valueOf(tools), nics);
		}
	}
}
