/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.connection;

import java.util.Map;

import com.vmware.connection.helpers.GetMOREF;
import com.vmware.connection.helpers.WaitForValues;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

/**
 * Base of a client working on a connection: the subclass fills the fields once connected.
 */
public class ConnectedVimServiceBase {
	protected WaitForValues waitForValues;
	protected GetMOREF getMOREFs;
	protected Map<String, Object> headers;
	protected VimPortType vimPort;
	protected ServiceContent serviceContent;
	protected ManagedObjectReference rootRef;
	protected boolean hostConnection;

	public void setHostConnection(boolean hostConnection) {
		this.hostConnection = hostConnection;
	}
}
