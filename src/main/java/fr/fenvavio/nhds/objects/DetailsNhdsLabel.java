package fr.fenvavio.nhds.objects;

import javax.swing.JLabel;

/**
 * One slot of the details area. The details thread fills it with the details of a rectangle.
 */
public class DetailsNhdsLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public DetailsNhdsLabel() {
		super();
		setVerticalAlignment(TOP);
		setHorizontalAlignment(LEFT);
	}
}
