/*
 * Stand-in for the VMware vSphere SDK (vim25 and the samples' connection classes), for local runs and
 * tests; not part of the product. It holds only what fr.fenvavio.com.vmware.VSphereClient and
 * VSphereClientConnection use and answers from a local inventory file (see VimService).
 */
package com.vmware.vim25;

import java.util.Objects;

/**
 * Reference to a managed object: its type (VirtualMachine, HostSystem, Folder...) and its id.
 */
public class ManagedObjectReference {
	private String type;
	private String value;

	public ManagedObjectReference(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ManagedObjectReference && Objects.equals(type, ((ManagedObjectReference) o).type)
				&& Objects.equals(value, ((ManagedObjectReference) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, value);
	}

	@Override
	public String toString() {
		return type + ":" + value;
	}
}
