/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

/**
 * A guest network card; its IP configuration is null when the card has no address.
 */
public class GuestNicInfo {
	private NetIpConfigInfo ipConfig;

	public GuestNicInfo(NetIpConfigInfo ipConfig) {
		this.ipConfig = ipConfig;
	}

	public NetIpConfigInfo getIpConfig() {
		return ipConfig;
	}
}
