package fr.fenvavio.ui.graphs.TopList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Values of a top list by name, kept sorted from the highest value down. The view is repainted
 * on each update.
 */
public class TopListModel
{
	private final TopListView					m_view;
	private volatile List<Map.Entry<String, Double>>	m_rows	= Collections.emptyList();

	TopListModel(TopListView view)
	{
		m_view = view;
	}

	/**
	 * Replaces the whole content with these values.
	 */
	public void update(Map<String, Double> values)
	{
		List<Map.Entry<String, Double>> rows = new ArrayList<Map.Entry<String, Double>>(values.entrySet());
		rows.sort(Map.Entry.<String, Double> comparingByValue().reversed());
		m_rows = Collections.unmodifiableList(rows);
		m_view.repaint();
	}

	/**
	 * @return the name and value pairs, the highest value first
	 */
	List<Map.Entry<String, Double>> getRows()
	{
		return m_rows;
	}
}
