package fr.fenvavio.ui.Components;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * TemperatureAera with rounded corners.
 */
public class RoundedTemperatureAera extends TemperatureAera
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Shape area(int width, int height)
	{
		double arc = Math.min(width, height) / 3.0;
		return new RoundRectangle2D.Double(0, 0, width, height, arc, arc);
	}
}
