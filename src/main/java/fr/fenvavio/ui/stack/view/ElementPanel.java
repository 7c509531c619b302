package fr.fenvavio.ui.stack.view;

import fr.fenvavio.nhds.common.global;
import fr.fenvavio.ui.stack.model.ElementModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An element in its parent stack: a card with its icon, text, request and broadcast times
 * (HH:mm) and a progress bar at the bottom. The border takes the error colour while the element is in
 * error, and a blinking element shows its background every other half second.
 * <p>
 * The bar shows the displayed progress value, which the progress animation moves towards the model's
 * value. It starts at the last value shown.
 */
public class ElementPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(ElementPanel.class);

	private final ElementModel m_elementModel;
	private final ImageIcon m_icon;
	private final Color m_textColor;
	private DottedLine m_dottedLine = null;
	private volatile int m_displayedProgressValue;
	private volatile boolean m_blinkShown = true;
	private Timer m_blinkTimer = null;

	public ElementPanel(ElementModel elementModel) {
		m_elementModel = elementModel;
		m_icon = loadIcon(elementModel);
		m_textColor = decodeColor(elementModel.getTextColor());
		m_displayedProgressValue = elementModel.getPrevProgressValue();
		setLayout(null);
		// the background is painted here, so that it can blink
		setOpaque(false);
		setFont(textFont(elementModel));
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

	public void setDisplayedProgressValue(int displayedProgressValue) {
		m_displayedProgressValue = displayedProgressValue;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (m_elementModel.isBlinking() && m_blinkTimer == null) {
			m_blinkTimer = new Timer(500, e -> {
				m_blinkShown = !m_blinkShown;
				repaint();
			});
			m_blinkTimer.start();
		}
	}

	@Override
	public void removeNotify() {
		if (m_blinkTimer != null) {
			m_blinkTimer.stop();
			m_blinkTimer = null;
		}
		m_blinkShown = true;
		super.removeNotify();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			int w = getWidth();
			int h = getHeight();
			int t = Math.max(0, m_elementModel.getBorderThickness());
			if (m_blinkShown && m_elementModel.getBackgroundColor() != null) {
				g2.setColor(m_elementModel.getBackgroundColor());
				g2.fillRect(0, 0, w, h);
			}
			// progress bar along the bottom, inside the border
			int barHeight = Math.max(3, h / 8);
			int innerWidth = w - 2 * t;
			int progress = Math.max(0, Math.min(100, m_displayedProgressValue));
			g2.setColor(m_elementModel.getProgressColor());
			g2.fillRect(t, h - t - barHeight, innerWidth * progress / 100, barHeight);

			int x = t + 4;
			if (m_icon != null) {
				int side = Math.max(1, h - 2 * t - barHeight - 4);
				g2.drawImage(m_icon.getImage(), x, t + 2, side, side, null);
				x += side + 4;
			}
			g2.setColor(m_textColor);
			g2.setFont(getFont());
			FontMetrics fm = g2.getFontMetrics();
			int y = t + 2 + fm.getAscent();
			if (m_elementModel.getText() != null) {
				g2.drawString(m_elementModel.getText(), x, y);
			}
			g2.setFont(getFont().deriveFont(getFont().getSize2D() * 0.75f));
			y += g2.getFontMetrics().getHeight();
			g2.drawString(formatTime(m_elementModel.getRequestDate()) + " - " + formatTime(m_elementModel.getBroadcastDate()), x, y);

			if (t > 0) {
				g2.setColor(m_elementModel.isInError() ? m_elementModel.getErrorColor() : m_elementModel.getBorderColor());
				for (int i = 0; i < t; i++) {
					g2.drawRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i);
				}
			}
		} finally {
			g2.dispose();
		}
	}

	private static String formatTime(Date date) {
		String retour = "--:--";
		if (date != null) {
			retour = new SimpleDateFormat("HH:mm").format(date);
		}
		return retour;
	}

	/**
	 * The element's text font: BOLD when the weight is "bold", ITALIC when the style is "italic".
	 */
	static Font textFont(ElementModel model) {
		int style = Font.PLAIN;
		if ("bold".equalsIgnoreCase(model.getTextWeight())) {
			style |= Font.BOLD;
		}
		if ("italic".equalsIgnoreCase(model.getTextStyle())) {
			style |= Font.ITALIC;
		}
		return new Font(model.getTextFont(), style, model.getTextSize());
	}

	/**
	 * Hexadecimal RGB like the other element colours (radix 16, optional '#'); white when absent or
	 * unreadable.
	 */
	static Color decodeColor(String hex) {
		Color retour = Color.WHITE;
		if (hex != null) {
			String digits = hex.startsWith("#") ? hex.substring(1) : hex;
			try {
				retour = new Color(Integer.parseInt(digits, 16));
			} catch (NumberFormatException e) {
				_log.warn("Bad element colour {}", hex);
			}
		}
		return retour;
	}

	/**
	 * @return the icon from the image folder, or null when the element names none or it cannot be read
	 */
	static ImageIcon loadIcon(ElementModel model) {
		ImageIcon retour = null;
		if (model.getIconName() != null && !model.getIconName().isEmpty()) {
			ImageIcon icon = new ImageIcon(global.imagePath + model.getIconName());
			if (icon.getIconWidth() > 0) {
				retour = icon;
			}
		}
		return retour;
	}
}
