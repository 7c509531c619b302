package fr.fenvavio.ui.train.model;

/**
 * An item of a news conductor (running order): its id, title and the media it plays.
 */
public class ConductorItemModel {

	private final String m_id;
	private final String m_title;
	private final String m_media;

	public ConductorItemModel(String id, String title, String media) {
		m_id = id;
		m_title = title;
		m_media = media;
	}

	public String getId() {
		return m_id;
	}

	public String getTitle() {
		return m_title;
	}

	public String getMedia() {
		return m_media;
	}
}
