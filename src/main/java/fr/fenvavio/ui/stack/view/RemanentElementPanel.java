package fr.fenvavio.ui.stack.view;

import fr.fenvavio.ui.stack.model.ElementModel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The afterimage an element leaves in its previous stack after a move: its icon and text at half
 * alpha inside a dashed border. It is not an ElementPanel, so the animations skip it.
 */
public class RemanentElementPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ElementModel m_elementModel;
	private final ImageIcon m_icon;
	private final Color m_textColor;
	private DottedLine m_dottedLine = null;

	public RemanentElementPanel(ElementModel elementModel) {
		m_elementModel = elementModel;
		m_icon = ElementPanel.loadIcon(elementModel);
		m_textColor = ElementPanel.decodeColor(elementModel.getTextColor());
		setLayout(null);
		setOpaque(false);
		setFont(ElementPanel.textFont(elementModel));
	}

	public ElementModel getElementModel() {
		return m_elementModel;
	}

	public DottedLine getDottedLine() {
		return m_dottedLine;
	}

	public void setDottedLine(DottedLine dottedLine) {
		m_dottedLine = dottedLine;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			int w = getWidth();
			int h = getHeight();
			int x = 4;
			if (m_icon != null) {
				int side = Math.max(1, h - 8);
				g2.drawImage(m_icon.getImage(), x, 4, side, side, null);
				x += side + 4;
			}
			if (m_elementModel.getText() != null) {
				g2.setColor(m_textColor);
				g2.setFont(getFont());
				FontMetrics fm = g2.getFontMetrics();
				g2.drawString(m_elementModel.getText(), x, 2 + fm.getAscent());
			}
			g2.setColor(m_elementModel.getBorderColor());
			g2.setStroke(new BasicStroke(Math.max(1, m_elementModel.getBorderThickness()), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 4f, 4f }, 0f));
			g2.drawRect(0, 0, w - 1, h - 1);
		} finally {
			g2.dispose();
		}
	}
}
