package fr.fenvavio.ui.stack.controller;

import fr.fenvavio.ui.stack.view.ElementPanel;
import fr.fenvavio.ui.stack.view.RemanentElementPanel;
import fr.fenvavio.ui.stack.view.StackPanel;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Slides an element from its afterimage in the previous stack to its slot in the new stack, over the
 * view, then puts it back in the new stack. Run synchronously on the frame thread. At the end the
 * element is no longer moving, even when a stack is missing and nothing slides.
 */
public class MoveElementAnimation implements Runnable {

	private static final Logger _log = LoggerFactory.getLogger(MoveElementAnimation.class);

	private static final int STEPS = 20;
	private static final long STEP_DELAY_MS = 25;

	private final ElementPanel m_elementPanel;
	private final StackPanel m_fromStack;
	private final StackPanel m_toStack;
	private final JComponent m_view;

	/**
	 * @param fromStack the previous stack, may be null
	 * @param toStack the new stack, may be null
	 * @param view the component the element slides over
	 */
	public MoveElementAnimation(ElementPanel elementPanel, StackPanel fromStack, StackPanel toStack, JComponent view) {
		m_elementPanel = elementPanel;
		m_fromStack = fromStack;
		m_toStack = toStack;
		m_view = view;
	}

	@Override
	public void run() {
		try {
			if (m_fromStack != null && m_toStack != null && m_view != null && m_elementPanel.getParent() == m_toStack) {
				slide();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			_log.warn("Move animation", e.getCause());
		} finally {
			m_elementPanel.getElementModel().setMoving(false);
		}
	}

	private void slide() throws InterruptedException, InvocationTargetException {
		Rectangle savedBounds = m_elementPanel.getBounds();
		Font savedFont = m_elementPanel.getFont();
		RemanentElementPanel remanent = m_fromStack.getRemanentElementByModelId(m_elementPanel.getElementModel().getId());
		Point from;
		if (remanent != null && remanent.getParent() == m_fromStack) {
			from = SwingUtilities.convertPoint(remanent, 0, 0, m_view);
		} else {
			from = SwingUtilities.convertPoint(m_fromStack, savedBounds.x, savedBounds.y, m_view);
		}
		Point to = SwingUtilities.convertPoint(m_toStack, savedBounds.x, savedBounds.y, m_view);

		onEdt(() -> {
			m_toStack.remove(m_elementPanel);
			m_view.add(m_elementPanel, 0);
			// the view may rescale what is added to it
			m_elementPanel.setBounds(from.x, from.y, savedBounds.width, savedBounds.height);
			m_elementPanel.setFont(savedFont);
		});
		try {
			for (int i = 1; i <= STEPS; i++) {
				Thread.sleep(STEP_DELAY_MS);
				int x = from.x + (to.x - from.x) * i / STEPS;
				int y = from.y + (to.y - from.y) * i / STEPS;
				onEdt(() -> {
					m_elementPanel.setLocation(x, y);
					m_view.repaint();
				});
			}
		} finally {
			onEdt(() -> {
				m_view.remove(m_elementPanel);
				m_toStack.add(m_elementPanel);
				m_elementPanel.setBounds(savedBounds);
				m_elementPanel.setFont(savedFont);
				m_toStack.repaint();
				m_view.repaint();
			});
		}
	}

	private static void onEdt(Runnable runnable) throws InterruptedException, InvocationTargetException {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeAndWait(runnable);
		}
	}
}
