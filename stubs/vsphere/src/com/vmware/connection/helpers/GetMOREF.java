/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.connection.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

import com.vmware.connection.Connection;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.VimPortType;

/**
 * Finds managed objects and reads their properties through the connection's port.
 */
public class GetMOREF {
	private static final String[] NAME_AND_PARENT = new String[] { "name", "parent" };
	private static final String[] PARENT = new String[] { "parent" };

	protected Connection connection;

	public GetMOREF(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Every object of the given type anywhere below the folder, by name: an object is below the
	 * folder when the folder is one of its parents.
	 */
	public Map<String, ManagedObjectReference> inFolderByType(ManagedObjectReference folder, String type)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		VimPortType port = connection.getVimPort();
		Map<String, ManagedObjectReference> retour = new LinkedHashMap<String, ManagedObjectReference>();
		for (ManagedObjectReference ref : port.retrieveObjects(type)) {
			Map<String, Object> props = port.retrieveProperties(ref, NAME_AND_PARENT);
			ManagedObjectReference parent = (ManagedObjectReference) props.get("parent");
			while (parent != null && !parent.equals(folder)) {
				parent = (ManagedObjectReference) port.retrieveProperties(parent, PARENT).get("parent");
			}
			if (parent != null) {
				retour.put((String) props.get("name"), ref);
			}
		}
		return retour;
	}

	/**
	 * The given properties of an object, by name; a property without value is absent.
	 */
	public Map<String, Object> entityProps(ManagedObjectReference ref, String[] props)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return connection.getVimPort().retrieveProperties(ref, props);
	}
}
