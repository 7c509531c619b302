package fr.fenvavio.com.nds.configModels.zimbra;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Options of a calendar widget, read with XStream from the frame's _OPTIONS:
 * {@code <ZimbraNCModel><manualSwitching>true</manualSwitching></ZimbraNCModel>}.
 */
@XStreamAlias("ZimbraNCModel")
public class ZimbraNCModel {

	/** Validated tasks are switched by hand (else automatically). */
	private boolean manualSwitching = false;

	public ZimbraNCModel() {
	}

	public boolean isManualSwitching() {
		return manualSwitching;
	}
}
