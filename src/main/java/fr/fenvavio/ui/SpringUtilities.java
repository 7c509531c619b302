package fr.fenvavio.ui;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Mise en grille des composants d'un conteneur en SpringLayout.
 */
public final class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Place les rows x cols premiers composants de parent ligne par ligne : chaque colonne prend la
	 * largeur de sa cellule la plus large, chaque ligne la hauteur de sa cellule la plus haute.
	 *
	 * @param parent le conteneur (son layout doit être un SpringLayout)
	 * @param rows nombre de lignes
	 * @param cols nombre de colonnes
	 * @param initialX marge à gauche
	 * @param initialY marge en haut
	 * @param xPad espace entre colonnes
	 * @param yPad espace entre lignes
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();

		// Colonnes : x de la colonne et largeur commune
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
				constraints.setX(x);
				constraints.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(c < cols - 1 ? xPad : 0)));
		}

		// Lignes : y de la ligne et hauteur commune
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(r < rows - 1 ? yPad : 0)));
		}

		// Le conteneur s'étend jusqu'au bord de la grille
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.EAST, Spring.sum(x, Spring.constant(initialX)));
		parentConstraints.setConstraint(SpringLayout.SOUTH, Spring.sum(y, Spring.constant(initialY)));
	}
}
