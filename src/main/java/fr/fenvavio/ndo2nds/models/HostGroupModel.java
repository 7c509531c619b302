/*
 * Models a host group keyed by an id, defaulting its collector type to NAGIOS when none is given,
 * and writes it as a flat hostgroup XML element with no child elements.
 */
package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.jdom2.Element;

@XStreamAlias("hostgroup")
public class HostGroupModel extends AbstractElementModel {
	private static final long serialVersionUID = 1L;

	/**
	 * @param type
	 * @param uuid
	 */
	public HostGroupModel(AbstractElementModel.CollectorModelType type, String uuid) {
		super(type, uuid);
	}

	/**
	 * @param uuid
	 */
	public HostGroupModel(String uuid) {
		super(AbstractElementModel.CollectorModelType.NAGIOS, uuid);
	}

	@Override
	public Element toXml() {
		Element xml = new Element("hostgroup");
		// The XML names the name "display_name", matching the attribute ElementModel.addToXml
		// writes for hosts and services.
		xml.setAttribute("id",this.getId());

		xml.setAttribute("display_name", this.getName());
		xml.setAttribute("alias", this.getAlias());

		return xml;
	}
}
