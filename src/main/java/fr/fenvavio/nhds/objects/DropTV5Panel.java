package fr.fenvavio.nhds.objects;

import fr.fenvavio.nhds.models.NHDSModel;

import java.awt.datatransfer.DataFlavor;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A zone a logo (DragTV5Panel) can be dropped on. A drop shows the logo and sends the actions
 * that go with its image.
 */
public class DropTV5Panel extends JLabel {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(DropTV5Panel.class);

	private final NHDSModel m_model;
	/** {@code <actions><action uuid="..." image="..."/>...</actions>}, may be null */
	private volatile Element m_actions = null;

	public DropTV5Panel(NHDSModel model) {
		super();
		m_model = model;
		setHorizontalAlignment(CENTER);
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			private DataFlavor iconFlavor() {
				try {
					return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Icon.class.getName());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(iconFlavor());
			}

			@Override
			public boolean importData(TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				try {
					drop((Icon) support.getTransferable().getTransferData(iconFlavor()));
					return true;
				} catch (Exception e) {
					_log.error("Drop", e);
					return false;
				}
			}
		});
	}

	/**
	 * Shows the dropped logo and sends each action whose image is absent or is the logo's file.
	 */
	private void drop(Icon icon) {
		setIcon(icon);
		String image = null;
		if (icon instanceof ImageIcon && ((ImageIcon) icon).getDescription() != null) {
			image = new File(((ImageIcon) icon).getDescription()).getName();
		}
		Element actions = m_actions;
		if (actions == null) {
			return;
		}
		for (Element action : actions.getChildren("action")) {
			String target = action.getAttributeValue("image");
			String uuid = action.getAttributeValue("uuid");
			if (uuid != null && (target == null || target.equals(image))) {
				RectNhdsLabel.sendAction(m_model, uuid);
			}
		}
	}

	public void setActions(Element actions) {
		m_actions = actions;
	}

	/**
	 * Empties the zone.
	 */
	public void reset() {
		setIcon(null);
	}
}
