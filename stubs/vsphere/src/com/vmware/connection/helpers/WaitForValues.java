/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.connection.helpers;

import com.vmware.connection.Connection;

/**
 * Waits for property changes on a connection (nothing here waits: the class only keeps its connection).
 */
public class WaitForValues {
	protected Connection connection;

	public WaitForValues(Connection connection) {
		this.connection = connection;
	}
}
