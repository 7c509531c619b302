/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

/**
 * One address of a guest network card, with its prefix length.
 */
public class NetIpConfigInfoIpAddress {
	private String ipAddress;
	private int prefixLength;

	public NetIpConfigInfoIpAddress(String ipAddress, int prefixLength) {
		this.ipAddress = ipAddress;
		this.prefixLength = prefixLength;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPrefixLength() {
		return prefixLength;
	}
}
