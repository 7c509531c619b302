package fr.fenvavio.ui.stack.view;

import fr.fenvavio.ui.stack.model.ElementModel;
import fr.fenvavio.ui.stack.model.StackModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * A stack zone: a titled, bordered column of element cards, one slot each, up to maxElements. An
 * element whose parent is this stack is shown as an ElementPanel; one that is leaving this stack (its
 * previous stack) as a RemanentElementPanel. Elements are ordered by broadcast date, then id; when
 * more exist than slots, the number left out is shown as "+N" beside the title.
 * <p>
 * Panels are kept per element id between documents, because the dotted lines hang on them.
 */
public class StackPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** room between a card and its neighbours */
	private static final int GAP = 2;

	private static final Comparator<ElementModel> ORDER = Comparator
			.comparing((ElementModel e) -> e.getBroadcastDate(), Comparator.nullsLast(Comparator.<Date>naturalOrder()))
			.thenComparing(ElementModel::getId, Comparator.nullsLast(Comparator.<String>naturalOrder()));

	private final StackModel m_stackModel;
	private final HashMap<String, Component> m_elementComponentsMap = new HashMap<String, Component>();
	private volatile int m_hiddenCount = 0;

	public StackPanel(StackModel stackModel) {
		m_stackModel = stackModel;
	}

	/**
	 * Sets the geometry, title font and border from the model. The font is the panel's own, so that
	 * the view's zoom rescales the title with the panel.
	 */
	public void initComponents() {
		setLayout(null);
		setBounds(m_stackModel.getX(), m_stackModel.getY(), m_stackModel.getWidth(), m_stackModel.getHeight());
		if (m_stackModel.getTitleFont() != null) {
			setFont(m_stackModel.getTitleFont());
		}
		setBorder(new LineBorder(m_stackModel.getBorderColor(), m_stackModel.getBorderThickness()));
	}

	/**
	 * Brings the child panels in line with the model's elements and lays them out in slots from the
	 * current size. It runs on the calling thread, so the positions are final when it returns.
	 */
	public void refreshStack() {
		List<ElementModel> elementModels = new ArrayList<ElementModel>(m_stackModel.getElementModels());
		elementModels.sort(ORDER);
		Map<String, ElementModel> byId = new HashMap<String, ElementModel>();
		for (ElementModel elementModel : elementModels) {
			byId.put(elementModel.getId(), elementModel);
		}

		// Drop the panels of elements that left, or whose role in this stack changed.
		Iterator<Map.Entry<String, Component>> it = m_elementComponentsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Component> entry = it.next();
			ElementModel elementModel = byId.get(entry.getKey());
			Component component = entry.getValue();
			if (elementModel == null || modelOf(component) != elementModel || isParentOf(elementModel) != (component instanceof ElementPanel)) {
				dropComponent(component);
				it.remove();
			}
		}

		for (ElementModel elementModel : elementModels) {
			if (!m_elementComponentsMap.containsKey(elementModel.getId())) {
				if (isParentOf(elementModel)) {
					m_elementComponentsMap.put(elementModel.getId(), new ElementPanel(elementModel));
				} else {
					m_elementComponentsMap.put(elementModel.getId(), new RemanentElementPanel(elementModel));
				}
			}
			Component component = m_elementComponentsMap.get(elementModel.getId());
			// an element at rest has no afterimage to be linked to
			if (component instanceof ElementPanel && elementModel.getParentStackId().equals(elementModel.getPrevParentStackId())) {
				((ElementPanel) component).setDottedLine(null);
			}
		}

		int maxElements = Math.max(1, m_stackModel.getMaxElements());
		Insets insets = getInsets();
		int top = insets.top + titleHeight();
		int slotHeight = Math.max(0, (getHeight() - top - insets.bottom) / maxElements);
		int width = Math.max(0, getWidth() - insets.left - insets.right - 2 * GAP);
		for (int i = 0; i < elementModels.size(); i++) {
			Component component = m_elementComponentsMap.get(elementModels.get(i).getId());
			if (i < maxElements) {
				if (component.getParent() != this) {
					add(component);
				}
				component.setBounds(insets.left + GAP, top + i * slotHeight + GAP / 2, width, Math.max(0, slotHeight - GAP));
			} else if (component.getParent() == this) {
				remove(component);
			}
		}
		m_hiddenCount = Math.max(0, elementModels.size() - maxElements);
		revalidate();
		repaint();
	}

	/**
	 * @return element id to its ElementPanel or RemanentElementPanel, shown or not
	 */
	public HashMap<String, Component> getElementComponentsMap() {
		return m_elementComponentsMap;
	}

	/**
	 * @return the element's panel when this is its parent stack, else null
	 */
	public ElementPanel getElementByModelId(String id) {
		ElementPanel retour = null;
		Component component = m_elementComponentsMap.get(id);
		if (component instanceof ElementPanel) {
			retour = (ElementPanel) component;
		}
		return retour;
	}

	/**
	 * @return the element's afterimage when this is its previous stack, else null
	 */
	public RemanentElementPanel getRemanentElementByModelId(String id) {
		RemanentElementPanel retour = null;
		Component component = m_elementComponentsMap.get(id);
		if (component instanceof RemanentElementPanel) {
			retour = (RemanentElementPanel) component;
		}
		return retour;
	}

	/**
	 * Sets this stack's end of each dotted line on the shown panels: the start at the centre of an
	 * afterimage, the end at the centre of an element. A line covers the whole layer it was added to,
	 * so its size follows that layer.
	 */
	public void updateDottedLinePoints() {
		for (Component component : getComponents()) {
			DottedLine line = null;
			if (component instanceof RemanentElementPanel) {
				line = ((RemanentElementPanel) component).getDottedLine();
			} else if (component instanceof ElementPanel) {
				line = ((ElementPanel) component).getDottedLine();
			}
			if (line != null && line.getParent() != null) {
				Container layer = line.getParent();
				line.setBounds(0, 0, layer.getWidth(), layer.getHeight());
				Point centre = SwingUtilities.convertPoint(component, new Point(component.getWidth() / 2, component.getHeight() / 2), line);
				if (component instanceof RemanentElementPanel) {
					line.setStartPoint(centre.x, centre.y);
				} else {
					line.setEndPoint(centre.x, centre.y);
				}
				line.repaint();
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			if (m_stackModel.getBackgroundColor() != null) {
				g2.setColor(m_stackModel.getBackgroundColor());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			Insets insets = getInsets();
			g2.setFont(getFont());
			FontMetrics fm = g2.getFontMetrics();
			int baseline = insets.top + 2 + fm.getAscent();
			g2.setColor(m_stackModel.getTitleColor());
			if (m_stackModel.getTitle() != null) {
				g2.drawString(m_stackModel.getTitle(), (getWidth() - fm.stringWidth(m_stackModel.getTitle())) / 2, baseline);
			}
			if (m_hiddenCount > 0) {
				String more = "+" + m_hiddenCount;
				g2.drawString(more, getWidth() - insets.right - GAP - fm.stringWidth(more), baseline);
			}
		} finally {
			g2.dispose();
		}
	}

	private int titleHeight() {
		return getFontMetrics(getFont()).getHeight() + 4;
	}

	private boolean isParentOf(ElementModel elementModel) {
		return m_stackModel.getId().equals(elementModel.getParentStackId());
	}

	private static ElementModel modelOf(Component component) {
		ElementModel retour = null;
		if (component instanceof ElementPanel) {
			retour = ((ElementPanel) component).getElementModel();
		} else if (component instanceof RemanentElementPanel) {
			retour = ((RemanentElementPanel) component).getElementModel();
		}
		return retour;
	}

	/**
	 * Removes a panel; an afterimage takes its dotted line with it.
	 */
	private void dropComponent(Component component) {
		if (component.getParent() == this) {
			remove(component);
		}
		if (component instanceof RemanentElementPanel) {
			DottedLine line = ((RemanentElementPanel) component).getDottedLine();
			if (line != null && line.getParent() != null) {
				Container layer = line.getParent();
				layer.remove(line);
				layer.repaint();
			}
		}
	}
}
