package fr.fenvavio.ui.train.controller;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.train.model.ConductorItemModel;
import fr.fenvavio.ui.train.model.ConductorTrainModel;
import fr.fenvavio.ui.train.model.ZoneConfigModel;
import fr.fenvavio.ui.train.view.ConductorTrainPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the conductor train zones of a configuration (one view per zone id) and the data they
 * show. The messages (root names free; a null DATA is ignored, a malformed one logged):
 * 
 * <pre>
 * NEWSCONDUCTORDATA    &lt;conductor id="JT20H"&gt;&lt;item id="S1" title="Headlines" media="JT20H_S1"/&gt;...&lt;/conductor&gt;  running order, replaces that conductor's items
 * NEWSCONDUCTORMESSAGE &lt;signal item="S2" status="ON AIR"/&gt;                  status text of an item
 * ASRUNMESSAGE         &lt;asrun media="JT20H_S1"/&gt;                           the media was aired
 * AIRSPEEDMESSAGE      &lt;airspeed media="JT20H_S3" size="104857600"/&gt;       file size of the media on the ingest server, in bytes
 * </pre>
 * 
 * As-run and AirSpeed messages name a media only: they apply to every item playing it.
 */
public class ConductorTrainManager {
	private static final Logger _log = LoggerFactory.getLogger(ConductorTrainManager.class);

	private final Map<String, ConductorTrainPanel> m_views = new ConcurrentHashMap<String, ConductorTrainPanel>();
	private final ConductorTrainModel m_data = new ConductorTrainModel();

	/**
	 * Creates the zone of an unknown id, else gives its view the new configuration.
	 * 
	 * @return the zone's view, the same for every frame of the id
	 */
	public JComponent setConfigModel(String id, ZoneConfigModel model) {
		ConductorTrainPanel retour = m_views.computeIfAbsent(id, k -> new ConductorTrainPanel(model, m_data));
		if (retour.getConfigModel() != model) {
			retour.setConfigModel(model);
		}
		return retour;
	}

	public void handleNewsConductorData(String xml) {
		Element root = getRootElement(xml);
		if (root != null) {
			List<ConductorItemModel> items = new ArrayList<ConductorItemModel>();
			for (Element item : root.getChildren("item")) {
				items.add(new ConductorItemModel(item.getAttributeValue("id", ""), item.getAttributeValue("title", ""), item.getAttributeValue("media", "")));
			}
			m_data.setItems(root.getAttributeValue("id", ""), items);
			repaintViews();
		}
	}

	public void handleNewsSignalMessage(String xml) {
		Element root = getRootElement(xml);
		if (root != null) {
			m_data.setStatus(root.getAttributeValue("item", ""), root.getAttributeValue("status", ""));
			repaintViews();
		}
	}

	public void handleAsrunMessage(String xml) {
		Element root = getRootElement(xml);
		if (root != null) {
			m_data.setAired(root.getAttributeValue("media", ""));
			repaintViews();
		}
	}

	public void handleAirspeedFileSizeUpdateMessage(String xml) {
		Element root = getRootElement(xml);
		if (root != null) {
			try {
				m_data.setFileSize(root.getAttributeValue("media", ""), Long.parseLong(root.getAttributeValue("size")));
				repaintViews();
			} catch (NumberFormatException e) {
				_log.error("AirSpeed message without a valid size: {}", xml);
			}
		}
	}

	/**
	 * Drops every zone and all the data received; may run any number of times.
	 */
	public void clearControllersAndModels() {
		m_views.clear();
		m_data.clear();
	}

	private void repaintViews() {
		for (ConductorTrainPanel view : m_views.values()) {
			view.repaint();
		}
	}

	/**
	 * @return null when xml is null or malformed (logged)
	 */
	private static Element getRootElement(String xml) {
		Element retour = null;
		if (xml != null) {
			try {
				retour = Xml2Utils.getRootElement(xml);
			} catch (JDOMException | IOException e) {
				_log.error("Conductor train message parsing: {}", xml, e);
			}
		}
		return retour;
	}
}
