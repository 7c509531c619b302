package fr.fenvavio.ui.graphs;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Horizontal bars, one per key, each with its own colour or the default one.
 */
public class HorizontalBarChartPanel extends ChartPanel
{
	private static final long			serialVersionUID	= 1L;
	/** The single row: bars are the columns of the dataset. */
	private static final String			ROW					= "value";

	private final DefaultCategoryDataset	m_dataset			= new DefaultCategoryDataset();
	private final CategoryPlot			m_plot;
	/** Colours by bar key. A key missing here uses the renderer's default colour. */
	private final Map<String, Color>	m_colors			= new ConcurrentHashMap<String, Color>();

	/**
	 * @param title the chart title, or null for none
	 */
	public HorizontalBarChartPanel(String title)
	{
		super(null, false);
		setChart(XYChartPanel.transparent(ChartFactory.createBarChart(title, null, null, m_dataset, PlotOrientation.HORIZONTAL, false, false, false)));
		setOpaque(false);
		m_plot = getChart().getCategoryPlot();
		m_plot.setRenderer(new BarRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Paint getItemPaint(int row, int column)
			{
				Color retour = m_colors.get(String.valueOf(m_dataset.getColumnKey(column)));
				return retour != null ? retour : super.getItemPaint(row, column);
			}
		});
	}

	/**
	 * Sets the value axis bounds, only when max is above min.
	 */
	public void setRange(double min, double max)
	{
		if (max > min)
			m_plot.getRangeAxis().setRange(min, max);
	}

	public void setValue(double value, String key, Color color)
	{
		m_colors.put(key, color);
		m_dataset.setValue(value, ROW, key);
	}

	public void setValue(double value, String key)
	{
		m_colors.remove(key);
		m_dataset.setValue(value, ROW, key);
	}

	/**
	 * @return the keys of the bars shown
	 */
	public List<?> getColumnKeys()
	{
		return m_dataset.getColumnKeys();
	}

	public void removeColumn(String key)
	{
		m_colors.remove(key);
		m_dataset.removeColumn(key);
	}

	/**
	 * Paints the title and the axis labels with the colour. null keeps the defaults.
	 */
	public void setMyForeground(Color color)
	{
		if (color == null)
			return;
		if (getChart().getTitle() != null)
			getChart().getTitle().setPaint(color);
		m_plot.getDomainAxis().setTickLabelPaint(color);
		m_plot.getRangeAxis().setTickLabelPaint(color);
	}
}
