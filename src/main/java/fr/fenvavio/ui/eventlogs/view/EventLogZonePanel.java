package fr.fenvavio.ui.eventlogs.view;

import fr.fenvavio.common.Tools;
import fr.fenvavio.ui.eventlogs.model.EventLogCellModel;
import fr.fenvavio.ui.eventlogs.model.EventLogField;
import fr.fenvavio.ui.eventlogs.model.EventLogLineModel;
import fr.fenvavio.ui.eventlogs.model.EventLogModel;
import fr.fenvavio.ui.eventlogs.model.EventLogPatternModel;
import fr.fenvavio.ui.eventlogs.model.EventLogZoneModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event-log zone: a title over the list of events, newest first (direction 0) or oldest first
 * (direction 1). Each event is drawn with its pattern: one row per pattern line, one label per cell,
 * as wide as the cell's share of the zone. A field's own colours win over the cell's defaults, and the
 * patterns' default foreground comes last. Colours are #RRGGBBAA or #RRGGBB; rows past the bottom are
 * left out.
 */
public class EventLogZonePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(EventLogZonePanel.class);

	private final EventLogZoneModel m_model;
	private final Color m_background;
	private final Color m_borderColor;
	private final JLabel m_titleLabel = new JLabel();
	private final JPanel m_eventLogPanel = new JPanel();

	public EventLogZonePanel(EventLogZoneModel model) {
		m_model = model;
		m_background = decodeColor(model.getBackground());
		m_borderColor = decodeColor(model.getBorderColor());
		setLayout(null);
		// the background is painted here, so that its alpha is honoured
		setOpaque(false);
		setBounds(model.getX(), model.getY(), model.getWidth(), model.getHeight());
		if (model.getBorderSize() > 0 && m_borderColor != null) {
			setBorder(new LineBorder(m_borderColor, model.getBorderSize()));
		}
		m_titleLabel.setText(model.getTitle());
		m_titleLabel.setFont(font(model.getFontFamily(), model.getFontStyle(), model.getTitleHeight()));
		m_titleLabel.setForeground(decodeColor(model.getForeground()));
		m_titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		m_eventLogPanel.setLayout(null);
		m_eventLogPanel.setOpaque(false);
		add(m_titleLabel);
		add(m_eventLogPanel);
		layoutChildren();
	}

	/**
	 * @return the panel holding the event rows
	 */
	public JPanel getEventLogPanel() {
		return m_eventLogPanel;
	}

	/**
	 * Rebuilds the event rows from the model, on the EDT.
	 */
	public void updateContent() {
		SwingUtilities.invokeLater(this::rebuild);
	}

	@Override
	public void doLayout() {
		layoutChildren();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (m_background != null) {
			g.setColor(m_background);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}

	private void layoutChildren() {
		Insets insets = getInsets();
		int width = Math.max(0, getWidth() - insets.left - insets.right);
		int titleHeight = m_titleLabel.getPreferredSize().height;
		m_titleLabel.setBounds(insets.left, insets.top, width, titleHeight);
		m_eventLogPanel.setBounds(insets.left, insets.top + titleHeight, width,
				Math.max(0, getHeight() - insets.top - insets.bottom - titleHeight));
	}

	private void rebuild() {
		m_eventLogPanel.removeAll();
		List<EventLogModel> events = m_model.getEventLogs();
		if (m_model.getDirection() == 0) {
			Collections.reverse(events);
		}
		Font lineFont = font(m_model.getFontFamily(), m_model.getFontStyle(), m_model.getLineHeight());
		int rowHeight = m_eventLogPanel.getFontMetrics(lineFont).getHeight();
		int width = m_eventLogPanel.getWidth();
		int height = m_eventLogPanel.getHeight();
		Color defaultForeground = decodeColor(m_model.getPatternsDefaultForeground());
		int y = 0;
		for (EventLogModel event : events) {
			EventLogPatternModel pattern = m_model.getPatterns().get(event.getPatternId());
			if (pattern == null) {
				continue;
			}
			for (EventLogLineModel line : pattern.getLines()) {
				if (y >= height) {
					break;
				}
				JPanel row = new JPanel();
				row.setLayout(null);
				row.setOpaque(false);
				row.setBounds(0, y, width, rowHeight);
				int x = 0;
				for (EventLogCellModel cell : line.getCells()) {
					EventLogField field = event.getFields().get(cell.getId());
					int cellWidth = cell.getWidthPercent() * width / 100;
					JLabel label = new CellLabel();
					label.setFont(lineFont);
					label.setText(field != null && field.getText() != null ? field.getText() : "");
					Color background = field != null ? decodeColor(field.getBackground()) : null;
					label.setBackground(background != null ? background : decodeColor(cell.getDefaultBackground()));
					Color foreground = field != null ? decodeColor(field.getForeground()) : null;
					if (foreground == null) {
						foreground = decodeColor(cell.getDefaultForeground());
					}
					label.setForeground(foreground != null ? foreground : defaultForeground);
					label.setHorizontalAlignment(alignment(cell.getTextAlign()));
					if (cell.getBorderSize() > 0 && m_borderColor != null) {
						label.setBorder(BorderFactory.createCompoundBorder(new LineBorder(m_borderColor, cell.getBorderSize()),
								BorderFactory.createEmptyBorder(0, 2, 0, 2)));
					} else {
						label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
					}
					label.setBounds(x, 0, cellWidth, rowHeight);
					row.add(label);
					x += cellWidth;
				}
				m_eventLogPanel.add(row);
				y += rowHeight;
			}
			if (y >= height) {
				break;
			}
		}
		m_eventLogPanel.revalidate();
		m_eventLogPanel.repaint();
	}

	private static int alignment(String align) {
		int retour = SwingConstants.LEFT;
		if ("center".equalsIgnoreCase(align)) {
			retour = SwingConstants.CENTER;
		} else if ("right".equalsIgnoreCase(align)) {
			retour = SwingConstants.RIGHT;
		}
		return retour;
	}

	/**
	 * @param style "bold", "italic" or "bolditalic" (any case), else plain
	 */
	static Font font(String family, String style, int size) {
		int awtStyle = Font.PLAIN;
		if ("bold".equalsIgnoreCase(style)) {
			awtStyle = Font.BOLD;
		} else if ("italic".equalsIgnoreCase(style)) {
			awtStyle = Font.ITALIC;
		} else if ("bolditalic".equalsIgnoreCase(style)) {
			awtStyle = Font.BOLD | Font.ITALIC;
		}
		return new Font(family, awtStyle, size);
	}

	/**
	 * @param color "#RRGGBBAA" or "#RRGGBB" (the '#' is optional)
	 * @return the colour, or null when not set or unreadable
	 */
	static Color decodeColor(String color) {
		Color retour = null;
		if (color != null) {
			try {
				retour = Tools.getColor(color.startsWith("#") ? color : "#" + color);
			} catch (NumberFormatException e) {
				_log.warn("Bad event log colour {}", color);
			}
		}
		return retour;
	}

	/**
	 * A label that paints its background itself, so that translucent colours draw cleanly.
	 */
	private static final class CellLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			// an unset background would be the parent's
			if (isBackgroundSet()) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			super.paintComponent(g);
		}
	}
}
