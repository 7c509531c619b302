package fr.fenvavio.ui.Components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * A "work in progress" border: a ring of the base colour crossed by dashes of the dash colour,
 * like hazard tape.
 */
public class DashedBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final int m_iThickness;
	private final Color m_cBase;
	private final Color m_cDash;
	private final float[] m_pattern;

	/**
	 * @param thickness width of the ring
	 * @param base colour of the ring
	 * @param dash colour of the dashes
	 * @param pattern dash and gap lengths, as for BasicStroke
	 */
	public DashedBorder(int thickness, Color base, Color dash, float[] pattern) {
		m_iThickness = thickness;
		m_cBase = base;
		m_cDash = dash;
		m_pattern = pattern;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int t = m_iThickness;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(m_cBase);
			g2.fillRect(x, y, width, t);
			g2.fillRect(x, y + height - t, width, t);
			g2.fillRect(x, y + t, t, height - 2 * t);
			g2.fillRect(x + width - t, y + t, t, height - 2 * t);
			g2.setColor(m_cDash);
			g2.setStroke(new BasicStroke(t, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, m_pattern, 0f));
			g2.draw(new Rectangle2D.Double(x + t / 2.0, y + t / 2.0, width - t, height - t));
		} finally {
			g2.dispose();
		}
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(m_iThickness, m_iThickness, m_iThickness, m_iThickness);
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
