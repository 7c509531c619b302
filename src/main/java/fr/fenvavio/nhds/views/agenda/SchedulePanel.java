package fr.fenvavio.nhds.views.agenda;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import fr.fenvavio.com.nds.configModels.zimbra.ZimbraNCModel;
import fr.fenvavio.ui.agenda.model.AgendaModel;
import fr.fenvavio.ui.agenda.model.AgendaModel.Task;

/**
 * The schedule strip of an agenda: the model's window of days laid out horizontally at
 * scaleHour pixels per hour, an hour header, a line at the current time, and one rounded
 * rectangle per task coloured by its state (overlapping tasks on separate rows).
 */
public class SchedulePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int HEADER_HEIGHT = 36;
	private static final long HOUR_MS = 3600L * 1000;

	public static final String SWITCHED_TASK_COLOR = "SWITCHED_TASK_COLOR";
	public static final String VALIDATED_AUTO_TASK_COLOR = "VALITADED_AUTO_SWITCHING_TASK_COLOR";
	public static final String VALIDATED_MANUAL_TASK_COLOR = "VALITADED_MANUAL_SWITCHING_TASK_COLOR";
	public static final String NOT_VALIDATED_TASK_COLOR = "NOT_VALIDATED_TASK_COLOR";

	private final AgendaModel m_model;
	private final int m_arc;
	private final int m_scaleHour;
	private final Font m_font;
	private final Color m_gridColor;
	private final Color m_headerColor;
	private final Color m_textColor;
	private final Color m_borderColor;
	private final Map<String, Color> m_taskColors;
	private final ZimbraNCModel m_options;
	private final JLabel m_title;
	private Date m_windowStart = new Date();

	public SchedulePanel(AgendaModel model, int arc, int scaleHour, Font font, Color background, Color header,
			Color grid, Color text, Color border, Map<String, Color> taskColors, ZimbraNCModel options, JLabel title) {
		super(null);
		m_model = model;
		m_arc = arc;
		m_scaleHour = scaleHour;
		m_font = font;
		m_headerColor = header;
		m_gridColor = grid;
		m_textColor = text;
		m_borderColor = border;
		m_taskColors = taskColors;
		m_options = options;
		m_title = title;
		setBackground(background);
		setOpaque(true);
	}

	/**
	 * Lays the model's tasks out again (on the event thread), with the window of today.
	 */
	public void updateTaskPanels() {
		SwingUtilities.invokeLater(this::layoutTasks);
	}

	private void layoutTasks() {
		Date now = new Date();
		m_windowStart = m_model.getWindowStart(now);
		Date windowEnd = m_model.getWindowEnd(now);
		removeAll();
		List<Task> tasks = m_model.getTasks();
		int[] rows = assignRows(tasks);
		int rowCount = 1;
		for (int r : rows) {
			rowCount = Math.max(rowCount, r + 1);
		}
		int height = getParent() != null ? getParent().getHeight() : getHeight();
		int rowHeight = Math.max(20, (height - HEADER_HEIGHT) / rowCount);
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			int x = xOf(task.getStart());
			int w = Math.max(4, xOf(task.getEnd()) - x);
			TaskPanel tp = new TaskPanel(task, m_taskColors.get(colorKey(task, m_options.isManualSwitching(), now)));
			tp.setBounds(x, HEADER_HEIGHT + rows[i] * rowHeight + 2, w, rowHeight - 4);
			add(tp);
		}
		setPreferredSize(new Dimension(xOf(windowEnd), Math.max(height, HEADER_HEIGHT + rowHeight)));
		if (m_title != null) {
			m_title.setText(m_model.getTitle());
		}
		revalidate();
		repaint();
		scrollToNow();
	}

	/**
	 * Scrolls the enclosing viewport so that the current time is at a quarter of its width.
	 */
	public void scrollToNow() {
		if (getParent() instanceof JViewport) {
			JViewport viewport = (JViewport) getParent();
			int max = Math.max(0, getPreferredSize().width - viewport.getWidth());
			int x = xOf(new Date()) - viewport.getWidth() / 4;
			viewport.setViewPosition(new Point(Math.max(0, Math.min(max, x)), 0));
		}
	}

	/**
	 * @return the abscissa of a time in the strip
	 */
	int xOf(Date date) {
		return (int) ((date.getTime() - m_windowStart.getTime()) * m_scaleHour / HOUR_MS);
	}

	/**
	 * State of a task: switched once its start has passed, else validated (CONF, switched by hand
	 * or automatically as the options say) or not validated.
	 */
	static String colorKey(Task task, boolean manualSwitching, Date now) {
		String retour;
		if (!task.getStart().after(now)) {
			retour = SWITCHED_TASK_COLOR;
		} else if ("CONF".equals(task.getStatus())) {
			retour = manualSwitching ? VALIDATED_MANUAL_TASK_COLOR : VALIDATED_AUTO_TASK_COLOR;
		} else {
			retour = NOT_VALIDATED_TASK_COLOR;
		}
		return retour;
	}

	/**
	 * @return the row of each task (sorted by start): the first row free at its start
	 */
	static int[] assignRows(List<Task> tasks) {
		int[] retour = new int[tasks.size()];
		List<Date> rowEnds = new ArrayList<Date>();
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			int row = 0;
			while (row < rowEnds.size() && rowEnds.get(row).after(task.getStart())) {
				row++;
			}
			if (row == rowEnds.size()) {
				rowEnds.add(task.getEnd());
			} else {
				rowEnds.set(row, task.getEnd());
			}
			retour[i] = row;
		}
		return retour;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(m_headerColor);
		g2.fillRect(0, 0, getWidth(), HEADER_HEIGHT);
		g2.setFont(m_font);
		FontMetrics fm = g2.getFontMetrics();
		SimpleDateFormat day = new SimpleDateFormat("EEE dd/MM");
		long hours = (long) getWidth() / Math.max(1, m_scaleHour) + 1;
		for (long h = 0; h < hours; h++) {
			int x = (int) (h * m_scaleHour);
			Date date = new Date(m_windowStart.getTime() + h * HOUR_MS);
			g2.setColor(m_gridColor);
			g2.drawLine(x, HEADER_HEIGHT / 2, x, getHeight());
			g2.setColor(m_textColor);
			g2.drawString(String.format("%02d:00", (h % 24)), x + 3, HEADER_HEIGHT - fm.getDescent() - 2);
			if (h % 24 == 0) {
				g2.drawString(day.format(date), x + 3, fm.getAscent());
			}
		}
		int now = xOf(new Date());
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(2));
		g2.drawLine(now, 0, now, getHeight());
	}

	/** One task: a rounded rectangle with its subject, times and description. */
	private class TaskPanel extends JComponent {
		private static final long serialVersionUID = 1L;
		private final Task m_task;
		private final Color m_color;

		TaskPanel(Task task, Color color) {
			m_task = task;
			m_color = color == null ? Color.GRAY : color;
			setToolTipText(task.getName());
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(m_color);
			g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, m_arc, m_arc);
			g2.setColor(m_borderColor);
			g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, m_arc, m_arc);
			g2.clipRect(2, 2, getWidth() - 4, getHeight() - 4);
			g2.setColor(m_textColor);
			g2.setFont(m_font.deriveFont(Font.BOLD));
			FontMetrics fm = g2.getFontMetrics();
			int y = fm.getAscent() + 2;
			g2.drawString(m_task.getName(), 6, y);
			SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
			g2.setFont(m_font);
			y += fm.getHeight();
			g2.drawString(hm.format(m_task.getStart()) + " - " + hm.format(m_task.getEnd()), 6, y);
			y += fm.getHeight();
			g2.drawString(m_task.getDescription(), 6, y);
		}
	}
}
