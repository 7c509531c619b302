package fr.fenvavio.ui.models.richobject;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Parses a rich-object service group (root name free):
 * 
 * <pre>
 * &lt;serviceGroup type="alerts"&gt;
 *   &lt;service id="SUBTITLES_LATE"&gt;
 *     &lt;element id="8812" title="Journal 20h" broadcastDate="1718000000000" status="MISSING"/&gt;
 *   &lt;/service&gt;
 * &lt;/serviceGroup&gt;
 * </pre>
 * 
 * An element keeps all its attributes: the parser knows no element schema. A repeated service id
 * replaces the earlier service.
 */
public class RichObjectDataParser {

	public RichObjectServiceGroupModel parse(String xml) throws XMLStreamException {
		RichObjectServiceGroupModel retour = null;
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		try {
			RichObjectServiceModel service = null;
			while (reader.hasNext()) {
				if (reader.next() != XMLStreamConstants.START_ELEMENT) {
					continue;
				}
				if (retour == null) {
					String type = reader.getAttributeValue(null, "type");
					retour = new RichObjectServiceGroupModel(type == null ? "" : type);
				} else if (reader.getLocalName().equals("service")) {
					service = new RichObjectServiceModel();
					retour.getServiceMap().put(reader.getAttributeValue(null, "id"), service);
				} else if (reader.getLocalName().equals("element") && service != null) {
					Map<String, String> properties = new LinkedHashMap<String, String>();
					for (int i = 0; i < reader.getAttributeCount(); i++) {
						properties.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
					}
					service.getElementList().add(new RichObjectElementModel(properties));
				}
			}
		} finally {
			reader.close();
		}
		return retour;
	}
}
