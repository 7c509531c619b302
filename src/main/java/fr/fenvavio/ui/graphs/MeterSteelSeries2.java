package fr.fenvavio.ui.graphs;

import java.awt.Dimension;
import java.awt.Font;

/**
 * The dial of MeterSteelSeries1 as a half circle, sized at creation.
 */
public class MeterSteelSeries2 extends MeterSteelSeries1
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param size the initial size of the meter
	 */
	public MeterSteelSeries2(Dimension size, double value, Font font, double min, double max)
	{
		super(value, font, min, max, 180, 180);
		setPreferredSize(size);
		setSize(size);
	}
}
