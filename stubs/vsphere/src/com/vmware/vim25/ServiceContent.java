/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

/**
 * What the server gives once contacted: here its root folder.
 */
public class ServiceContent {
	private ManagedObjectReference rootFolder;

	public ServiceContent(ManagedObjectReference rootFolder) {
		this.rootFolder = rootFolder;
	}

	public ManagedObjectReference getRootFolder() {
		return rootFolder;
	}
}
