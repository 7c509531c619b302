package fr.fenvavio.ndo2nds.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

import org.jdom2.Element;

/**
 * One perfdata metric: value and unit with its thresholds and bounds. A number never given stays
 * at -1, as the other unknown numbers of the models.
 */
@XStreamAlias("metric")
public class MetricModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@XStreamAsAttribute
	protected String name = "";
	@XStreamAsAttribute
	protected String unit = "";
	@XStreamAsAttribute
	protected double value = -1;
	@XStreamAsAttribute
	protected double warning = -1;
	@XStreamAsAttribute
	protected double critical = -1;
	@XStreamAsAttribute
	protected double minimum = -1;
	@XStreamAsAttribute
	protected double maximum = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setWarning(double warning) {
		this.warning = warning;
	}

	public void setCritical(double critical) {
		this.critical = critical;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	public Element toXml() {
		Element xml = new Element("metric");
		xml.setAttribute("name", name);
		xml.setAttribute("unit", unit);
		xml.setAttribute("value", Double.toString(value));
		xml.setAttribute("warning", Double.toString(warning));
		xml.setAttribute("critical", Double.toString(critical));
		xml.setAttribute("minimum", Double.toString(minimum));
		xml.setAttribute("maximum", Double.toString(maximum));
		return xml;
	}
}
