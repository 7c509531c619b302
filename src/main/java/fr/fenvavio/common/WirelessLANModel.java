/*
 * Holds one Wi-Fi network entry, which the airport scan parser in OperatingSystem fills through
 * the setters. Values leave in two ways: JAXB reads them as attributes of a WirelessLAN root
 * element through the annotated getters, and toXML builds the same values as a JDOM element.
 */
package fr.fenvavio.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.jdom2.Element;

/**
 * With access type NONE, JAXB maps only the members annotated with XmlAttribute, so a new getter
 * needs that annotation to be serialized.
 */
@XmlRootElement(name="WirelessLAN")
@XmlAccessorType(XmlAccessType.NONE)
public class WirelessLANModel {
	
	private String SSID;
	
	private String BSSID;
	
	private int RSSI;
	
	private int channel;
	
	private String noise;
	
	/**
	 * The airport parser never sets this field; only setLastSeen sets it.
	 */
	private Date lastSeen;
	
	public WirelessLANModel(){
		
	}

	@XmlAttribute
	public String getSSID() {
		return SSID;
	}

	@XmlAttribute
	public String getBSSID() {
		return BSSID;
	}

	@XmlAttribute
	public int getRSSI() {
		return RSSI;
	}

	@XmlAttribute
	public int getChannel() {
		return channel;
	}

	@XmlAttribute
	public String getNoise() {
		return noise;
	}

	public void setSSID(String sSID) {
		SSID = sSID;
	}

	public void setBSSID(String bSSID) {
		BSSID = bSSID;
	}

	public void setRSSI(int rSSI) {
		RSSI = rSSI;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setNoise(String noise) {
		this.noise = noise;
	}
	
	/**
	 * cette méthode renvoie un xml du model WirelessLANModel
	 * nodeName nom du node
	 * @return
	 */
	public Element toXML(String nodeName){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		Element retour = new Element(nodeName);
		retour.setAttribute("SSID", getSSID());
		retour.setAttribute("BSSID", getBSSID());
		// JDOM attributes take strings, so the int values are converted to decimal text here.
		retour.setAttribute("RSSI", Integer.toString(getRSSI()));
		retour.setAttribute("Channel", Integer.toString(getChannel()));
		retour.setAttribute("Noise", getNoise());
		retour.setAttribute("LastSeen", sdf.format(getLastSeen()));
		return retour;
	}

	@XmlAttribute
	public Date getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	} // setLastSeen
} // WirelessLANModel
