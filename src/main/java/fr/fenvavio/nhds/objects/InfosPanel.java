package fr.fenvavio.nhds.objects;

import fr.fenvavio.nhds.models.NHDSModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A fixed text with an optional icon. A click sends its action when it has one.
 */
public class InfosPanel extends JLabel implements NDSObjectInterface {

	private static final long serialVersionUID = 1L;

	public int m_iLayer = 0;

	private final NHDSModel m_model;
	private volatile String m_sAction = null;

	/**
	 * @param defil unused: a scrolling text is a ScrollingInfosPanel
	 */
	public InfosPanel(NHDSModel model, boolean defil) {
		super();
		m_model = model;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String action = m_sAction;
				if (action != null && SwingUtilities.isLeftMouseButton(e)) {
					RectNhdsLabel.sendAction(m_model, action);
				}
			}
		});
	}

	@Override
	public int getLayer() {
		return m_iLayer;
	}

	/**
	 * @param path image file; no icon when it is not a readable image
	 */
	public void setImage(String path) {
		setIcon(RectNhdsLabel.loadIcon(path));
	}

	/**
	 * @param uuid action sent by a click
	 */
	public void setAction(String uuid) {
		m_sAction = uuid;
	}
}
