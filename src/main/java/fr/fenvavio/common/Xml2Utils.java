package fr.fenvavio.common;

import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * JDOM2 helpers: parse a string, print an element.
 */
public final class Xml2Utils {

	private Xml2Utils() {
	}

	/**
	 * Parses without loading external DTDs (the macOS tools name one on the web).
	 */
	public static Document getDocument(String xml) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(new StringReader(xml));
	}

	public static Element getRootElement(String xml) throws JDOMException, IOException {
		return getDocument(xml).getRootElement();
	}

	public static String toString(Element e) {
		return new XMLOutputter(Format.getCompactFormat()).outputString(e);
	}

	public static void print(Element e) throws IOException {
		new XMLOutputter(Format.getPrettyFormat()).output(e, System.out);
	}
}
