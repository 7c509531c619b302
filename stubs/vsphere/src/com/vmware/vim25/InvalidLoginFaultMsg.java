/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

public class InvalidLoginFaultMsg extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidLoginFaultMsg(String message) {
		super(message);
	}
}
