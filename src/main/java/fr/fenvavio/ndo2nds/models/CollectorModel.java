package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdom2.Element;

/**
 * XStream maps this class to "nds", the same element name toXml builds by hand.
 */
@XStreamAlias("nds")
public class CollectorModel extends AbstractCollectorModel {
	
	/* ******* PROTECTED ********** */

	protected final ConcurrentMap<String, InstanceModel> instances = new ConcurrentHashMap<>();
	/**
	 * The connection settings below are excluded from XStream output, so address, port and
	 * certificate data never appear in the serialized form.
	 */
	@XStreamOmitField
	protected String address = "";
	@XStreamOmitField
	protected int port;
	@XStreamOmitField
	protected String certificatePath;
	@XStreamOmitField
	protected String certificatePassword;
	@XStreamAsAttribute
	protected boolean active = false;

	/* ******* PUBLIC ********** */

	public CollectorModel(String uuid) {
		super(uuid);
		setName(uuid);
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param ipAddress the address to set
	 */
	public void setAddress(String ipAddress) {
		this.address = ipAddress;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the certificatePath
	 */
	public String getCertificatePath() {
		return certificatePath;
	}

	/**
	 * @param certificatePath the certificatePath to set
	 */
	public void setCertificatePath(String certificatePath) {
		this.certificatePath = certificatePath;
	}

	/**
	 * @return the certificatePassword
	 */
	public String getCertificatePassword() {
		return certificatePassword;
	}

	/**
	 * @param certificatePass the certificatePassword to set
	 */
	public void setCertificatePassword(String certificatePass) {
		this.certificatePassword = certificatePass;
	}

	/**
	 * @return the instances
	 */
	public ConcurrentMap<String, InstanceModel> getInstances() {
		// Returns the live concurrent map, not a copy; callers add and remove instances on it
		// directly.
		return instances;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public Element toXml() {
		Element xml = new Element("nds");
		xml.setAttribute("name", getName());
		xml.setAttribute("active", Boolean.toString(isActive()));

		for (InstanceModel nim : instances.values()) {
			xml.addContent(nim.toXml());
		}
		return xml;
	}
}
