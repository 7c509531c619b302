package fr.fenvavio.nhds.objects;

import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

/**
 * A logo that can be dragged onto a drop panel. Once dropped it hides; resetting the TV5 panels
 * shows it again.
 */
public class DragTV5Panel extends JLabel {

	private static final long serialVersionUID = 1L;

	public DragTV5Panel() {
		super();
		// Exports the label's icon, moving it.
		setTransferHandler(new TransferHandler("icon") {
			private static final long serialVersionUID = 1L;

			@Override
			public int getSourceActions(JComponent c) {
				return MOVE;
			}

			@Override
			protected void exportDone(JComponent source, Transferable data, int action) {
				if (action == MOVE) {
					source.setVisible(false);
				}
			}
		});
		// The drag starts on a mouse drag only, so nothing needs a display before then.
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				getTransferHandler().exportAsDrag(DragTV5Panel.this, e, TransferHandler.MOVE);
			}
		});
	}
}
