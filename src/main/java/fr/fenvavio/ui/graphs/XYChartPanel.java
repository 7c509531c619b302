package fr.fenvavio.ui.graphs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;

/**
 * Time series chart of the xy graphs: one dataset and one renderer per series id, and a sliding
 * time window when one is given.
 */
public class XYChartPanel extends ChartPanel
{
	private static final long				serialVersionUID	= 1L;

	private final XYPlot					m_plot;
	/** Series by id. Ids with no series (skipped datasets) are absent. */
	private final Map<Integer, TimeSeries>	m_series;
	private TextTitle						m_title				= null;

	/**
	 * @param nbSeries the number of series expected
	 * @param legend true to show the legend
	 */
	public XYChartPanel(int nbSeries, boolean legend)
	{
		super(transparent(ChartFactory.createTimeSeriesChart(null, null, null, null, legend, false, false)), false);
		setOpaque(false);
		m_plot = getChart().getXYPlot();
		m_series = new HashMap<Integer, TimeSeries>(Math.max(nbSeries, 1) * 2);
	}

	/**
	 * Makes the chart and legend backgrounds transparent, so the view behind the graph stays
	 * visible.
	 */
	static JFreeChart transparent(JFreeChart chart)
	{
		chart.setBackgroundPaint(new Color(0, 0, 0, 0));
		if (chart.getLegend() != null)
			chart.getLegend().setBackgroundPaint(null);
		return chart;
	}

	/**
	 * Builds a title placed by SwingConstants values: LEFT, CENTER or RIGHT, and TOP or BOTTOM.
	 */
	static TextTitle createTitle(String title, Font font, int hAlign, int vAlign)
	{
		TextTitle retour = new TextTitle(title == null ? "" : title, font);
		if (hAlign == SwingConstants.LEFT)
			retour.setHorizontalAlignment(HorizontalAlignment.LEFT);
		else if (hAlign == SwingConstants.RIGHT)
			retour.setHorizontalAlignment(HorizontalAlignment.RIGHT);
		else
			retour.setHorizontalAlignment(HorizontalAlignment.CENTER);
		retour.setPosition(vAlign == SwingConstants.BOTTOM ? RectangleEdge.BOTTOM : RectangleEdge.TOP);
		return retour;
	}

	public void addSubtitle(String title, Font font, int hAlign, int vAlign)
	{
		m_title = createTitle(title, font, hAlign, vAlign);
		getChart().addSubtitle(m_title);
	}

	public void setTitle(String title)
	{
		if (m_title != null)
			m_title.setText(title == null ? "" : title);
	}

	public void setAntiAlias(boolean antiAlias)
	{
		getChart().setAntiAlias(antiAlias);
	}

	/**
	 * Shows a series under the given id. A window above 0 drops the samples older than the window
	 * behind the newest one and keeps that much time on the time axis.
	 *
	 * @param windowMs the time window in milliseconds, 0 for none
	 */
	public void setTimeSeries(int id, TimeSeries ts, long windowMs)
	{
		if (windowMs > 0)
		{
			ts.setMaximumItemAge(windowMs);
			m_plot.getDomainAxis().setFixedAutoRange(windowMs);
		}
		m_series.put(id, ts);
		m_plot.setDataset(id, new TimeSeriesCollection(ts));
	}

	public void setRenderer(int id, XYItemRenderer renderer)
	{
		m_plot.setRenderer(id, renderer);
	}

	/**
	 * Sets the paint and stroke of the series drawn under the given id, and the plot's foreground
	 * alpha.
	 */
	public void setStyle(int id, Paint paint, Stroke stroke, float alpha)
	{
		XYItemRenderer renderer = m_plot.getRenderer(id);
		if (renderer != null)
		{
			renderer.setSeriesPaint(0, paint);
			renderer.setSeriesStroke(0, stroke);
		}
		m_plot.setForegroundAlpha(alpha);
	}

	/**
	 * Draws a horizontal line at the value.
	 */
	public void addMarker(double value, Color color)
	{
		m_plot.addRangeMarker(new ValueMarker(value, color, new BasicStroke(1f)));
	}

	/**
	 * Paints the axes, the legend text and the title with the colour. null keeps the defaults.
	 */
	public void setMyForeground(Color color)
	{
		if (color == null)
			return;
		m_plot.getDomainAxis().setTickLabelPaint(color);
		m_plot.getDomainAxis().setAxisLinePaint(color);
		m_plot.getRangeAxis().setTickLabelPaint(color);
		m_plot.getRangeAxis().setAxisLinePaint(color);
		if (getChart().getLegend() != null)
			getChart().getLegend().setItemPaint(color);
		if (m_title != null)
			m_title.setPaint(color);
	}

	/**
	 * Adds or replaces the sample at that time in the series of the id. An id with no series is
	 * ignored.
	 */
	public void addSeriesValue(int id, long timeMs, double value)
	{
		TimeSeries ts = m_series.get(id);
		if (ts != null)
			ts.addOrUpdate(new FixedMillisecond(timeMs), value);
	}
}
