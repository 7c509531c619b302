package fr.fenvavio.ui.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the widgets built from WIDGET frames: a panel with an optional title strip.
 * The player stops and hides widgets by the code {@link #getWidgetType()} returns.
 */
public abstract class Widget extends JPanel {

	private static final long serialVersionUID = 1L;

	private String m_titleText;
	private JLabel m_titleLabel;

	public Widget() {
		super(new BorderLayout());
		setOpaque(true);
		setBackground(Color.BLACK);
		setForeground(Color.WHITE);
	}

	/**
	 * @return the widget type code: 1 camera, 3 RSS, 4 video, 5 partner, 6 orchestrator,
	 * 7 image viewer, 8 TruView, 9 circle gauge clock, 10 clock, 11 weather.
	 */
	public abstract int getWidgetType();

	/**
	 * Sets the caption shown in the title strip (none when null or empty).
	 */
	public void setTitleText(String text) {
		m_titleText = text;
		showTitle(text);
	}

	public String getTitleText() {
		return m_titleText;
	}

	/**
	 * Shows a text in the title strip without changing the caption (widgets with their own layout have no strip).
	 */
	protected void showTitle(String text) {
		if (!(getLayout() instanceof BorderLayout)) {
			return;
		}
		if (m_titleLabel == null) {
			m_titleLabel = new JLabel();
			m_titleLabel.setForeground(getForeground());
			m_titleLabel.setFont(getFont());
			add(m_titleLabel, BorderLayout.NORTH);
		}
		m_titleLabel.setText(text);
		m_titleLabel.setVisible(text != null && !text.isEmpty());
	}

	/**
	 * The font goes to the title strip and the text parts too, whatever the order of the calls.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// called by the JPanel constructor before the children exist
		for (Component c : getComponents()) {
			c.setFont(font);
		}
	}
}
