package fr.fenvavio.ui.Components.Arrows;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * The transparent layer of the view that draws the links between objects. It has no mouse
 * listener and no tooltip, so clicks go through to the objects below it.
 */
public class ArrowLinkPanel extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Something drawn on the panel, in design coordinates.
	 */
	public interface Drawable {
		void draw(Graphics2D g);
	}

	/** Links are added from the frame threads while the EDT paints. */
	private final List<Drawable> m_items = new CopyOnWriteArrayList<Drawable>();
	private double m_dScaleX = 1;
	private double m_dScaleY = 1;

	public ArrowLinkPanel() {
		setOpaque(false);
		setLayout(null);
	}

	public void add(Drawable item) {
		m_items.add(item);
	}

	/**
	 * Forgets every link.
	 */
	public void clear() {
		m_items.clear();
		removeAll();
	}

	/**
	 * @param sx absolute horizontal factor against the design size
	 * @param sy absolute vertical factor against the design size
	 */
	public void setScale(double sx, double sy) {
		m_dScaleX = sx;
		m_dScaleY = sy;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.scale(m_dScaleX, m_dScaleY);
			for (Drawable item : m_items) {
				item.draw(g2);
			}
		} finally {
			g2.dispose();
		}
	}
}
