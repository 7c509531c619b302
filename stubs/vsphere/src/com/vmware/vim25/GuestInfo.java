/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

import java.util.List;

/**
 * Guest property of a virtual machine: tools state and network cards.
 */
public class GuestInfo {
	private VirtualMachineToolsStatus toolsStatus;
	private List<GuestNicInfo> net;

	public GuestInfo(VirtualMachineToolsStatus toolsStatus, List<GuestNicInfo> net) {
		this.toolsStatus = toolsStatus;
		this.net = net;
	}

	public VirtualMachineToolsStatus getToolsStatus() {
		return toolsStatus;
	}

	public List<GuestNicInfo> getNet() {
		return net;
	}
}
