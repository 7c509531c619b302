/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

/**
 * Runtime property of a virtual machine: the host it runs on.
 */
public class VirtualMachineRuntimeInfo {
	private ManagedObjectReference host;

	public VirtualMachineRuntimeInfo(ManagedObjectReference host) {
		this.host = host;
	}

	public ManagedObjectReference getHost() {
		return host;
	}
}
