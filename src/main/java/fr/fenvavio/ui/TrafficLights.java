package fr.fenvavio.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

/**
 * A traffic light: a dark housing with a red, an orange and a green lamp along its long side
 * (top to bottom, or left to right when horizontal), and a text drawn over it.
 */
public class TrafficLights extends JComponent {

	private static final long serialVersionUID = 1L;

	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * Which lamps are lit. The server sends the index of the constant (NLA frame, STATE), so the
	 * order is part of the protocol: 0 to 2 follow the OK, WARNING and CRITICAL codes.
	 */
	public enum Mode {
		/** green lamp lit */
		GREEN,
		/** orange lamp lit */
		ORANGE,
		/** red lamp lit */
		RED,
		/** the three lamps grey */
		UNKNOWN,
		/** the three lamps lit */
		ALL,
		/** no lamp lit */
		OFF
	}

	/** Lamp colours, in their order along the housing. */
	private static final Color[] LAMPS = { new Color(0xE0, 0x20, 0x20), new Color(0xFF, 0xA0, 0x00), new Color(0x20, 0xD0, 0x20) };
	private static final Color HOUSING = new Color(0x20, 0x20, 0x20);

	private int m_iOrientation = ORIENTATION_VERTICAL;
	private Mode m_state = Mode.OFF;
	private String m_sText = null;

	public TrafficLights() {
		setOpaque(false);
	}

	public void set_orientation(int orientation) {
		m_iOrientation = orientation;
		repaint();
	}

	public Mode getState() {
		return m_state;
	}

	public void setState(Mode state) {
		m_state = state;
		repaint();
	}

	public String getText() {
		return m_sText;
	}

	public void setText(String text) {
		m_sText = text;
		repaint();
	}

	/**
	 * @param lamp 0 red, 1 orange, 2 green
	 * @return the colour the lamp shows in the current state
	 */
	private Color lampColor(int lamp) {
		boolean lit;
		switch (m_state) {
			case GREEN:
				lit = lamp == 2;
				break;
			case ORANGE:
				lit = lamp == 1;
				break;
			case RED:
				lit = lamp == 0;
				break;
			case ALL:
				lit = true;
				break;
			case UNKNOWN:
				return Color.GRAY;
			default:
				lit = false;
		}
		if (lit) {
			return LAMPS[lamp];
		}
		return LAMPS[lamp].darker().darker().darker();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int w = getWidth();
			int h = getHeight();
			boolean horizontal = m_iOrientation == ORIENTATION_HORIZONTAL;
			int shortSide = horizontal ? h : w;
			int longSide = horizontal ? w : h;
			g2.setColor(HOUSING);
			g2.fill(new RoundRectangle2D.Double(0, 0, w, h, shortSide / 2.0, shortSide / 2.0));
			// Each lamp sits in its own third of the long side.
			double d = Math.min(shortSide, longSide / 3.0) * 0.8;
			for (int i = 0; i < 3; i++) {
				double c = longSide * (2 * i + 1) / 6.0;
				double cx = horizontal ? c : w / 2.0;
				double cy = horizontal ? h / 2.0 : c;
				g2.setColor(lampColor(i));
				g2.fill(new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d));
			}
			if (m_sText != null && !m_sText.isEmpty()) {
				g2.setFont(getFont());
				g2.setColor(getForeground());
				FontMetrics fm = g2.getFontMetrics();
				g2.drawString(m_sText, (w - fm.stringWidth(m_sText)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
			}
		} finally {
			g2.dispose();
		}
	}
}
