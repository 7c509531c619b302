package fr.fenvavio.nhds.objects;

import fr.fenvavio.nhds.models.NHDSModel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A status box: text, icon with a corner icon (acknowledge, downtime...), a vertical gradient
 * background and, when clicked, the actions of the element it shows.
 */
public class RectNhdsLabel extends JLabel {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(RectNhdsLabel.class);

	public int m_iId;
	public boolean m_bDefil;
	public int m_iLayer;
	public boolean m_haveDetail;
	/** details text (HTML) */
	public String m_info = "";
	public String m_SLA_ExecutionDate = null;
	public String m_SLA_ExecutionText = null;
	public String m_SLA_ExecutionComment = null;
	public String m_SLA_ReactionDate = null;
	public String m_SLA_ReactionText = null;
	public String m_SLA_TotalTime = null;
	public boolean m_isAcknowledged;
	public int m_SLA_ExecutionProgress = 0;
	public int m_SLA_ReactionProgress = 0;
	public Color m_ColBackground1;
	public Color m_ColBackground2;
	public Color m_ColForeground1;
	public Color m_ColForeground2;

	private final NHDSModel m_model;
	/** uuid sent by a click when there is no action list */
	private volatile String m_sAction = null;
	/** uuid and name of each action of the ACTION list */
	private volatile List<String[]> m_actions = new ArrayList<String[]>();

	private String m_sIconFilename = null;
	private ImageIcon m_icon = null;
	private String m_sIconBottomRightFilename = null;
	private ImageIcon m_iconBottomRight = null;
	private Color m_cIconColor = null;

	public RectNhdsLabel(NHDSModel model) {
		super();
		m_model = model;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					click(e);
				}
			}
		});
	}

	/**
	 * One action sends it, several are offered in a menu, none leaves the ACTIONUUID.
	 */
	private void click(MouseEvent e) {
		List<String[]> actions = m_actions;
		if (actions.size() == 1) {
			sendAction(m_model, actions.get(0)[0]);
		} else if (actions.size() > 1) {
			JPopupMenu menu = new JPopupMenu();
			for (String[] action : actions) {
				JMenuItem item = new JMenuItem(action[1]);
				item.addActionListener(ev -> sendAction(m_model, action[0]));
				menu.add(item);
			}
			menu.show(this, e.getX(), e.getY());
		} else if (m_sAction != null) {
			sendAction(m_model, m_sAction);
		}
	}

	/**
	 * Sends the action of a clicked object; a failure is logged.
	 */
	static void sendAction(NHDSModel model, String uuid) {
		try {
			model.getController().sendAction(uuid);
		} catch (IOException e) {
			_log.error("Action", e);
		}
	}

	/**
	 * @param uuid action sent by a click
	 */
	public void setAction(String uuid) {
		m_sAction = uuid;
	}

	/**
	 * @param root the actions element: {@code <actions><action uuid="..." name="..."/>...</actions>}
	 */
	public void setActions(Element root) {
		List<String[]> actions = new ArrayList<String[]>();
		for (Element action : root.getChildren("action")) {
			String uuid = action.getAttributeValue("uuid");
			if (uuid != null) {
				String name = action.getAttributeValue("name");
				actions.add(new String[] { uuid, name != null ? name : uuid });
			}
		}
		m_actions = actions;
	}

	/**
	 * @param path image file, null for none
	 */
	public void setIconFilename(String path) {
		// Called on every frame: the file is read again only when the path changes or was not
		// readable yet.
		if (path == null || !path.equals(m_sIconFilename) || m_icon == null) {
			m_sIconFilename = path;
			m_icon = loadIcon(path);
			updateIcon();
		}
	}

	/**
	 * @param path image drawn in the bottom-right corner, null for none
	 */
	public void setIconBottomRightFilename(String path) {
		if (path == null || !path.equals(m_sIconBottomRightFilename) || m_iconBottomRight == null) {
			m_sIconBottomRightFilename = path;
			m_iconBottomRight = loadIcon(path);
			repaint();
		}
	}

	/**
	 * @param color colour every pixel of the icon takes, keeping its transparency; null for the
	 *            original icon
	 */
	public void setIconColorChange(Color color) {
		if (color == null ? m_cIconColor != null : !color.equals(m_cIconColor)) {
			m_cIconColor = color;
			updateIcon();
		}
	}

	private void updateIcon() {
		if (m_icon == null || m_cIconColor == null) {
			setIcon(m_icon);
			return;
		}
		int w = m_icon.getIconWidth();
		int h = m_icon.getIconHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(m_icon.getImage(), 0, 0, null);
		g.dispose();
		int rgb = m_cIconColor.getRGB() & 0xFFFFFF;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, (image.getRGB(x, y) & 0xFF000000) | rgb);
			}
		}
		setIcon(new ImageIcon(image, m_sIconFilename));
	}

	/**
	 * @return the image of the file, or null when there is no path or no readable image
	 */
	static ImageIcon loadIcon(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		// createImage, unlike getImage, keeps no cache, so a file received again is read again.
		ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(path), path);
		if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
			_log.warn("Unreadable image {}", path);
			return null;
		}
		return icon;
	}

	/**
	 * Background gradient, top to bottom.
	 */
	public void setBackground(Color bg1, Color bg2) {
		m_ColBackground1 = bg1;
		m_ColBackground2 = bg2;
		repaint();
	}

	/**
	 * Text colour: the first colour; the second is kept.
	 */
	public void setForeground(Color fg1, Color fg2) {
		m_ColForeground1 = fg1;
		m_ColForeground2 = fg2;
		super.setForeground(fg1);
	}

	/**
	 * Fills an opaque component with a gradient from top to bottom, or with its background colour
	 * when either is null.
	 */
	static void paintBackground(Graphics2D g2, JComponent c, Color top, Color bottom) {
		if (c.isOpaque()) {
			if (top != null && bottom != null) {
				g2.setPaint(new GradientPaint(0, 0, top, 0, c.getHeight(), bottom));
			} else {
				g2.setColor(c.getBackground());
			}
			g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			int w = getWidth();
			int h = getHeight();
			paintBackground(g2, this, m_ColBackground1, m_ColBackground2);
			// The background is already painted, so the look and feel draws only the text and icon.
			if (ui != null) {
				ui.paint(g2, this);
			}
			ImageIcon corner = m_iconBottomRight;
			if (corner != null) {
				Insets in = getInsets();
				int cw = corner.getIconWidth();
				int ch = corner.getIconHeight();
				// A corner icon larger than the bottom-right quarter is scaled down into it.
				double scale = Math.min(1.0, Math.min((w / 2.0) / cw, (h / 2.0) / ch));
				int sw = (int) Math.round(cw * scale);
				int sh = (int) Math.round(ch * scale);
				Image image = corner.getImage();
				g2.drawImage(image, w - in.right - sw, h - in.bottom - sh, sw, sh, null);
			}
		} finally {
			g2.dispose();
		}
	}
}
