/*
 * Describes one Bluetooth Low Energy device seen by the program: its identifier, name, state,
 * signal strength, advertisement count and first and last sighting times. The device can leave the
 * object as XML in two ways. JAXB reads only the annotated getters and writes each as an attribute
 * of a "BleDevice" element. toXML instead builds a JDOM element by hand, using capitalised
 * attribute names and formatted dates.
 */
package fr.fenvavio.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.jdom2.Element;

@XmlRootElement(name = "BleDevice")
@XmlAccessorType(XmlAccessType.NONE)
public class BleDeviceModel {

    private String uuid;
    private int state;
    private String name;
    private int rssi;
    private Date lastSeen;
    private Date firstSeen;
    private int advertisments;

    @XmlAttribute
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @XmlAttribute
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Element toXML(String nodeName)
    {
        // A new formatter is made on every call. Its pattern gives the date, the 24-hour time and
        // the time-zone abbreviation.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

        Element retour = new Element(nodeName);
        retour.setAttribute("UUID", getUuid());
        // A null name is written as an empty string, so the Name attribute is always present.
        retour.setAttribute("Name", getName() == null ? "" : getName());
        retour.setAttribute("RSSI", Integer.toString(getRssi()));
        retour.setAttribute("State", Integer.toString(getState()));
        retour.setAttribute("Advertisments", Integer.toString(getAdvertisments()));
        // Both dates must be set before calling this, because SimpleDateFormat.format throws on a
        // null Date.
        retour.setAttribute("LastSeen", sdf.format(getLastSeen()));
        retour.setAttribute("FirstSeen", sdf.format(getFirstSeen()));

        return retour;
    }

    @XmlAttribute
    public Date getLastSeen() { return lastSeen; }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    @XmlAttribute
    public Date getFirstSeen() { return firstSeen; }

    public void setFirstSeen(Date firstSeen) {
        this.firstSeen = firstSeen;
    }

    @XmlAttribute
    public int getAdvertisments() { return advertisments; }

    public void setAdvertisments(int advertisments) {
        this.advertisments = advertisments;
    }
}
