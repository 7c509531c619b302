package fr.fenvavio.ui.stack.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Dashed link drawn over a whole layer, from an element's afterimage in its previous stack (start) to
 * the element in its new stack (end). Each StackPanel sets its own end. It takes no mouse events.
 */
public class DottedLine extends JComponent {

	private static final long serialVersionUID = 1L;

	private volatile int m_x1;
	private volatile int m_y1;
	private volatile int m_x2;
	private volatile int m_y2;

	public DottedLine(int x1, int y1, int x2, int y2) {
		m_x1 = x1;
		m_y1 = y1;
		m_x2 = x2;
		m_y2 = y2;
		setOpaque(false);
	}

	public void setStartPoint(int x, int y) {
		m_x1 = x;
		m_y1 = y;
	}

	public void setEndPoint(int x, int y) {
		m_x2 = x;
		m_y2 = y;
	}

	public Point getStartPoint() {
		return new Point(m_x1, m_y1);
	}

	public Point getEndPoint() {
		return new Point(m_x2, m_y2);
	}

	@Override
	public boolean contains(int x, int y) {
		return false;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Point start = getStartPoint();
		Point end = getEndPoint();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.LIGHT_GRAY);
			g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 6f }, 0f));
			g2.drawLine(start.x, start.y, end.x, end.y);
		} finally {
			g2.dispose();
		}
	}
}
