package fr.fenvavio.nhds.objects;

import fr.fenvavio.ui.Components.Arrows.ArrowLinkPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A link between two objects, drawn as two arrows meeting at its middle point (x2, y2): the Out
 * arrow comes from (x1, y1), the In arrow from (x3, y3). Each arrow has its own width, colours,
 * dashes and text.
 */
public class Link implements ArrowLinkPanel.Drawable {

	/** text position, in percent of the arrow from its tail */
	public int _InTextPosition = 50;
	public int _OutTextPosition = 50;
	public float _InStrokeSize = 6;
	public float _OutStrokeSize = 6;
	public Color _InArrowColor = Color.GRAY;
	public Color _OutArrowColor = Color.GRAY;
	public Color _InArrowTextColor = Color.WHITE;
	public Color _OutArrowTextColor = Color.WHITE;
	/** outline colour, null for none */
	public Color _InBorderColor = null;
	public Color _OutBorderColor = null;
	public boolean _InArrowDashed = false;
	public boolean _OutArrowDashed = false;
	/** text at the middle point */
	public String _text = null;
	public String _InArrowText = null;
	public String _OutArrowText = null;

	private final Point2D m_p1;
	private final Point2D m_p2;
	private final Point2D m_p3;
	/** shapes built by refresh(), drawn by draw() */
	private volatile Arrow m_out;
	private volatile Arrow m_in;

	/**
	 * Builds the link and adds it to the panel.
	 */
	public Link(ArrowLinkPanel panel, int x1, int y1, int x2, int y2, int x3, int y3) {
		m_p1 = new Point2D.Double(x1, y1);
		m_p2 = new Point2D.Double(x2, y2);
		m_p3 = new Point2D.Double(x3, y3);
		refresh();
		panel.add(this);
	}

	/**
	 * Rebuilds both arrows from the fields. The panel is not repainted.
	 */
	public void refresh() {
		m_out = new Arrow(m_p1, m_p2, _OutStrokeSize, _OutArrowDashed, _OutArrowColor, _OutBorderColor, _OutArrowText, _OutArrowTextColor,
				_OutTextPosition);
		m_in = new Arrow(m_p3, m_p2, _InStrokeSize, _InArrowDashed, _InArrowColor, _InBorderColor, _InArrowText, _InArrowTextColor,
				_InTextPosition);
	}

	@Override
	public void draw(Graphics2D g) {
		Arrow out = m_out;
		Arrow in = m_in;
		out.draw(g);
		in.draw(g);
		out.drawText(g);
		in.drawText(g);
		String text = _text;
		if (text != null) {
			drawCentered(g, text, m_p2, Color.WHITE);
		}
	}

	private static void drawCentered(Graphics2D g, String text, Point2D p, Color color) {
		FontMetrics fm = g.getFontMetrics();
		g.setColor(color);
		g.drawString(text, (float) (p.getX() - fm.stringWidth(text) / 2.0), (float) (p.getY() + (fm.getAscent() - fm.getDescent()) / 2.0));
	}

	/**
	 * One arrow: a body of the stroke width and a triangular head at the end point.
	 */
	private static final class Arrow {
		private final Shape m_body;
		private final Shape m_head;
		private final Color m_color;
		private final Color m_border;
		private final String m_text;
		private final Color m_textColor;
		private final Point2D m_textPoint;

		Arrow(Point2D tail, Point2D end, float width, boolean dashed, Color color, Color border, String text, Color textColor, int textPosition) {
			double dx = end.getX() - tail.getX();
			double dy = end.getY() - tail.getY();
			double length = Math.hypot(dx, dy);
			double ux = length == 0 ? 0 : dx / length;
			double uy = length == 0 ? 0 : dy / length;
			double headLength = Math.min(length, 3 * width);
			double headHalfWidth = 1.5 * width;
			Point2D base = new Point2D.Double(end.getX() - ux * headLength, end.getY() - uy * headLength);
			float[] dash = dashed ? new float[] { 2 * width, width } : null;
			BasicStroke stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
			m_body = stroke.createStrokedShape(new Line2D.Double(tail, base));
			Path2D head = new Path2D.Double();
			head.moveTo(end.getX(), end.getY());
			head.lineTo(base.getX() - uy * headHalfWidth, base.getY() + ux * headHalfWidth);
			head.lineTo(base.getX() + uy * headHalfWidth, base.getY() - ux * headHalfWidth);
			head.closePath();
			m_head = head;
			m_color = color;
			m_border = border;
			m_text = text;
			m_textColor = textColor;
			m_textPoint = new Point2D.Double(tail.getX() + dx * textPosition / 100.0, tail.getY() + dy * textPosition / 100.0);
		}

		void draw(Graphics2D g) {
			g.setColor(m_color);
			g.fill(m_body);
			g.fill(m_head);
			if (m_border != null) {
				g.setColor(m_border);
				g.setStroke(new BasicStroke(1f));
				g.draw(m_body);
				g.draw(m_head);
			}
		}

		void drawText(Graphics2D g) {
			if (m_text != null) {
				drawCentered(g, m_text, m_textPoint, m_textColor);
			}
		}
	}
}
