package fr.fenvavio.ui.Components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * A vector drawing: its paths, in the component's own coordinates, filled and stroked with one
 * style, and scaled with the view.
 */
public class DrawComponent extends JComponent {

	private static final long serialVersionUID = 1L;

	private final List<DrawComponentPathData> m_paths = new CopyOnWriteArrayList<DrawComponentPathData>();
	private Color m_cFill = null;
	private Color m_cStroke = null;
	private float m_fLineWidth = 1f;
	private float[] m_dash = null;
	private double m_dScaleX = 1;
	private double m_dScaleY = 1;

	public DrawComponent() {
		setOpaque(false);
	}

	public void addPath(DrawComponentPathData path) {
		m_paths.add(path);
	}

	public void setFillColor(Color color) {
		m_cFill = color;
	}

	public void setStrokeColor(Color color) {
		m_cStroke = color;
	}

	public void setLineWidth(float width) {
		m_fLineWidth = width;
	}

	/**
	 * @param pattern dash and gap lengths; null, empty, all zero or with a negative length means a
	 *            solid line
	 */
	public void setLineDashPattern(float[] pattern) {
		float[] dash = null;
		if (pattern != null && pattern.length > 0) {
			float sum = 0;
			dash = pattern;
			for (float f : pattern) {
				if (f < 0) {
					dash = null;
				}
				sum += f;
			}
			if (sum <= 0) {
				dash = null;
			}
		}
		m_dash = dash;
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
			g2.scale(m_dScaleX, m_dScaleY);
			g2.setStroke(new BasicStroke(m_fLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, m_dash, 0f));
			for (DrawComponentPathData path : m_paths) {
				if (path.isFill() && m_cFill != null) {
					g2.setColor(m_cFill);
					g2.fill(path.getGeneralPath());
				}
				if (path.isStroke() && m_cStroke != null) {
					g2.setColor(m_cStroke);
					g2.draw(path.getGeneralPath());
				}
			}
		} finally {
			g2.dispose();
		}
	}
}
