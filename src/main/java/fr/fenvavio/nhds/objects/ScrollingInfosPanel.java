package fr.fenvavio.nhds.objects;

import fr.fenvavio.nhds.models.NHDSModel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A ticker: one line of text that scrolls from right to left when it is wider than the panel,
 * over a vertical gradient background.
 */
public class ScrollingInfosPanel extends NDSObject {

	private static final long serialVersionUID = 1L;

	/** pixels moved every tick */
	private static final int STEP = 2;

	public Color m_ColForeground2;
	/** bottom colour of the background gradient, null for a flat background */
	public Color m_ColBackground2;
	public int m_iHTextPosition;
	public int m_iVTextPosition;

	private final NHDSModel m_model;
	private volatile String m_sAction = null;
	/** how far a long text has moved left: it starts at the left edge, so a still copy shows its start */
	private int m_iShift = 0;
	/** runs only while the panel is in a displayed view */
	private final Timer m_timer = new Timer(30, e -> scroll());

	public ScrollingInfosPanel(NHDSModel model) {
		super();
		m_model = model;
		m_bDefil = true;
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

	public void setText(String text) {
		m_sText = text;
		repaint();
	}

	/**
	 * @param uuid action sent by a click
	 */
	public void setAction(String uuid) {
		m_sAction = uuid;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		m_timer.start();
	}

	@Override
	public void removeNotify() {
		m_timer.stop();
		super.removeNotify();
	}

	private String text() {
		return m_sText != null ? m_sText : "";
	}

	private int innerWidth() {
		Insets in = getInsets();
		return getWidth() - in.left - in.right;
	}

	/**
	 * Moves a text wider than the panel one step left; once it has left, it starts again from
	 * the right edge.
	 */
	void scroll() {
		int textWidth = getFontMetrics(getFont()).stringWidth(text());
		if (textWidth > innerWidth()) {
			m_iShift += STEP;
			if (m_iShift > textWidth) {
				m_iShift = -innerWidth();
			}
			repaint();
		} else {
			m_iShift = 0;
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			int h = getHeight();
			RectNhdsLabel.paintBackground(g2, this, getBackground(), m_ColBackground2);
			Insets in = getInsets();
			int inner = innerWidth();
			int innerHeight = h - in.top - in.bottom;
			g2.clipRect(in.left, in.top, inner, innerHeight);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(getFont());
			g2.setColor(getForeground());
			FontMetrics fm = g2.getFontMetrics();
			String text = text();
			int textWidth = fm.stringWidth(text);
			int y;
			if (m_iVAlignement == SwingConstants.TOP) {
				y = in.top + fm.getAscent();
			} else if (m_iVAlignement == SwingConstants.BOTTOM) {
				y = h - in.bottom - fm.getDescent();
			} else {
				y = in.top + (innerHeight - fm.getHeight()) / 2 + fm.getAscent();
			}
			int x;
			if (textWidth > inner) {
				x = in.left - m_iShift;
			} else if (m_iHAlignement == SwingConstants.LEFT || m_iHAlignement == SwingConstants.LEADING) {
				x = in.left;
			} else if (m_iHAlignement == SwingConstants.RIGHT || m_iHAlignement == SwingConstants.TRAILING) {
				x = in.left + inner - textWidth;
			} else {
				x = in.left + (inner - textWidth) / 2;
			}
			g2.drawString(text, x, y);
		} finally {
			g2.dispose();
		}
	}
}
