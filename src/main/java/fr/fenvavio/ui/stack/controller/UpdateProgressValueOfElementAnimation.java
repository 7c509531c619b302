package fr.fenvavio.ui.stack.controller;

import fr.fenvavio.ui.stack.model.ElementModel;
import fr.fenvavio.ui.stack.view.ElementPanel;

/**
 * Moves an element's progress bar one percent at a time from the last value shown to the value
 * received, then records the value as shown. Run synchronously on the frame thread.
 */
public class UpdateProgressValueOfElementAnimation implements Runnable {

	private static final long STEP_DELAY_MS = 15;

	private final ElementPanel m_elementPanel;

	public UpdateProgressValueOfElementAnimation(ElementPanel elementPanel) {
		m_elementPanel = elementPanel;
	}

	@Override
	public void run() {
		ElementModel model = m_elementPanel.getElementModel();
		int target = model.getProgressValue();
		int value = model.getPrevProgressValue();
		try {
			while (value != target) {
				value += value < target ? 1 : -1;
				m_elementPanel.setDisplayedProgressValue(value);
				m_elementPanel.repaint();
				Thread.sleep(STEP_DELAY_MS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			m_elementPanel.setDisplayedProgressValue(target);
			m_elementPanel.repaint();
			model.setPrevProgressValue(target);
		}
	}
}
