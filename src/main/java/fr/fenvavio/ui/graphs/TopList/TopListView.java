package fr.fenvavio.ui.graphs.TopList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Top list: one row per name, the highest value first, each with its value and a bar
 * proportional to the highest value, written in white as the player's other graphs. As many rows
 * as fit are shown.
 */
public class TopListView extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	private static final Color	BAR					= new Color(0x33, 0x66, 0xff);

	private final TopListModel	m_model				= new TopListModel(this);

	public TopListView()
	{
		setOpaque(false);
	}

	public TopListModel getModel()
	{
		return m_model;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		List<Map.Entry<String, Double>> rows = m_model.getRows();
		if (rows.isEmpty())
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		FontMetrics fm = g2.getFontMetrics();
		int w = getWidth(), rowH = fm.getHeight() + 6;
		double top = Math.max(rows.get(0).getValue(), 0);
		int nameW = 0;
		for (Map.Entry<String, Double> row : rows)
			nameW = Math.max(nameW, fm.stringWidth(String.valueOf(row.getKey())));
		nameW = Math.min(nameW + 8, w / 3);

		int y = 0;
		for (Map.Entry<String, Double> row : rows)
		{
			if (y + rowH > getHeight())
				break;
			String value = String.format(Locale.ROOT, "%.2f", row.getValue());
			int valueW = fm.stringWidth(value) + 8;
			int barW = top > 0 ? (int) Math.round(Math.max(0, row.getValue()) / top * (w - nameW - valueW)) : 0;
			g2.setColor(BAR);
			g2.fillRect(nameW, y + 3, barW, rowH - 6);
			g2.setColor(Color.white);
			g2.drawString(String.valueOf(row.getKey()), 2, y + 3 + fm.getAscent());
			g2.drawString(value, w - valueW + 4, y + 3 + fm.getAscent());
			y += rowH;
		}
		g2.dispose();
	}
}
