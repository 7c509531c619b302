package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.jdom2.Element;

/**
 * Downtime of an element, keyed by its date in ElementModel.
 */
@XStreamAlias("downtime")
public class DowntimeModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@XStreamAsAttribute
	protected ZonedDateTime date = ZonedDateTime.now();

	public ZonedDateTime getDate() {
		return date;
	}

	public Element toXml() {
		final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");

		Element xml = new Element("downtime");
		xml.setAttribute("date", date.format(formatter));
		return xml;
	}
}
