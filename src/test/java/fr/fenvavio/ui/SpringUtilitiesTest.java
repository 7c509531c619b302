package fr.fenvavio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.junit.jupiter.api.Test;

class SpringUtilitiesTest {

	private static JLabel cell(int width, int height) {
		JLabel retour = new JLabel();
		retour.setPreferredSize(new Dimension(width, height));
		return retour;
	}

	@Test
	void columnsTakeTheWidestCellRowsTheTallestAndTheParentWrapsTheGrid() {
		// like the settings panels' label/field blocks: 2 rows x 2 columns
		JPanel p = new JPanel(new SpringLayout());
		p.add(cell(50, 10));
		p.add(cell(20, 30));
		p.add(cell(80, 5));
		p.add(cell(10, 12));
		SpringUtilities.makeCompactGrid(p, 2, 2, 6, 7, 3, 4);

		assertEquals(new Dimension(6 + 80 + 3 + 20 + 6, 7 + 30 + 4 + 12 + 7), p.getPreferredSize());
		p.setSize(p.getPreferredSize());
		p.doLayout();
		assertEquals(new Rectangle(6, 7, 80, 30), p.getComponent(0).getBounds());
		assertEquals(new Rectangle(89, 7, 20, 30), p.getComponent(1).getBounds());
		assertEquals(new Rectangle(6, 41, 80, 12), p.getComponent(2).getBounds());
		assertEquals(new Rectangle(89, 41, 20, 12), p.getComponent(3).getBounds());
	}
}
