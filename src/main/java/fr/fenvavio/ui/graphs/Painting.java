package fr.fenvavio.ui.graphs;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

/**
 * What the graphs of this package share: the colour of a value against its warning and critical
 * thresholds (the rule CGraph uses for its own gauges), the value text, and the font and colour
 * used when the component has none yet.
 */
final class Painting
{
	private Painting()
	{
	}

	/**
	 * When warn is above crit, low values are bad: a value at or below crit is red, at or below warn
	 * orange. Otherwise a value at or above crit is red, at or above warn orange. Two thresholds
	 * left at 0 mean none was sent, and the value keeps the normal colour.
	 *
	 * @param normal the colour below the thresholds
	 * @return red, orange or normal
	 */
	static Color colorOf(double value, double warn, double crit, Color normal)
	{
		Color retour = normal;
		if (warn == 0 && crit == 0)
		{
			retour = normal;
		}
		else if (warn > crit)
		{
			if (value <= crit)
				retour = Color.red;
			else if (value <= warn)
				retour = Color.orange;
		}
		else
		{
			if (value >= crit)
				retour = Color.red;
			else if (value >= warn)
				retour = Color.orange;
		}
		return retour;
	}

	/**
	 * @return the part of the range from min to max a value reaches, from 0 to 1
	 */
	static double fraction(double value, double min, double max)
	{
		double retour = max > min ? (value - min) / (max - min) : 0;
		return Math.max(0, Math.min(1, retour));
	}

	/**
	 * @return the value with at most two decimals, without a trailing ".0"
	 */
	static String format(double value)
	{
		String retour = String.format(java.util.Locale.ROOT, "%.2f", value);
		if (retour.endsWith(".00"))
			retour = retour.substring(0, retour.length() - 3);
		else if (retour.endsWith("0") && retour.indexOf('.') != -1)
			retour = retour.substring(0, retour.length() - 1);
		return retour;
	}

	/**
	 * @return the component's font, or a plain 12 point font while it has none
	 */
	static Font fontOf(JComponent c)
	{
		return c.getFont() != null ? c.getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	}

	/**
	 * @return the component's foreground, or white while it has none
	 */
	static Color foregroundOf(JComponent c)
	{
		return c.getForeground() != null ? c.getForeground() : Color.white;
	}
}
