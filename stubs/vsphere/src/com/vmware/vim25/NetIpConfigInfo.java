/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

import java.util.List;

/**
 * IP configuration of a guest network card.
 */
public class NetIpConfigInfo {
	private List<NetIpConfigInfoIpAddress> ipAddress;

	public NetIpConfigInfo(List<NetIpConfigInfoIpAddress> ipAddress) {
		this.ipAddress = ipAddress;
	}

	public List<NetIpConfigInfoIpAddress> getIpAddress() {
		return ipAddress;
	}
}
