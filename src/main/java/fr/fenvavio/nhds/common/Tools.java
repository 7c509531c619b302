package fr.fenvavio.nhds.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers of the player: the port check of the settings, and the readers of the GRAPHDATA
 * text of a GRAPH frame.
 * <p>
 * GRAPHDATA holds one block per metric, each ended by a backslash, whose fields are separated by
 * <code>","</code>: <code>DATASETNAME=cpu (%)","WARN=80","CRIT=90","DATASETID=0","UNITS=%","MIN=0","MAX=100","DATASET=42.5","\</code>.
 * For the xy type the DATASET field is a run of <code>seconds=value','</code> samples and is
 * directly followed by the backslash. A field is read from the first occurrence of its key, so
 * given the whole GRAPHDATA the readers return the first block's field.
 */
public final class Tools
{
	/** Separator between the fields of a block. */
	private static final String	FIELDSEPARATOR		= "\",\"";
	/** Separator after each block. */
	private static final String	DATASETSEPARATOR	= "\\";

	private Tools()
	{
	}

	/**
	 * Tells whether the text is a decimal integer, as Integer.parseInt reads it.
	 *
	 * @param s the text to check
	 * @return true when Integer.parseInt accepts it
	 */
	public static boolean isAnInteger(String s)
	{
		boolean retour = false;
		if (s != null)
		{
			try
			{
				Integer.parseInt(s);
				retour = true;
			}
			catch (NumberFormatException e)
			{
				retour = false;
			}
		}
		return retour;
	}

	/**
	 * Counts the matches of a regular expression in a text.
	 *
	 * @param text the text to search
	 * @param regex the expression, for example "DATASETNAME="
	 * @return the number of matches
	 */
	public static int regexOccur(String text, String regex)
	{
		int retour = 0;
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find())
		{
			retour++;
		}
		return retour;
	}

	/**
	 * @param block a GRAPHDATA block
	 * @return the DATASETNAME field, or the string "null" when it is absent
	 */
	public static String get_datasetName(String block)
	{
		String retour = field(block, "DATASETNAME=");
		return retour == null ? "null" : retour;
	}

	/**
	 * @param block a GRAPHDATA block
	 * @return the DATASET field (the whole sample run for xy), or the string "null" when it is
	 *         absent
	 */
	public static String get_dataset(String block)
	{
		String retour = field(block, "DATASET=");
		return retour == null ? "null" : retour;
	}

	/**
	 * @param s a GRAPHDATA block
	 * @param key the key with its equal sign, for example "MAX="
	 * @return the field as a double, or 0 when it is absent, empty, "null" or not a number
	 */
	public static double get_GraphDoubleValue(String s, String key)
	{
		double retour = 0;
		String value = field(s, key);
		if (value != null)
		{
			try
			{
				retour = Double.parseDouble(value.trim());
			}
			catch (NumberFormatException e)
			{
				retour = 0;
			}
		}
		return retour;
	}

	/**
	 * @param s a GRAPHDATA block
	 * @param key the key with its equal sign, for example "DATASET="
	 * @return the field as a float, or 0 when it is absent, empty, "null" or not a number
	 */
	public static float get_GraphFloatValue(String s, String key)
	{
		return (float) get_GraphDoubleValue(s, key);
	}

	/**
	 * @param s a GRAPHDATA block
	 * @param key the key with its equal sign, for example "UNITS="
	 * @return the field text as sent ("" and "null" included), or null when the key is absent
	 */
	public static String get_GraphStringValue(String s, String key)
	{
		return field(s, key);
	}

	/**
	 * Reads the text after the first occurrence of the key, up to the next field separator or
	 * block separator, whichever comes first, or up to the end.
	 *
	 * @return the field text, or null when the key is absent
	 */
	private static String field(String s, String key)
	{
		String retour = null;
		int start = s.indexOf(key);
		if (start != -1)
		{
			start += key.length();
			int end = s.length();
			int sep = s.indexOf(FIELDSEPARATOR, start);
			if (sep != -1)
			{
				end = sep;
			}
			sep = s.indexOf(DATASETSEPARATOR, start);
			if (sep != -1 && sep < end)
			{
				end = sep;
			}
			retour = s.substring(start, end);
		}
		return retour;
	}
}
