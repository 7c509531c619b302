package fr.fenvavio.ui.graphs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

/**
 * Dial meter with coloured intervals.
 */
public class MeterChartPanel extends ChartPanel
{
	private static final long			serialVersionUID	= 1L;

	private final DefaultValueDataset	m_dataset;
	private final MeterPlot				m_plot;
	private TextTitle					m_title				= null;

	/**
	 * @param value the first value
	 * @param font the font of the ticks and of the value
	 * @param min the dial minimum
	 * @param max the dial maximum, used only when above min
	 */
	public MeterChartPanel(double value, Font font, double min, double max)
	{
		super(null, false);
		m_dataset = new DefaultValueDataset(value);
		m_plot = new MeterPlot(m_dataset);
		if (max > min)
			m_plot.setRange(new Range(min, max));
		m_plot.setTickLabelFont(font);
		m_plot.setValueFont(font);
		setChart(XYChartPanel.transparent(new JFreeChart(null, font, m_plot, false)));
		setOpaque(false);
	}

	public void addSubtitle(String title, Font font)
	{
		m_title = new TextTitle(title == null ? "" : title, font);
		getChart().addSubtitle(m_title);
	}

	public void setTitle(String title)
	{
		if (m_title != null)
			m_title.setText(title == null ? "" : title);
	}

	public void setUnits(String units)
	{
		m_plot.setUnits(units);
	}

	/**
	 * Adds a band of the dial. The bounds may come in either order.
	 */
	public void addInterval(String label, double lo, double hi, Color outline, Color background)
	{
		m_plot.addInterval(new MeterInterval(label, new Range(Math.min(lo, hi), Math.max(lo, hi)), outline, new BasicStroke(2f), background));
	}

	public void update(double value)
	{
		m_dataset.setValue(value);
	}

	/**
	 * Paints the tick labels, the value and the title with the colour. null keeps the defaults.
	 */
	public void setMyForeground(Color color)
	{
		if (color == null)
			return;
		m_plot.setTickLabelPaint(color);
		m_plot.setValuePaint(color);
		if (m_title != null)
			m_title.setPaint(color);
	}
}
