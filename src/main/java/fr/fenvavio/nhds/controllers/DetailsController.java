package fr.fenvavio.nhds.controllers;

import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.nhds.objects.DetailsNhdsLabel;
import fr.fenvavio.nhds.objects.RectNhdsLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pages the details of the rectangles into the detail slots: each page fills every slot with
 * the details of one rectangle and stays for the details interval (seconds, INIT frame), while
 * the page indicator shows "page/pages" and fills up as the time passes.
 */
public class DetailsController extends Thread {
	private static final Logger _log = LoggerFactory.getLogger(DetailsController.class);

	/** progress bar refresh, in milliseconds */
	private static final int TICK = 200;

	private final NHDSModel m_model;
	private volatile boolean m_bRunning = true;

	public DetailsController(NHDSModel model) {
		m_model = model;
		setName("Details");
		setDaemon(true);
	}

	/**
	 * Ends the thread after the current wait.
	 */
	public void stopThread() {
		m_bRunning = false;
	}

	@Override
	public void run() {
		try {
			while (m_bRunning && !isInterrupted()) {
				List<RectNhdsLabel> rects = new ArrayList<RectNhdsLabel>();
				for (RectNhdsLabel r : new TreeMap<Integer, RectNhdsLabel>(m_model.rect).values()) {
					if (r.m_haveDetail && r.m_info != null && !r.m_info.isEmpty()) {
						rects.add(r);
					}
				}
				List<DetailsNhdsLabel> slots = new ArrayList<DetailsNhdsLabel>(new TreeMap<Integer, DetailsNhdsLabel>(m_model.details).values());
				if (slots.isEmpty()) {
					Thread.sleep(1000);
					continue;
				}
				int pages = Math.max(1, (rects.size() + slots.size() - 1) / slots.size());
				for (int p = 0; p < pages && m_bRunning; p++) {
					showPage(rects, slots, p, pages);
					waitInterval();
				}
			}
		} catch (InterruptedException e) {
			_log.debug("Details thread interrupted");
		}
		_log.info("Details thread ended");
	}

	private void showPage(List<RectNhdsLabel> rects, List<DetailsNhdsLabel> slots, int page, int pages) {
		String[] texts = new String[slots.size()];
		Icon[] icons = new Icon[slots.size()];
		RectNhdsLabel[] shown = new RectNhdsLabel[slots.size()];
		for (int i = 0; i < slots.size(); i++) {
			int k = page * slots.size() + i;
			if (k < rects.size()) {
				shown[i] = rects.get(k);
				texts[i] = detailsText(shown[i]);
				icons[i] = shown[i].getIcon();
			}
		}
		String pageText = rects.isEmpty() ? "" : (page + 1) + "/" + pages;
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < slots.size(); i++) {
				DetailsNhdsLabel slot = slots.get(i);
				if (shown[i] != null) {
					slot.setText(texts[i]);
					slot.setIcon(icons[i]);
					slot.setBackground(shown[i].m_ColBackground1);
					slot.setForeground(shown[i].m_ColForeground1);
					slot.setOpaque(true);
					slot.setVisible(true);
				} else {
					slot.setVisible(false);
				}
			}
			if (m_model.detailPageInit) {
				m_model.detailPage.setText(pageText);
			}
		});
	}

	/**
	 * @return the details HTML of the rectangle, with its reaction, execution and total time
	 *         lines when they are given
	 */
	static String detailsText(RectNhdsLabel r) {
		StringBuilder retour = new StringBuilder(r.m_info);
		int end = retour.lastIndexOf("</html>");
		if (end < 0) {
			end = retour.length();
		}
		StringBuilder lines = new StringBuilder();
		lines.append(slaLine(r.m_SLA_ReactionDate, r.m_SLA_ReactionText, r.m_SLA_ReactionProgress));
		lines.append(slaLine(r.m_SLA_ExecutionDate, r.m_SLA_ExecutionText, r.m_SLA_ExecutionProgress));
		if (r.m_SLA_TotalTime != null && !r.m_SLA_TotalTime.isEmpty()) {
			lines.append("<br/>").append(r.m_SLA_TotalTime);
		}
		retour.insert(end, lines);
		return retour.toString();
	}

	private static String slaLine(String date, String text, int progress) {
		boolean hasDate = date != null && !date.isEmpty();
		boolean hasText = text != null && !text.isEmpty();
		if (!hasDate && !hasText) {
			return "";
		}
		return "<br/>" + (hasText ? text : "") + (hasText && hasDate ? " " : "") + (hasDate ? date : "") + " (" + progress + "%)";
	}

	/**
	 * Waits the details interval, read again for every page since INIT may come later, and fills
	 * the page indicator meanwhile.
	 */
	private void waitInterval() throws InterruptedException {
		long interval = Math.max(1, m_model.intervalDetails) * 1000L;
		for (long elapsed = 0; elapsed < interval && m_bRunning; elapsed += TICK) {
			int value = (int) (elapsed * 100 / interval);
			SwingUtilities.invokeLater(() -> m_model.detailPage.setValue(value));
			Thread.sleep(TICK);
		}
	}
}
