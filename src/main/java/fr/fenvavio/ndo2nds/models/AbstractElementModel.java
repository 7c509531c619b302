package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

import org.jdom2.Element;

/**
 * Base for the elements of a collector (instance, host group, host, service). XStream writes id,
 * name, alias and type as XML attributes, and each subclass builds its own JDOM element in toXml.
 */
public abstract class AbstractElementModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kind of collector the element comes from.
	 */
	public enum CollectorModelType {
		NAGIOS
	}

	@XStreamAsAttribute
	protected String id;
	@XStreamAsAttribute
	protected String name;
	@XStreamAsAttribute
	protected String alias;
	@XStreamAsAttribute
	protected CollectorModelType type;

	/* ***** PUBLIC ******* */

	public AbstractElementModel() {
	}

	/**
	 * Only the type and the id are set here; name and alias stay null until their setters are
	 * called.
	 */
	public AbstractElementModel(CollectorModelType type, String uuid) {
		this.type = type;
		this.id = uuid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public abstract Element toXml();
}
