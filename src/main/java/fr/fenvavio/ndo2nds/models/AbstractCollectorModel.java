package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.jdom2.Element;

/**
 * Base for collector descriptions. XStream writes name and id as XML attributes, and each subclass
 * builds its own JDOM element in toXml.
 */
public abstract class AbstractCollectorModel {

	@XStreamAsAttribute
	protected String name;
	@XStreamAsAttribute
	protected String id;

	/* ***** PUBLIC ******* */

	public AbstractCollectorModel() {
	}
	
	/**
	 * Only the id is set here; name stays null until setName is called.
	 */
	public AbstractCollectorModel(String uuid) {
		setId(uuid);
	}

	/**
	 * @return the collectorName
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param collectorName the collectorName to set
	 */
	public void setName(String collectorName) {
		this.name = collectorName;
	}

	/**
	 * @return the collectorUUID
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param collectorUUID the collectorUUID to set
	 */
	public void setId(String collectorUUID) {
		this.id = collectorUUID;
	}

	public abstract Element toXml();
}
