package fr.fenvavio.nhds.views.agenda;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

import fr.fenvavio.com.nds.configModels.zimbra.ZimbraNCModel;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.agenda.model.AgendaModel;

/**
 * Calendar widget: the agenda title above its schedule strip, which follows the current time
 * (refreshed every minute between {@link #start()} and {@link #stop()}).
 */
public class AgendaPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int REFRESH_MS = 60 * 1000;

	private final AgendaModel m_model;
	private final SchedulePanel m_schedulePanel;
	private final Timer m_timer;

	/**
	 * @param c1 background, c2 header background, c3 hour grid, c4 text, c5 task border
	 * @param taskColors colours of the task states, by their keys in {@link SchedulePanel}
	 */
	public AgendaPanel(NHDSController controller, boolean actionsAreEnabled, AgendaModel model, int arc, int scaleHour,
			String fontName, Color c1, Color c2, Color c3, Color c4, Color c5, HashMap<String, Color> taskColors,
			ZimbraNCModel options) {
		super(new BorderLayout());
		m_model = model;
		setBackground(c1);
		JLabel title = new JLabel(model.getTitle());
		title.setFont(new Font(fontName, Font.BOLD, 18));
		title.setForeground(Color.WHITE);
		title.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		add(title, BorderLayout.NORTH);
		m_schedulePanel = new SchedulePanel(model, arc, scaleHour, new Font(fontName, Font.PLAIN, 12), c1, c2, c3, c4, c5,
				taskColors, options, title);
		JScrollPane scroll = new JScrollPane(m_schedulePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(null);
		scroll.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				m_schedulePanel.updateTaskPanels();
			}
		});
		add(scroll, BorderLayout.CENTER);
		m_timer = new Timer(REFRESH_MS, e -> m_schedulePanel.updateTaskPanels());
	}

	public void start() {
		m_timer.start();
		m_schedulePanel.updateTaskPanels();
	}

	public void stop() {
		m_timer.stop();
	}

	public AgendaModel getAgendaModel() {
		return m_model;
	}

	public SchedulePanel getSchedulePanel() {
		return m_schedulePanel;
	}
}
