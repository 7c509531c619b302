package fr.fenvavio.nhds.views.agenda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import fr.fenvavio.ui.agenda.model.AgendaModel;

/**
 * Task colour by state, and rows of overlapping tasks.
 */
class SchedulePanelTest {

	private static List<AgendaModel.Task> tasks(String appts) throws Exception {
		AgendaModel model = new AgendaModel("T", "a:b", 1, 5);
		model.setTasks("<calendar><items>" + appts + "</items></calendar>");
		return model.getTasks();
	}

	private static String appt(String status, long startMin, long endMin) {
		long now = System.currentTimeMillis();
		return "<appt id=\"" + startMin + "\"><inv><comp name=\"n\" status=\"" + status + "\"><s u=\"" + (now + startMin * 60000)
				+ "\"/><e u=\"" + (now + endMin * 60000) + "\"/></comp></inv></appt>";
	}

	@Test
	void colourFollowsTheTaskState() throws Exception {
		List<AgendaModel.Task> t = tasks(appt("TENT", -60, -30) + appt("CONF", 60, 90) + appt("TENT", 120, 150));
		Date now = new Date();
		assertEquals(SchedulePanel.SWITCHED_TASK_COLOR, SchedulePanel.colorKey(t.get(0), false, now));
		assertEquals(SchedulePanel.VALIDATED_AUTO_TASK_COLOR, SchedulePanel.colorKey(t.get(1), false, now));
		assertEquals(SchedulePanel.VALIDATED_MANUAL_TASK_COLOR, SchedulePanel.colorKey(t.get(1), true, now));
		assertEquals(SchedulePanel.NOT_VALIDATED_TASK_COLOR, SchedulePanel.colorKey(t.get(2), true, now));
	}

	@Test
	void overlappingTasksGetSeparateRows() throws Exception {
		List<AgendaModel.Task> t = tasks(appt("CONF", 0, 60) + appt("CONF", 30, 90) + appt("CONF", 60, 120) + appt("CONF", 70, 80));
		assertArrayEquals(new int[] { 0, 1, 0, 2 }, SchedulePanel.assignRows(t));
	}
}
