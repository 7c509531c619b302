package fr.fenvavio.ui.train.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the conductor train zones show: the running order of each conductor, the signal status of
 * each item, the media already aired and the file size of each media on the ingest server. Item
 * states are kept by item id or media, so a new running order keeps them.
 */
public class ConductorTrainModel {

	private final Map<String, List<ConductorItemModel>> m_conductors = new ConcurrentHashMap<String, List<ConductorItemModel>>();
	private volatile String m_lastConductorId = "";
	private final Map<String, String> m_statuses = new ConcurrentHashMap<String, String>();
	private final Set<String> m_airedMedia = ConcurrentHashMap.newKeySet();
	private final Map<String, Long> m_fileSizes = new ConcurrentHashMap<String, Long>();

	public void setItems(String conductorId, List<ConductorItemModel> items) {
		m_conductors.put(conductorId, items);
		m_lastConductorId = conductorId;
	}

	/**
	 * @param conductorId "" for the last conductor received
	 * @return its items, empty when unknown
	 */
	public List<ConductorItemModel> getItems(String conductorId) {
		return m_conductors.getOrDefault(conductorId.isEmpty() ? m_lastConductorId : conductorId, Collections.emptyList());
	}

	public void setStatus(String itemId, String status) {
		m_statuses.put(itemId, status);
	}

	/**
	 * @return the item's signal status, null when none was received
	 */
	public String getStatus(String itemId) {
		return m_statuses.get(itemId);
	}

	public void setAired(String media) {
		m_airedMedia.add(media);
	}

	public boolean isAired(String media) {
		return m_airedMedia.contains(media);
	}

	public void setFileSize(String media, long size) {
		m_fileSizes.put(media, size);
	}

	/**
	 * @return the size in bytes, null when none was received
	 */
	public Long getFileSize(String media) {
		return m_fileSizes.get(media);
	}

	public void clear() {
		m_conductors.clear();
		m_lastConductorId = "";
		m_statuses.clear();
		m_airedMedia.clear();
		m_fileSizes.clear();
	}
}
