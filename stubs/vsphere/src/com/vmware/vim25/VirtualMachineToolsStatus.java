/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

/**
 * State of the tools inside a virtual machine.
 */
public enum VirtualMachineToolsStatus {
	TOOLS_NOT_INSTALLED, TOOLS_NOT_RUNNING, TOOLS_OK
}
