package fr.fenvavio.ui;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;

import fr.fenvavio.ui.widget.Widget;

/**
 * Orchestrator text: an HTML body sent by the server in the widget frames.
 */
public class OrchestratorJPanel extends Widget {

	private static final long serialVersionUID = 1L;

	private final JEditorPane m_bodyText = new JEditorPane();

	public OrchestratorJPanel() {
		setOpaque(false);
		m_bodyText.setContentType("text/html");
		m_bodyText.setEditable(false);
		m_bodyText.setOpaque(false);
		m_bodyText.setForeground(getForeground());
		// HTML without its own font uses the widget font
		m_bodyText.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		add(m_bodyText, BorderLayout.CENTER);
	}

	@Override
	public int getWidgetType() {
		return 6;
	}

	/**
	 * @return the pane showing the HTML body
	 */
	public JEditorPane getBodyText() {
		return m_bodyText;
	}
}
