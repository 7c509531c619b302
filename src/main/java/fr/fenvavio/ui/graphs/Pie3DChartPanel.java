package fr.fenvavio.ui.graphs;

import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;

/**
 * 3D pie of a value and of what remains up to the maximum.
 */
public class Pie3DChartPanel extends ChartPanel
{
	private static final long		serialVersionUID	= 1L;
	private static final String		VALUE				= "Value";
	private static final String		REST				= "Rest";

	/** Painting and bounds of the shown metric, as scaled by the caller. */
	public double					crit, warn, max, min;

	private final DefaultPieDataset	m_dataset			= new DefaultPieDataset();
	private final PiePlot3D			m_plot;
	private TextTitle				m_title				= null;

	/**
	 * @param legend true to show the legend
	 * @param labelFont the font of the section labels
	 */
	public Pie3DChartPanel(boolean legend, Font labelFont)
	{
		super(null, false);
		setChart(XYChartPanel.transparent(ChartFactory.createPieChart3D(null, m_dataset, legend, false, false)));
		setOpaque(false);
		m_plot = (PiePlot3D) getChart().getPlot();
		m_plot.setLabelFont(labelFont);
		m_plot.setBackgroundPaint(null);
		m_plot.setOutlineVisible(false);
	}

	/**
	 * @param max the total of the pie
	 */
	public void setMax(double max)
	{
		this.max = max;
	}

	/**
	 * Shows the value and the rest up to the maximum (never below 0) with their colours.
	 */
	public void setValue(double value, Color valueColor, Color restColor)
	{
		m_plot.setSectionPaint(VALUE, valueColor);
		m_plot.setSectionPaint(REST, restColor);
		m_dataset.setValue(VALUE, value);
		m_dataset.setValue(REST, Math.max(0, max - value));
	}

	/**
	 * @param unit the unit written after the value of each section
	 */
	public void setUnit(String unit)
	{
		m_plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{1} " + unit));
	}

	public void addTitle(String title, Font font, int hAlign, int vAlign, Color paint)
	{
		m_title = XYChartPanel.createTitle(title, font, hAlign, vAlign);
		m_title.setPaint(paint);
		getChart().setTitle(m_title);
	}

	public void setTitle(String title)
	{
		if (m_title != null)
			m_title.setText(title == null ? "" : title);
	}

	/**
	 * Paints the legend text with the colour. null keeps the default.
	 */
	public void setMyForeground(Color color)
	{
		if (color != null && getChart().getLegend() != null)
			getChart().getLegend().setItemPaint(color);
	}
}
