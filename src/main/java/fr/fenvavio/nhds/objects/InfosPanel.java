package fr.fenvavio.nhds.objects;

import fr.fenvavio.nhds.models.NHDSModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fixed text with an optional icon. A click sends its action when it has one.
 */
public class InfosPanel extends JLabel implements NDSObjectInterface {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(InfosPanel.class);

	public int m_iLayer = 0;

	private final NHDSModel m_model;
	private final boolean m_bDefil;
	private volatile String m_sAction = null;

	public InfosPanel(NHDSModel model, boolean defil) {
		super();
		m_model = model;
		m_bDefil = defil;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String action = m_sAction;
				if (action != null && SwingUtilities.isLeftMouseButton(e)) {
					try {
						m_model.getController().sendAction(action);
					} catch (IOException e1) {
						_log.error("Action", e1);
					}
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
