/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

import java.util.List;
import java.util.Map;

/**
 * The calls a client makes on the server.
 */
public interface VimPortType {
	/**
	 * Contacts the server.
	 */
	ServiceContent retrieveServiceContent() throws RuntimeFaultFaultMsg;

	/**
	 * Opens a session and returns its key.
	 */
	String login(String userName, String password) throws InvalidLoginFaultMsg, RuntimeFaultFaultMsg;

	/**
	 * Every object of the given type.
	 */
	List<ManagedObjectReference> retrieveObjects(String type) throws RuntimeFaultFaultMsg;

	/**
	 * The given properties of an object, by name; a property without value is absent.
	 */
	Map<String, Object> retrieveProperties(ManagedObjectReference ref, String[] props)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;
}
