/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.connection;

import java.util.Map;

import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

/**
 * An open session on a vCenter server.
 */
public interface Connection {
	Map<String, Object> getHeaders();

	VimPortType getVimPort();

	ServiceContent getServiceContent();
}
