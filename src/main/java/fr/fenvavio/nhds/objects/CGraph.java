/*
 * Hosts one chart or gauge inside a transparent, null-layout container and keeps it fed from text
 * data. createOrUpdate dispatches on m_sGraphType. On the first call a create method parses
 * m_sData (or xml for the top list) and builds the child. On later calls the matching update
 * method pushes new values into that same child. Multi-series types walk m_sData as datasets that
 * each end with a backslash, while single-value types read keyed fields such as WARN=, CRIT=,
 * MIN=, MAX=, DATASET= and UNITS= straight from the whole string; setDevisor stores a 1000- or
 * 1024-based divisor and a unit prefix in fields that create methods set and several update
 * methods reuse.
 */
package fr.fenvavio.nhds.objects;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.nhds.common.Tools;
import fr.fenvavio.ui.Components.RoundedTemperatureAera;
import fr.fenvavio.ui.Components.TemperatureAera;
import fr.fenvavio.ui.flat.SimpleGauge.SimpleBarGauge;
import fr.fenvavio.ui.flat.SimpleGauge.SimpleCircleGauge;
import fr.fenvavio.ui.flat.SimpleGauge.SimpleDoubleCircleGauge;
import fr.fenvavio.ui.graphs.BatteryCapacityPanel;
import fr.fenvavio.ui.graphs.BatteryLoadPanel;
import fr.fenvavio.ui.graphs.HorizontalBarChartPanel;
import fr.fenvavio.ui.graphs.IsilonCapacityPanel;
import fr.fenvavio.ui.graphs.LCDPanel;
import fr.fenvavio.ui.graphs.MeterChartPanel;
import fr.fenvavio.ui.graphs.MeterSteelSeries1;
import fr.fenvavio.ui.graphs.MeterSteelSeries2;
import fr.fenvavio.ui.graphs.Pie3DChartPanel;
import fr.fenvavio.ui.graphs.ThermometerComponent;
import fr.fenvavio.ui.graphs.TopList.TopListView;
import fr.fenvavio.ui.graphs.XYChartPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer2;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom component for the graphic chart.
 *
 */
public class CGraph
        extends NDSObject
        implements ComponentListener
{

private static final long serialVersionUID = 1L;
private static final Logger _log = LoggerFactory.getLogger(CGraph.class);
/**
 * Input text for every type except topList. Datasets here each end with a backslash, and every
 * dataset loop skips the text after the last backslash.
 */
public String m_sData = "null";
/**
 * Selects the create and update pair in createOrUpdate. A value that no branch matches, such as
 * the default "null", only logs a warning and leaves panel null.
 */
public String m_sGraphType = "null";
/**
 * Scale that values are divided by before display, written only by setDevisor. Update methods that
 * do not call setDevisor divide by whatever the last create or update left here, so creation must
 * run first.
 */
private float m_fDivisor = 1;
/**
 * Prefix letter stored together with m_fDivisor, for example "K" or "M", and put in front of unit
 * labels.
 */
private String m_sUnitFactor = "";

/**
 * Last maximum found by getMaxValue or getMaxOfMetrics just before it is handed to setDevisor.
 */
private double m_fMax = 0;

/**
 * XML source for the topList type, which reads this instead of m_sData. Its root holds metric
 * children that carry a metric_name attribute and a value child.
 */
public String xml = null;
/**
 * The single child chart. It is null until creation succeeds, and whether it is null is what
 * switches createOrUpdate from create to update.
 */
public JComponent panel = null ;
/**
 * When set, replaces the automatic threshold coloring of the thermometer, pie, battery capacity,
 * LCD and flat gauges.
 */
public Color m_cColor = null;
/**
 * Only the value "UNKNOWN" is tested, by the pie chart, where it paints the value slice in the
 * same color as the rest.
 */
public String m_sStatus = null;

/**
 * Read only by the XY chart, which multiplies it by 1000 for each series it sets.
 */
public int m_iDuration = 0;

    @Override
    protected void finalize()
            throws Throwable
    {
        // Drops the child reference; the finally block makes the superclass finalizer run even if
        // that step throws.
        try {
            this.panel = null;
        } finally {
            super.finalize();
        }
    }

    /**
     * Initialize the graphics chart panel
     */
    public CGraph() {
        super();
        // Listens to its own resize events so componentResized can keep the child the same size;
        // with the null layout set below, no layout manager would do it.
        this.addComponentListener(this);

        setLayout(null);
        // Not opaque, so Swing paints the parent behind any area the child leaves unpainted.
        setOpaque(false);
    }

    /**
     * Create a new graph or update an existing one.
     */
    public void createOrUpdate() {
        // Parsing and chart building run in doInBackground on a worker thread, and done runs on
        // the event dispatch thread after it finishes. Each call starts a new worker.
        SwingWorker<JComponent, Void> worker = new SwingWorker<JComponent, Void>() {

            @Override
            protected JComponent doInBackground() throws Exception {
                // An existing child is updated in place and the same instance is returned, so done
                // adds the component that is already shown again.
                if (CGraph.this.panel != null) {
                    if (CGraph.this.m_sGraphType.equals("xy")) {
                        _log.debug("Graph {}", CGraph.this.m_sData);
                        updateXYChart(CGraph.this.m_sData, m_sText);

                    }
                    else if (CGraph.this.m_sGraphType.equals("temperatureArea") || CGraph.this.m_sGraphType.equals("roundedTemperatureArea")) {
                        updateTemperatureArea(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("rectTemperatureArea")) {
                        updateRectTemperatureArea(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("thermometer")) {
                        updateThermometer(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("meter")) {
                        updateMeter(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("meterSteelSeries1")) {
                        updateMeterSteelSeries1(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("meterSteelSeries2")) {
                        updateMeterSteelSeries2(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("hbar")) {
                        updateHorizontalBar(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("pie3d")) {
                        update3DPie(CGraph.this.m_sData, m_sText);

                    }
                    else if (CGraph.this.m_sGraphType.equals("isilon")) {
                        updateIsilon(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("batteryCapacity")) {
                        updateBatteryCapacity(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("batteryLoad")) {
                        updateBatteryLoad(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("lcd")) {
                        updateLCD(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("topList")) {
                        // If the XML cannot be read, the failure is printed and the list keeps its
                        // previous entries, because the model is only updated after parsing
                        // succeeds.
                        try {
                            updateTopList(CGraph.this.xml);
                        } catch (JDOMException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (CGraph.this.m_sGraphType.equals("flatPercentCircleGauge")) {
                        updateFlatPercentCircleGauge(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("flatSimpleCircleGauge")) {
                        updateFlatSimpleCircleGauge(CGraph.this.m_sData, m_sText);

                    }
                    else if (CGraph.this.m_sGraphType.equals("flatDoubleCircleGauge")) {
                        updateFlatSimpleDoubleCircleGauge(CGraph.this.m_sData, m_sText);
                    }
                    else if (CGraph.this.m_sGraphType.equals("flatSimpleBarGauge")) {
                        updateFlatSimpleBarGauge(CGraph.this.m_sData, m_sText);
                    }
                    else {
                        _log.warn("Unknown graph type {}", CGraph.this.m_sGraphType);
                    }

                }
                else {
                    CGraph.this.panel = null;

                    // Each create method returns the new component without adding it; adding
                    // happens in done. A type that matches nothing leaves panel null, so the next
                    // call tries creation again.
                    if (CGraph.this.m_sGraphType.equals("xy")) {
                        CGraph.this.panel = createXYChart(CGraph.this.m_sData, m_sText, getFont());

                    }
                    else if (CGraph.this.m_sGraphType.equals("temperatureArea") || CGraph.this.m_sGraphType.equals("roundedTemperatureArea")) {
                        CGraph.this.panel = createTemperatureArea(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("rectTemperatureArea")) {
                        CGraph.this.panel = createRectTemperatureArea(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("thermometer")) {
                        CGraph.this.panel = createThermometerChart(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("meter")) {
                        CGraph.this.panel = createMeterChart(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("meterSteelSeries1")) {
                        CGraph.this.panel = createMeterSteelSeries1(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("meterSteelSeries2")) {
                        CGraph.this.panel = createMeterSteelSeries2(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("hbar")) {
                        CGraph.this.panel = createHorizontalBar(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("pie3d")) {
                        CGraph.this.panel = create3DPieChart(CGraph.this.m_sData, m_sText, getFont());

                    }
                    else if (CGraph.this.m_sGraphType.equals("isilon")) {
                        CGraph.this.panel = createIsilon(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("batteryCapacity")) {
                        CGraph.this.panel = createBatteryCapacity(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("batteryLoad")) {
                        CGraph.this.panel = createBatteryLoad(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("lcd")) {
                        CGraph.this.panel = createLCD(CGraph.this.m_sData, m_sText, getFont());
                    }

                    else if (CGraph.this.m_sGraphType.equals("flatPercentCircleGauge")) {
                        CGraph.this.panel = createFlatPercentCircleGauge(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("flatSimpleCircleGauge")) {
                        CGraph.this.panel = createFlatSimpleCircleGauge(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("flatDoubleCircleGauge")) {
                        CGraph.this.panel = createFlatSimpleDoubleCircleGauge(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("flatSimpleBarGauge")) {
                        CGraph.this.panel = createFlatSimpleBarGauge(CGraph.this.m_sData, m_sText, getFont());
                    }
                    else if (CGraph.this.m_sGraphType.equals("topList")) {

                        // If the XML cannot be read, panel stays null and creation is tried again
                        // on the next call.
                        try {
                            CGraph.this.panel = createTopList(CGraph.this.xml);
                        } catch (JDOMException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        _log.warn("Unknown graph type {}", CGraph.this.m_sGraphType);
                    }

                }

                return CGraph.this.panel;
            }

            @Override
            public void done() {

                try {
                    // get() rethrows any failure from doInBackground as an ExecutionException.
                    // That failure is logged, and no panel is added.
                    JComponent panel = get();
                    if (panel != null) {

                        // The add is queued as a later event on the event thread. Once added, the
                        // child and this container are both made visible.
                        SwingUtilities.invokeLater(() -> {
                            add(panel);

                            panel.setVisible(true);

                            setVisible(true);

                            // With the null layout the child would keep its own bounds, so it is
                            // stretched to fill this container; setBounds is skipped when the
                            // bounds already match.
                            if (!panel.getBounds().equals(new Rectangle(0, 0, getWidth(), getHeight())) ) {
                                panel.setBounds(0, 0, getWidth(), getHeight());
                            }

                        });
                    }

                } catch (InterruptedException e) {
                    // An interrupted wait is printed, and no panel is added.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    _log.error("Graph {} \"{}\" not shown", CGraph.this.m_sGraphType, m_sText, e.getCause());
                }

            }

        };

        worker.execute();

    }

    /**
     * Create a XY chart from the given datasets.
     *
     * @param data the datasets
     * @param title the chart title
     * @param font the title font
     * @return the XY chart panel
     */

    private XYChartPanel createXYChart(String data, String title, Font font) {
        int index = 0, id = 0, parenIndex = 0;
        String currentDataSet = "", name = "", dataset = "";
        double warn = 0, crit = 0, min = 0, max = 0, markerWarn = 0, markerCrit = 0, lowermarkerWarn = 0, lowermarkerCrit = 0;

        // The divisor is picked before any series is built, because every WARN, CRIT and point
        // value below is divided by it. Data containing "Bits)" takes the 1000-based path with the
        // full maximum. Other data takes the 1024-based path, where the maximum is first divided
        // by 1024 and so lands one prefix lower.
        if (data.indexOf("o)") == 0 && data.indexOf("B)") == 0 || data.indexOf("Bits)") != -1) {

            calculLowerDivisor(data);

        }
        else {

            calculLowerDivisor(data, true);
        }

        // Counts DATASETNAME= markers. The count is passed to the chart and to getBestColor to
        // spread hues.
        int nb_series = Tools.regexOccur(data, "DATASETNAME=");


        XYChartPanel chart = new XYChartPanel(nb_series, nb_series <= 4);
        chart.addSubtitle(title, font, m_iHAlignement, m_iVAlignement);


        double chart_max = 0, chart_min = 0;

        // Each pass cuts off one backslash-ended dataset. When no backslash remains,
        // substring(index + 1) with index -1 keeps data whole and the loop exits. For example,
        // "a\b\c" processes a and b only.
        while (index != -1) {
            currentDataSet = "";
            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                name = Tools.get_datasetName(currentDataSet);
                warn = Tools.get_GraphDoubleValue(currentDataSet, "WARN=");
                crit = Tools.get_GraphDoubleValue(currentDataSet, "CRIT=");

                min = Tools.get_GraphDoubleValue(currentDataSet, "WARN=");
                max = Tools.get_GraphDoubleValue(currentDataSet, "CRIT=");

                warn = warn / m_fDivisor;
                crit = crit / m_fDivisor;
                min = min / m_fDivisor;
                max = max / m_fDivisor;

                // The markers keep the largest scaled WARN and CRIT seen across datasets. A level
                // still at 0 at the end means no marker is drawn.
                if (warn > markerWarn)
                    markerWarn = warn;
                if (crit > markerCrit)
                    markerCrit = crit;
                if (min > chart_min)
                    chart_min = min;
                if (max > chart_max)
                    chart_max = max;

                dataset = Tools.get_dataset(currentDataSet);

                // Inserts the unit prefix just after the first parenthesis, so "traffic_in (B/s)"
                // with prefix K becomes "traffic_in (KB/s)".
                parenIndex = name.indexOf("(");
                if (parenIndex != -1) {
                    name = name.substring(0, parenIndex + 1) + m_sUnitFactor + name.substring(parenIndex + 1);
                }

                // A dataset whose name starts with "ok", or whose dataset text is "null", gets no
                // series but still advances id at the bottom of the loop.
                if (name.indexOf("ok") != 0 && dataset.compareTo("null") != 0) {

                    // A name starting with "used" always takes slot 0, drawn with a filled area
                    // renderer and a top-to-bottom gradient.
                    if (name.indexOf("used") == 0) {
                        //memory values
                        id = 0;

                        chart.setAntiAlias(false);
                        TimeSeries ts = createTimeSeries(name, dataset, 1);

                        chart.setTimeSeries(id, ts, m_iDuration * 1000);
                        XYAreaRenderer2 renderer = new XYAreaRenderer2();

                        chart.setRenderer(id, renderer);

                        GradientPaint gradientFg = new GradientPaint(getWidth() / 2, 0, getXYColor(id), getWidth() / 2, getHeight(), getXYColor(id).darker().darker().darker(), false);

                        chart.setStyle(id, gradientFg, new BasicStroke(2.0f), 1.0f);
                    }
                    else if (name.indexOf("traffic_in") == 0) {
                        //incoming network traffic

                        id = 0;

                        // Incoming traffic is drawn below the axis by passing factor -1 to
                        // createTimeSeries, in slot 0. The legend name loses its raw prefix, so
                        // "traffic_in (KB/s)" becomes "In (KB/s)".
                        chart.setAntiAlias(false);
                        name = name.replace("traffic_in", "In");
                        chart.setTimeSeries(id, createTimeSeries(name, dataset, -1), m_iDuration * 1000);

                        XYAreaRenderer2 renderer = new XYAreaRenderer2();
                        chart.setRenderer(id, renderer);

                        GradientPaint gradientFg = new GradientPaint(getWidth() / 2, getHeight(), getXYColor(id), getWidth() / 2, getHeight() / 8, getXYColor(id).darker().darker(), false);
                        chart.setStyle(id, gradientFg, new BasicStroke(2.0f), 1.0f);
                        // WARN and CRIT are negated into lower markers that only move downward:
                        // crit 100 gives a red marker at -100, and a later crit of 150 would move
                        // it to -150.
                        if (warn * -1 < lowermarkerWarn)
                            lowermarkerWarn = warn * -1;
                        if (crit * -1 < lowermarkerCrit)
                            lowermarkerCrit = crit * -1;

                        if (min * -1 > chart_min * -1)
                            chart_min = min * -1;

                    }
                    else if (name.indexOf("traffic_out") == 0) {
                        // Outgoing traffic is fixed to slot 1 and kept positive, mirroring
                        // traffic_in in slot 0, with the gradient direction reversed.
                        id = 1;
                        name = name.replace("traffic_out", "Out");

                        chart.setAntiAlias(false);

                        chart.setTimeSeries(id, createTimeSeries(name, dataset, 1), m_iDuration * 1000);

                        XYAreaRenderer2 renderer = new XYAreaRenderer2();
                        chart.setRenderer(id, renderer);
                        // Colors and styles

                        GradientPaint gradientFg = new GradientPaint(getWidth() / 2, getHeight(), getXYColor(id).darker().darker(), getWidth() / 2, getHeight() / 8, getXYColor(id), false);
                        chart.setStyle(id, gradientFg, new BasicStroke(2.0f), 1.0f);
                    }
                    else if (name.indexOf("error_in") == 0) {
                        // Error series use line renderers in slots 2 and 3, and incoming errors
                        // are negated like traffic_in.
                        id = 2;

                        name = name.replace("error_in", "In errors");

                        chart.setAntiAlias(false);

                        chart.setTimeSeries(id, createTimeSeries(name, dataset, -1), m_iDuration * 1000);

                        chart.setRenderer(id, new StandardXYItemRenderer());
                        GradientPaint gradientFg = new GradientPaint(getWidth() / 2, getHeight(), getXYColor(id).darker().darker(), getWidth() / 2, getHeight() / 8, getXYColor(id), false);
                        chart.setStyle(id, gradientFg, new BasicStroke(2.0f), 1.0f);
                    }
                    else if (name.indexOf("error_out") == 0) {
                        id = 3;
                        name = name.replace("error_out", "Out errors");
                        chart.setAntiAlias(false);
                        chart.setTimeSeries(id, createTimeSeries(name, dataset, 1), m_iDuration * 1000);
                        chart.setRenderer(id, new StandardXYItemRenderer());
                        GradientPaint gradientFg = new GradientPaint(getWidth() / 2, getHeight(), getXYColor(id).darker().darker(), getWidth() / 2, getHeight() / 8, getXYColor(id), false);
                        chart.setStyle(id, gradientFg, new BasicStroke(2.0f), 1.0f);
                    }
                    else {
                        // Any other name uses the running id as its slot and takes a hue from
                        // getBestColor. For example, with datasets "cpu" then "load", cpu gets
                        // slot 0 and load slot 1.
                        chart.setAntiAlias(true);
                        TimeSeries ts = createTimeSeries(name, dataset, 1);
                        chart.setTimeSeries(id, ts, m_iDuration * 1000);

                        chart.setRenderer(id, new StandardXYItemRenderer());
                        GradientPaint gradientFg = new GradientPaint(getWidth() / 2, 0, getBestColor(id, nb_series), getWidth() / 2, getHeight(), getBestColor(id, nb_series).darker().darker(), false);
                        chart.setStyle(id, gradientFg, new BasicStroke(2.0f), 1.0f);

                    }
                }

            }

            // name is reset and id advances after every dataset, including skipped ones, so slot
            // numbers follow dataset positions unless a fixed name overrides them.
            data = data.substring(index + "\\".length());
            name = "default";
            id++;
        }

        _log.debug(title + " => Mark warn at {} and critical at {}", markerWarn, markerCrit);
        // A marker level of exactly 0 is treated as absent, so a WARN or CRIT of 0 draws no line.
        if (markerWarn != 0)
            chart.addMarker(markerWarn, Color.orange);
        if (markerCrit != 0)
            chart.addMarker(markerCrit, Color.red);
        if (lowermarkerWarn != 0)
            chart.addMarker(lowermarkerWarn, Color.orange);
        if (lowermarkerCrit != 0)
            chart.addMarker(lowermarkerCrit, Color.red);

        chart.setMyForeground(m_cForeground);

        return chart;

    }

    /**
     * Get a color for a given graphic metric.
     *
     * @param metricId the index of the metric
     * @return the color for this metric
     */
    private static Color getXYColor(int metricId) {
        // Ids 0 to 5 map to fixed palette entries. Any other id gets a new random color on each
        // call, so two calls with the same id can return different colors.
        Color retour = Color.white;
        switch (metricId) {
            case 0:
                retour = Color.decode("#0030FF").brighter().brighter();
                break;
            case 1:
                retour = Color.decode("#009900").brighter();
                break;

            case 2:
                retour = Color.decode("#1183EE").brighter();
                break;

            case 3:
                retour = Color.decode("#18E631").brighter();
                break;

            case 4:
                retour = Color.decode("#C438C7").brighter();
                break;

            case 5:
                retour = Color.decode("#1AA8E4").brighter();
                break;

            default:
                Random rand = new Random();
                float r = rand.nextFloat();
                float g = rand.nextFloat();
                float b = rand.nextFloat();
                retour = new Color(r, g, b);
                break;
        }

        return retour;
    }

    /**
     * Update the time series of the XY chart.
     *
     * @param data the datasets
     * @param title the chart title
     */

    private void updateXYChart(String data, String title) {
        String currentDataSet = "";
        String name = "default", trame = "";
        String[] iteration, val;
        int i;

        int index = 0, id = 0, factor = 1;
        long date = 0;
        float value = 0;

        // Walks the datasets in the same order as createXYChart, so each one lands in the slot it
        // was given at creation. Values are divided by the divisor chosen at creation, which is
        // not recomputed here.
        while (index != -1) {
            currentDataSet = "";
            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                name = Tools.get_datasetName(currentDataSet);
                trame = Tools.get_dataset(currentDataSet);

                // factor and id are set by the traffic and error names. A dataset with a different
                // name keeps factor 1, as at creation, and uses its position as its id.
                if (name.indexOf("traffic_in") == 0) {
                    //traffic_in
                    factor = -1;
                    id = 0;
                }
                else if (name.indexOf("traffic_out") == 0) {
                    //traffic_out
                    factor = 1;
                    id = 1;

                }
                else if (name.indexOf("error_in") == 0) {
                    //error in
                    factor = -1;
                    id = 2;
                }
                else if (name.indexOf("error_out") == 0) {
                    //error out
                    factor = 1;
                    id = 3;
                }

                if (name.indexOf("ok") != 0) {
                    // Entries are "seconds=value" pairs joined by "','". For example, "60=42" adds
                    // a point at 60000 ms with value 42 divided by the divisor and multiplied by
                    // factor.
                    iteration = trame.split("','");
                    for (i = 0; i < iteration.length; i++) {
                        val = iteration[i].split("=");
                        // Entries without exactly one "=" are skipped, and NaN values are dropped
                        // instead of plotted. A timestamp or value that fails to parse throws out
                        // of this method, and done then logs the graph as not shown.
                        if (val.length == 2) {
                            date = Long.decode(val[0]);
                            date *= 1000;
                            value = Float.parseFloat(val[1]) / m_fDivisor * factor;
                            if (!Float.isNaN(value)) {
                                ((XYChartPanel) panel).addSeriesValue(id, date, value);
                            }

                            date = 0;
                            value = 0;
                        }
                    }

                }
            }
            data = data.substring(index + "\\".length());
            name = "default";
            // factor is reset so that a dataset whose name matches no traffic or error prefix is
            // added with positive values.
            factor = 1;
            id++;
        }

        ((XYChartPanel) panel).setTitle(title);
        ((XYChartPanel) panel).repaint();

    }

    /**
     * Get a color for a given graphic series.
     *
     * @param index the index of the series
     * @param nbValues
     * @return the color for this series
     */
    private static Color getBestColor(int index, int nbValues) {
        float initialColorValue = 0.4f, hueValue;

        // The hue starts at 0.4 and advances by index/nbValues, wrapping once it passes 1. For
        // example, index 3 of 4 gives 0.4 + 0.75 = 1.15, which wraps to 0.15. Saturation and
        // brightness are always full.
        hueValue = initialColorValue + ((float) index / nbValues);

        while (hueValue > 1.0f) {
            hueValue = hueValue - 1.0f;
        }
        return Color.getHSBColor(hueValue, 1.0f, 1.0f);
    }

    /**
     * Create a thermometer chart
     *
     * @return the thermometer component
     */

    private JComponent createThermometerChart(String data, String title, Font font) {
        double warn = 0, crit = 0, min = 0, max = 0, value = 0;
        String units;
        int delta;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        // The MIN= and MAX= read above are replaced here: the range is widened by the warn-to-crit
        // gap on each side. For example, warn 20 and crit 30 give delta 10, min 10 and max 40. The
        // gap is truncated to an int.
        delta = (int) ((crit) - (warn));
        min = (warn - delta);
        max = (crit + delta);

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        // Byte units ("B" or "o") scale in 1024 steps, and others in 1000 steps. The current value
        // chooses the prefix, or max when the value is 0. For example, 3,145,728 B gives divisor
        // 1,048,576 and prefix M.
        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        // These defaults apply after the divisor is chosen, so they never affect scaling; they are
        // still divided by it below.
        if (warn == 0)
            warn = 20;
        if (crit == 0)
            crit = 30;

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        ThermometerComponent chart = new ThermometerComponent();
        chart._level_critical = crit;
        chart._level_warning = warn;
        chart._maximum = max;
        chart._minimum = min;
        chart._unit = "°" + units;

        chart.setFont(font);
        chart.setTitle(title);

        chart.setForeground(Color.white);

        // Without an override color, the component derives its color from the value. Otherwise the
        // fixed color is set after the value.
        if (m_cColor == null) {
            chart.setValueAndColor(value);

        }
        else {
            chart.setValue(value);
            chart.setColor(m_cColor);

        }

        return chart;

    }

    private void updateThermometer(String data, String title) {
        Double value = 0.0d;

        // Reuses the divisor from creation, so only the value changes; the thresholds and range
        // set at creation are not read again.
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        value = value / m_fDivisor;

        ((ThermometerComponent) panel).setTitle(title);
        if (m_cColor == null) {

            ((ThermometerComponent) panel).setValueAndColor(value);

        }
        else {
            ((ThermometerComponent) panel).setValue(value);
            ((ThermometerComponent) panel).setColor(m_cColor);
        }

    }

    /**
     * Create a 3D pie chart
     *
     * @return the 3D pie chart panel
     */

    private JComponent create3DPieChart(String data, String title, Font font) {

        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;

        // Default colors for the value slice and for the rest of the pie, overwritten by the rules
        // below.
        Color valueColor = new Color(0x33, 0x66, 0xff);
        Color restColor = Color.decode("#13EB3A");

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        // A missing MAX falls back to crit plus the warn-to-crit gap. For example, warn 80 and
        // crit 90 give 100.
        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;

        value = value / m_fDivisor;

        Pie3DChartPanel chart = new Pie3DChartPanel(true, java.awt.Font.decode("Arial-10"));

        chart.crit = crit;
        chart.warn = warn;
        chart.max = max;
        chart.min = min;

        // Rounding happens before the threshold tests, so 69.996 becomes 70.0 and is no longer
        // below a warn of 70.
        value = round(value, 2);

        // Automatic coloring steps through three fixed colors as the value reaches warn and then
        // crit. For example, warn 70, crit 90 and value 80 take the middle color.
        if (this.m_cColor == null) {
            if (value < warn) {
                valueColor = new Color(0x33, 0x66, 0xff);

            }
            else if (value < crit) {
                valueColor = Color.decode("#F8C706");
            }
            else {
                valueColor = Color.decode("#F91E05");
            }

        }
        else {
            // With an override color, a value below warn keeps the first color and paints the rest
            // with the override; otherwise the override paints the value slice. An UNKNOWN status
            // then makes the value slice match the rest.
            if (value < warn) {
                valueColor = new Color(0x33, 0x66, 0xff);
                restColor = this.m_cColor;
            }
            else {
                valueColor = this.m_cColor;

            }
            if (this.m_sStatus != null) {
                if (this.m_sStatus.equals("UNKNOWN")) {
                    valueColor = restColor;
                }
            }
        }

        chart.setMax(max);

        chart.setValue(value, valueColor, restColor);

        chart.addTitle(title, font, m_iHAlignement, m_iVAlignement, Color.white);
        chart.setUnit(m_sUnitFactor + units);

        chart.setMyForeground(m_cForeground);
        return chart;

    }

    private void update3DPie(String data, String title) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;
        Color valueColor = new Color(0x33, 0x66, 0xff);
        Color restColor = Color.decode("#13EB3A");

        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        // Repeats the creation logic on fresh data, including a new divisor picked from the
        // current value, so the prefix in the unit label can change between updates.
        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        value = value / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;

        ((Pie3DChartPanel) panel).crit = crit;
        ((Pie3DChartPanel) panel).warn = warn;
        ((Pie3DChartPanel) panel).max = max;
        ((Pie3DChartPanel) panel).min = min;

        value = round(value, 2);

        if (this.m_cColor == null) {
            if (value < warn) {
                valueColor = new Color(0x33, 0x66, 0xff);

            }
            else if (value < crit) {
                valueColor = Color.decode("#F8C706");
            }
            else {
                valueColor = Color.decode("#F91E05");
            }

        }
        else {
            if (value < warn) {
                valueColor = new Color(0x33, 0x66, 0xff);
                restColor = this.m_cColor;
            }
            else if (value < crit) {
                valueColor = this.m_cColor;
            }
            else {
                valueColor = this.m_cColor;

            }
            if (this.m_sStatus != null) {
                if (this.m_sStatus.equals("UNKNOWN")) {
                    valueColor = restColor;
                }
            }
        }

        ((Pie3DChartPanel) panel).setMax(max);

        ((Pie3DChartPanel) panel).setValue(value, valueColor, restColor);
        ((Pie3DChartPanel) panel).setUnit(m_sUnitFactor + units);
        ((Pie3DChartPanel) panel).setValue(value, valueColor, restColor);
        ((Pie3DChartPanel) panel).setTitle(title);
    }

    /**
     * Create a meter chart
     *
     * @return the meter chart panel
     */

    private MeterChartPanel createMeterChart(String data, String title, Font font) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        // A null unit scales in 1000 steps and leaves the chart without a unit label.
        if (units != null) {
            if (units.contentEquals("B") || units.contentEquals("o")) {
                setDevisor((value == 0 ? (float) max : (float) value), true);
            }
            else {
                setDevisor((value == 0 ? (float) max : (float) value), false);
            }

        }
        else {

            setDevisor((value == 0 ? (float) max : (float) value), false);
        }

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        MeterChartPanel chart = new MeterChartPanel(value, font, min, max);

        chart.addSubtitle(title, font);

        if (units != null)
            chart.setUnits(m_sUnitFactor + units);

        // Ascending thresholds give Ok, Warning and Critical bands from min to max. For example,
        // warn 70, crit 90 and max 100 give 0-70, 70-90 and 90-100. When warn is not below crit,
        // the Critical band starts at min instead.
        if (warn < crit) {
            chart.addInterval("Ok", min, warn, Color.GREEN, new Color(0, 0, 0, 0));
            chart.addInterval("Warning", warn, crit, Color.ORANGE, Color.ORANGE);
            chart.addInterval("Critical", crit, max, Color.RED, Color.RED);
        }
        else {
            chart.addInterval("Critical", min, warn, Color.RED, Color.RED);
            chart.addInterval("Warning", warn, crit, Color.ORANGE, Color.ORANGE);
            chart.addInterval("Ok", crit, max, Color.GREEN, new Color(0, 0, 0, 0));

        }

        chart.setMyForeground(m_cForeground);

        return chart;

    }

    private JComponent createMeterSteelSeries1(String data, String title, Font font) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        value = round(value, 2);

        // Assigned to the panel field before returning, because updateMeterSteelSeries1 casts
        // panel to apply thresholds, title and LED state. The values worked out above are computed
        // again there from the same data.
        panel = new MeterSteelSeries1(value, font, min, max);
        updateMeterSteelSeries1(data, title);

        return panel;

    }

    private JComponent createMeterSteelSeries2(String data, String title, Font font) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        value = round(value, 2);

        // Built with this container's current size, then finished by updateMeterSteelSeries2,
        // which reads the panel field set here.
        panel = new MeterSteelSeries2(this.getSize(), value, font, min, max);

        updateMeterSteelSeries2(data, title);
        return panel;

    }

    /**
     * Only the value is refreshed, divided by the divisor from creation; the bands keep their
     * creation limits.
     */
    private void updateMeter(String data, String title) {
        ((MeterChartPanel) panel).update(Tools.get_GraphDoubleValue(data, "DATASET=") / m_fDivisor);
        ((MeterChartPanel) panel).setTitle(title);

    }

    private void updateMeterSteelSeries1(String data, String title) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        value = round(value, 2);

        MeterSteelSeries1 display = ((MeterSteelSeries1) panel);

        // Thresholds, title and unit are applied again on every update, with a prefix chosen from
        // the current value.
        display.reInitialize(min, max, warn, crit, title, m_sUnitFactor + units);

        display.update(value);

        // With ascending thresholds, the LED is normal up to and including warn, warning up to and
        // including crit, and critical above. For example, warn 70 and crit 90 give normal for 70,
        // warning for 80 and critical for 95.
        if (warn < crit) {
            if (value > warn) {
                if (value > crit) {
                    display.setLedLcdCritical();

                }
                else {
                    display.setLedLcdWarning();

                }

            }
            else {
                display.setLedLcdNormal();

            }

        }
        else {
            if (value < crit) {
                if (value < warn) {
                    display.setLedLcdNormal();

                }
                else {
                    display.setLedLcdWarning();

                }
            }
            else {
                display.setLedLcdCritical();

            }
        }

    }

    private void updateMeterSteelSeries2(String data, String title) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        value = round(value, 2);
        // Same steps as updateMeterSteelSeries1, including the LED rules, applied to the other
        // meter style.
        MeterSteelSeries2 display = ((MeterSteelSeries2) panel);

        display.reInitialize(min, max, warn, crit, title, m_sUnitFactor + units);

        display.update(value);

        if (warn < crit) {
            if (value > warn) {
                if (value > crit) {
                    display.setLedLcdCritical();

                }
                else {
                    display.setLedLcdWarning();

                }

            }
            else {
                display.setLedLcdNormal();

            }

        }
        else {
            if (value < crit) {
                if (value < warn) {
                    display.setLedLcdNormal();

                }
                else {
                    display.setLedLcdWarning();

                }
            }
            else {
                display.setLedLcdCritical();

            }
        }

    }

    /**
     * Create a horizontal bar chart
     *
     * @return the horizontal bar chart panel
     */

    private HorizontalBarChartPanel createHorizontalBar(String data, String title, Font font) {
        int index = 0;
        String currentDataSet = "";
        String name = "";
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;
        String units;

        // The scale comes from the largest MAX of all datasets, in 1000 steps, so every bar shares
        // one prefix. For example, a largest MAX of 2,500 gives divisor 1000 and prefix K.
        m_fMax = getMaxOfMetrics(data);
        setDevisor(m_fMax, false);

        HorizontalBarChartPanel chart = new HorizontalBarChartPanel(title);

        while (index != -1) {
            currentDataSet = "";
            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                name = Tools.get_datasetName(currentDataSet);
                min = Tools.get_GraphDoubleValue(currentDataSet, "MIN=");
                max = Tools.get_GraphDoubleValue(currentDataSet, "MAX=");
                warn = Tools.get_GraphDoubleValue(currentDataSet, "WARN=");
                crit = Tools.get_GraphDoubleValue(currentDataSet, "CRIT=");
                value = Tools.get_GraphDoubleValue(currentDataSet, "DATASET=");
                units = Tools.get_GraphStringValue(currentDataSet, "UNITS=");
                units = "(" + m_sUnitFactor + units + ")";

                value = value / m_fDivisor;
                min = min / m_fDivisor;
                max = max / m_fDivisor;
                warn = warn / m_fDivisor;
                crit = crit / m_fDivisor;

                chart.setRange(min, max);

                // contains matches traffic_in anywhere in the name, unlike the prefix tests of the
                // XY chart. The thresholds are strict: a value equal to crit is orange, and only a
                // value above crit is red.
                if (name.contains("traffic_in")) {
                    if (value > crit) {
                        chart.setValue(value, "IN", Color.red);
                    }
                    else if (value > warn) {
                        chart.setValue(value, "IN", Color.orange);
                    }
                    else {
                        chart.setValue(value, "IN", Color.blue);
                    }

                }
                else if (name.contains("traffic_out")) {
                    if (value > crit) {
                        chart.setValue(value, "OUT", Color.red);
                    }
                    else if (value > warn) {
                        chart.setValue(value, "OUT", Color.orange);
                    }
                    else {
                        chart.setValue(value, "OUT", Color.green);
                    }

                }
                else {
                    // Other datasets get a column keyed by their own name, drawn without an
                    // explicit color.
                    chart.setValue(value, name);
                }

            }

            data = data.substring(index + "\\".length());
            name = "default";
        }

        chart.setMyForeground(m_cForeground);

        return chart;

    }

    private JComponent createFlatSimpleDoubleCircleGauge(String data, String title, Font font) {
        int index = 0;
        String currentDataSet = "";
        String name = "";
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;

        m_fMax = getMaxOfMetrics(data);
        setDevisor(m_fMax, false);

        SimpleDoubleCircleGauge chart = new SimpleDoubleCircleGauge();

        // Both rings show percentages of their own min-to-max span, so the scale is fixed to 0-100
        // with unit %.
        chart.setUnit("%");
        chart.setMin(0);
        chart.setMax(100);

        while (index != -1) {
            currentDataSet = "";
            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                name = Tools.get_datasetName(currentDataSet);
                min = Tools.get_GraphDoubleValue(currentDataSet, "MIN=");
                max = Tools.get_GraphDoubleValue(currentDataSet, "MAX=");
                warn = Tools.get_GraphDoubleValue(currentDataSet, "WARN=");
                crit = Tools.get_GraphDoubleValue(currentDataSet, "CRIT=");
                value = Tools.get_GraphDoubleValue(currentDataSet, "DATASET=");

                if (name.indexOf("traffic_in") == 0) {
                    // For example, min 0, max 200 and value 30 put 15 percent on the left ring.
                    chart.setLeftValue((value - min) * 100 / (max - min));
                    // When warn is above crit, low values are bad: at or below warn is orange and
                    // at or below crit is red. For example, with warn 20 and crit 10, 15 is orange
                    // and 5 is red. Otherwise, at or above crit is red and at or above warn is
                    // orange.
                    if (warn > crit) {
                        if (value <= warn) {
                            chart.setLeftColor(Color.orange);
                            if (value <= crit) {
                                chart.setLeftColor(Color.red);

                            }

                        }
                        else {
                            chart.setLeftColor(getXYColor(0));
                        }

                    }
                    else {
                        if (value >= crit) {
                            chart.setLeftColor(Color.red);

                        }
                        else if (value >= warn) {
                            chart.setLeftColor(Color.orange);
                        }
                        else {
                            chart.setLeftColor(getXYColor(0));
                        }

                    }

                }
                // A separate if rather than an else. traffic_out fills the right ring with the
                // same color rules and palette slot 1.
                if (name.indexOf("traffic_out") == 0) {
                    chart.setRightValue((value - min) * 100 / (max - min));
                    if (warn > crit) {
                        if (value <= warn) {
                            chart.setRightColor(Color.orange);
                            if (value <= crit) {
                                chart.setRightColor(Color.red);

                            }

                        }
                        else {
                            chart.setRightColor(getXYColor(1));
                        }

                    }
                    else {
                        if (value >= crit) {
                            chart.setRightColor(Color.red);

                        }
                        else if (value >= warn) {
                            chart.setRightColor(Color.orange);
                        }
                        else {
                            chart.setRightColor(getXYColor(1));
                        }

                    }

                }

            }

            data = data.substring(index + "\\".length());

            name = "default";
        }

        chart.setAnimated(true);

        return chart;

    }

    private void updateFlatSimpleDoubleCircleGauge(String data, String title) {
        int index = 0;
        String currentDataSet = "";
        String name = "";
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;

        m_fMax = getMaxOfMetrics(data);
        setDevisor(m_fMax, false);

        while (index != -1) {
            currentDataSet = "";
            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                name = Tools.get_datasetName(currentDataSet);
                min = Tools.get_GraphDoubleValue(currentDataSet, "MIN=");
                max = Tools.get_GraphDoubleValue(currentDataSet, "MAX=");
                warn = Tools.get_GraphDoubleValue(currentDataSet, "WARN=");
                crit = Tools.get_GraphDoubleValue(currentDataSet, "CRIT=");
                value = Tools.get_GraphDoubleValue(currentDataSet, "DATASET=");

                // Applies the creation percentage and color rules to the existing gauge; datasets
                // with other names are ignored.
                if (name.indexOf("traffic_in") == 0) {
                    ((SimpleDoubleCircleGauge) panel).setLeftValue((value - min) * 100 / (max - min));
                    if (warn > crit) {
                        if (value <= warn) {
                            ((SimpleDoubleCircleGauge) panel).setLeftColor(Color.orange);
                            if (value <= crit) {
                                ((SimpleDoubleCircleGauge) panel).setLeftColor(Color.red);

                            }

                        }
                        else {
                            ((SimpleDoubleCircleGauge) panel).setLeftColor(getXYColor(0));
                        }

                    }
                    else {
                        if (value >= crit) {
                            ((SimpleDoubleCircleGauge) panel).setLeftColor(Color.red);

                        }
                        else if (value >= warn) {
                            ((SimpleDoubleCircleGauge) panel).setLeftColor(Color.orange);
                        }
                        else {
                            ((SimpleDoubleCircleGauge) panel).setLeftColor(getXYColor(0));
                        }

                    }

                }
                if (name.indexOf("traffic_out") == 0) {
                    ((SimpleDoubleCircleGauge) panel).setRightValue((value - min) * 100 / (max - min));
                    if (warn > crit) {
                        if (value <= warn) {
                            ((SimpleDoubleCircleGauge) panel).setRightColor(Color.orange);
                            if (value <= crit) {
                                ((SimpleDoubleCircleGauge) panel).setRightColor(Color.red);

                            }

                        }
                        else {
                            ((SimpleDoubleCircleGauge) panel).setRightColor(getXYColor(1));
                        }

                    }
                    else {
                        if (value >= crit) {
                            ((SimpleDoubleCircleGauge) panel).setRightColor(Color.red);

                        }
                        else if (value >= warn) {
                            ((SimpleDoubleCircleGauge) panel).setRightColor(Color.orange);
                        }
                        else {
                            ((SimpleDoubleCircleGauge) panel).setRightColor(getXYColor(1));
                        }

                    }

                }

            }

            data = data.substring(index + "\\".length());

            name = "default";
        }

    }

    /**
     * Update a horizontal bar chart
     */

    private void updateHorizontalBar(String data, String title) {
        int index = 0;
        String currentDataSet = "";
        String name = "";
        double warn = 0, crit = 0, value = 0;
        String units;

        List<?> col = ((HorizontalBarChartPanel) panel).getColumnKeys();
        // Snapshot of the current column keys, copied so that crossing keys off does not touch the
        // chart's own list. Keys still listed after the walk belong to datasets that no longer
        // appear.
        List<?> toRemove = new ArrayList<Object>(col);

        while (index != -1) {
            currentDataSet = "";
            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                name = Tools.get_datasetName(currentDataSet);
                warn = Tools.get_GraphDoubleValue(currentDataSet, "WARN=");
                crit = Tools.get_GraphDoubleValue(currentDataSet, "CRIT=");

                value = Tools.get_GraphDoubleValue(currentDataSet, "DATASET=");
                units = Tools.get_GraphStringValue(currentDataSet, "UNITS=");
                units = "(" + m_sUnitFactor + units + ")";

                // Scaled by the divisor from creation, so a larger maximum in later data does not
                // change the prefix.
                value = value / m_fDivisor;
                warn = warn / m_fDivisor;
                crit = crit / m_fDivisor;

                if (name.contains("traffic_in")) {
                    if (value > crit) {
                        ((HorizontalBarChartPanel) panel).setValue(value, "IN", Color.red);
                    }
                    else if (value > warn) {
                        ((HorizontalBarChartPanel) panel).setValue(value, "IN", Color.orange);
                    }
                    else {
                        ((HorizontalBarChartPanel) panel).setValue(value, "IN", Color.blue);
                    }
                    toRemove.remove("IN");

                }
                else if (name.contains("traffic_out")) {
                    if (value > crit) {
                        ((HorizontalBarChartPanel) panel).setValue(value, "OUT", Color.red);
                    }
                    else if (value > warn) {
                        ((HorizontalBarChartPanel) panel).setValue(value, "OUT", Color.orange);
                    }
                    else {
                        ((HorizontalBarChartPanel) panel).setValue(value, "OUT", Color.green);
                    }
                    toRemove.remove("OUT");

                }
                else {
                    ((HorizontalBarChartPanel) panel).setValue(value, name);
                    // Columns keyed by dataset name are crossed off the removal list, as IN and
                    // OUT are above.
                    toRemove.remove(name);

                }
            }

            data = data.substring(index + "\\".length());
            name = "default";
        }

        // Removal runs after the walk, so a dataset that disappears from the data also loses its
        // bar.
        for (Object rm : toRemove) {
            ((HorizontalBarChartPanel) panel).removeColumn(rm.toString());
        }

    }

    /**
     * Builds one series from "seconds=value" entries joined by "','". Each value is divided by the
     * divisor and multiplied by factor. A malformed entry is printed and skipped while the rest
     * are kept. For example, "60=5','120=7" with divisor 1 and factor -1 gives -5 at 60000 ms and
     * -7 at 120000 ms.
     */
    private TimeSeries createTimeSeries(String name, String trame, int factor) {
        TimeSeries series = new TimeSeries(name);
        long date = 0;
        float value = 0;

        String[] val, iteration;
        int i;

        // Linear regression over the series
        SimpleRegression simpleRegression = new SimpleRegression(true);
        Double dbValue, dbDate, firstDate = 0.0;
        boolean first = false;

        iteration = trame.split("','");

        for (i = 0; i < iteration.length; i++) {

            date = 0;
            value = 0;
            val = iteration[i].split("=");

            try {
                date = Long.decode(val[0]);
                value = Float.parseFloat(val[1]) / m_fDivisor * factor;
                // addOrUpdate replaces the value when a timestamp repeats, so the later entry
                // wins.
                series.addOrUpdate(new FixedMillisecond(date * 1000), value);
                dbValue = Double.parseDouble(val[1]);
                dbDate = Double.parseDouble(val[0]);
                if (!dbValue.isNaN() && !dbDate.isNaN()) {
                    if (!first) {
                        first = true;
                        firstDate = dbDate;
                    }
                    simpleRegression.addData(dbDate - firstDate, dbValue);
                }

            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }

        return series;
    }

    /**
     * Trying to get a good divisor to optimize the displayed number.
     *
     * @param data
     */
    private void calculDivisor(String data, boolean use1024) {
        // Scans CRIT and MAX of every dataset, then picks the divisor from the highest.
        m_fMax = getMaxValue(data);
        setDevisor(m_fMax, use1024);
    }

    private void calculLowerDivisor(String data) {
        calculDivisor(data, false);
    }

    private void calculLowerDivisor(String data, boolean use1024) {
        m_fMax = getMaxValue(data);
        // With use1024, the maximum is divided by 1024 before choosing, which yields the prefix
        // one step lower. For example, 2,000,000 becomes about 1953, giving divisor 1024 and K
        // instead of M. Without use1024 this matches calculDivisor.
        setDevisor((use1024 ? m_fMax / 1024.0 : m_fMax), use1024);
    }

    private void setDevisor(float max) {
        // Shorthand for 1000-based steps.
        setDevisor(max, false);

    }

    private void setDevisor(double max, boolean use1024) {
        // Stores a power of 1024 or of 1000 with its prefix letter, chosen by the size of max. For
        // example, 5,000,000 with use1024 gives 1,048,576 and M, and 2,500 without it gives 1000
        // and K. Any max below the first step, including 0 and negatives, gives 1 and no prefix.
        if (use1024) {
            if (max >= 1024) {
                if (max >= 1048576) {// 1024²
                    if (max >= 1073741824) // 1024^3
                    {
                        if (max >= 1099511627776f) {// 1024^4
                            if (max > 1125899906842624f)// 1024^5
                            {
                                m_fDivisor = 1125899906842624f;
                                m_sUnitFactor = "P";

                            }
                            else {
                                m_fDivisor = 1099511627776f;
                                m_sUnitFactor = "T";
                            }

                        }
                        else {
                            m_fDivisor = 1073741824f;
                            m_sUnitFactor = "G";
                        }

                    }
                    else {
                        m_fDivisor = 1048576f;
                        m_sUnitFactor = "M";
                    }

                }
                else {
                    m_fDivisor = 1024f;
                    m_sUnitFactor = "K";
                }

            }
            else {
                m_fDivisor = 1f;
                m_sUnitFactor = "";
            }

        }
        else {
            if (max >= 1000) {
                if (max >= 1000000) {// 1000²
                    if (max >= 1000000000) // 1000^3
                    {
                        if (max >= 1000000000000.0) {// 1000^4
                            if (max >= 1000000000000000.0)// 1000^5
                            {
                                m_fDivisor = 1000000000000000f;
                                m_sUnitFactor = "P";

                            }
                            else {
                                m_fDivisor = 1000000000000f;
                                m_sUnitFactor = "T";
                            }

                        }
                        else {
                            m_fDivisor = 1000000000f;
                            m_sUnitFactor = "G";
                        }

                    }
                    else {
                        m_fDivisor = 1000000f;
                        m_sUnitFactor = "M";
                    }

                }
                else {
                    m_fDivisor = 1000f;
                    m_sUnitFactor = "K";
                }

            }
            else {
                m_fDivisor = 1f;
                m_sUnitFactor = "";
            }
        }
    }

    /**
     * Calculate the maximum value of a given dataset.
     *
     * @param data
     * @return the highest CRIT or MAX value found
     */
    private double getMaxValue(String data) {
        String currentDataSet = "";
        double max = 0;
        double value = 0;

        int index = 0;
        // Starts from 0, so data without a positive CRIT or MAX yields 0, and setDevisor then
        // picks divisor 1. Only backslash-ended datasets count.
        while (index != -1) {
            currentDataSet = "";
            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                value = Tools.get_GraphDoubleValue(currentDataSet, "CRIT=");
                if (value > max) {
                    max = value;
                }

                value = Tools.get_GraphDoubleValue(currentDataSet, "MAX=");
                if (value > max) {
                    max = value;
                }

            }
            data = data.substring(index + "\\".length());
        }
        return max;
    }

    /**
     * Calculate the maximum of all metric of a given graphic.
     *
     * @param data
     * @return the highest MAX value found
     */
    private float getMaxOfMetrics(String data) {
        int index = 0;
        float max = 0, value = 0;
        String currentDataSet = "";

        // Same walk as getMaxValue, but reads only MAX, as a float. For example, MAX values of 800
        // and 2,500 give 2,500.
        while (index != -1) {

            index = data.indexOf("\\");

            if (index != -1) {
                currentDataSet = data.substring(0, index);
                value = Tools.get_GraphFloatValue(currentDataSet, "MAX=");
                if (value > max) {
                    max = value;

                }
            }
            data = data.substring(index + "\\".length());
        }

        return max;
    }

    private JComponent createIsilon(String data, String title, Font font) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Scaling in 1000 steps chosen from MAX; updateIsilon later reuses this divisor.
        setDevisor((float) max);

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        // The fallback runs after scaling, so it combines crit and warn that are already divided.
        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        IsilonCapacityPanel chart = new IsilonCapacityPanel();

        chart.setCritical(crit);
        chart.setWarning(warn);
        chart.setMaximum(max);
        chart.setMinimum(min);

        chart.setFont(font);

        chart.setForeground(Color.white);

        chart.setTitle(title);
        chart.setValue(value);

        return chart;

    }

    private void updateIsilon(String data, String title) {
        double min = 0, max = 0, warn = 0, crit = 0, value = 0;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Reads every field again but divides by the divisor from creation without picking a new
        // one.
        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        ((IsilonCapacityPanel) panel).setCritical(crit);
        ((IsilonCapacityPanel) panel).setWarning(warn);
        ((IsilonCapacityPanel) panel).setMaximum(max);
        ((IsilonCapacityPanel) panel).setMinimum(min);

        ((IsilonCapacityPanel) panel).setValue(value);

        ((IsilonCapacityPanel) panel).setTitle(title);

    }

    /**
     * Create a battery capacity chart
     *
     * @return the battery capacity panel
     */

    private JComponent createBatteryCapacity(String data, String title, Font font) {
        double warn = 0, crit = 0, min = 0, max = 0, value = 0;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Scaling in 1000 steps chosen from MAX, so a MAX below 1000 leaves the values as they
        // are.
        setDevisor((float) max);

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        // The value is clamped after scaling to 0-100, so 120 shows as 100 and -5 as 0.
        if (value > 100) {
            value = 100;
        }
        if (value < 0) {
            value = 0;
        }

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        BatteryCapacityPanel chart = new BatteryCapacityPanel();

        chart.crit = crit;
        chart.warn = warn;
        chart.max = max;
        chart.min = min;

        if (m_cColor == null) {
            chart.setValueAndColor(value);

        }
        else {
            chart.setValue(value);
            chart.setColor(m_cColor);

        }

        return chart;

    }

    private JComponent createFlatSimpleBarGauge(String data, String title, Font font) {
        double min = 0, max = 0, value = 0;
        String units;

        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        // Prefix in 1000 steps chosen from MAX and shared by min and value. For example, max 5,000
        // gives divisor 1000, so a value of 2,500 shows as 2.5 with unit "KW" for a unit of "W".
        setDevisor((float) max);

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        value = value / m_fDivisor;

        SimpleBarGauge chart = new SimpleBarGauge();

        // The unit gets the scale prefix of the values.
        chart.setUnit(m_sUnitFactor + units);

        chart.setMin(min);

        chart.setMax(max);

        chart.setValue(value);

        // The override color is applied only when set; otherwise no color call is made.
        if (this.m_cColor != null) {

            chart.setColor(this.m_cColor);

        }

        chart.setAnimated(true);

        return chart;

    }

    private JComponent createFlatSimpleCircleGauge(String data, String title, Font font) {
        double min = 0, max = 0, value = 0;
        String units;

        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        setDevisor((float) max);

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        value = value / m_fDivisor;

        final SimpleCircleGauge chart = new SimpleCircleGauge();

        // Final copies let the queued Runnable read these values. The setup runs later on the
        // event thread, so the gauge returned here has no min, max, unit or value until that event
        // runs.
        final double smin = min;
        final double smax = max;
        final double svalue = value;
        final String sunits = m_sUnitFactor + units;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                chart.setMin(smin);
                chart.setMax(smax);
                chart.setUnit(sunits);
                chart.setDescription(title);
                chart.setValue(svalue);

                if (m_cColor != null) {
                    chart.setColor(m_cColor);
                }
                chart.setAnimated(true);
            }
        });

        return chart;

    }

    private JComponent createFlatPercentCircleGauge(String data, String title, Font font) {
        double min = 0, max = 0, value = 0;

        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Percentage of the span. For example, 30 with min 0 and max 120 gives 25. Creation does
        // not clamp it, while the update method does.
        value = (value - min) * 100 / (max - min);

        // Min, max, description and value are applied in a queued Runnable, so the gauge reaches
        // its 0-100 scale only once that event runs.
        final SimpleCircleGauge chart = new SimpleCircleGauge();

        final double svalue = value;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                chart.setMin(0);
                chart.setMax(100);
                chart.setDescription(title);
                chart.setValue(svalue);

                if (m_cColor != null) {
                    chart.setColor(m_cColor);
                }
                chart.setAnimated(true);
            }
        });

        return chart;

    }

    private JComponent createTopList(String xml)
            throws JDOMException, IOException {

        TopListView chart = new TopListView();
        HashMap<String, Double> dataset = new HashMap<String, Double>();
        // Each root child named metric supplies one entry: its metric_name attribute as the key
        // and its value child as the number.
        Element element = Xml2Utils.getRootElement(xml);
        Element metric;

        List<Element> metrics = element.getChildren("metric");
        Iterator<Element> iterator = metrics.iterator();
        while (iterator.hasNext()) {
            metric = iterator.next();
            // A missing or non-numeric value throws inside the try, and the entry is logged at
            // debug level and skipped. A repeated metric_name keeps the last value.
            try {

                String name = metric.getAttributeValue("metric_name");
                Double value = Double.valueOf(metric.getChildText("value"));

                dataset.put(name, value);
            } catch (Exception e) {
                _log.debug("Graph", e);

            }
        }

        // The model receives the whole map in one call.
        chart.getModel().update(dataset);

        return chart;

    }

    private void updateTopList(String xml)
            throws JDOMException, IOException {

        HashMap<String, Double> dataset = new HashMap<String, Double>();
        Element element = Xml2Utils.getRootElement(xml);
        Element metric;

        // Builds a fresh map the same way as createTopList and hands it to the existing view's
        // model.
        List<Element> metrics = element.getChildren("metric");
        Iterator<Element> iterator = metrics.iterator();
        while (iterator.hasNext()) {

            metric = iterator.next();
            try {

                String name = metric.getAttributeValue("metric_name");
                Double value = Double.valueOf(metric.getChildText("value"));

                dataset.put(name, value);

            } catch (Exception e) {
                _log.debug("Graph", e);

            }

        }

        ((TopListView) panel).getModel().update(dataset);

    }

    /**
     * Update a battery capacity chart
     */

    private void updateBatteryCapacity(String data, String title) {
        Double value = 0.0d;

        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Same divisor and clamp as creation. The thresholds set at creation are kept.
        value = value / m_fDivisor;

        if (value > 100) {
            value = 100.0;
        }
        if (value < 0) {
            value = 0.0;
        }

        if (m_cColor == null) {
            ((BatteryCapacityPanel) panel).setValueAndColor(value);

        }
        else {
            ((BatteryCapacityPanel) panel).setValue(value);
            ((BatteryCapacityPanel) panel).setColor(m_cColor);

        }

    }

    /**
     * Create a battery load chart
     *
     * @return the battery load panel
     */

    private JComponent createBatteryLoad(String data, String title, Font font) {
        double warn = 0, crit = 0, min = 0, max = 0, value = 0;

        warn = Tools.get_GraphDoubleValue(data, "WARN=");
        crit = Tools.get_GraphDoubleValue(data, "CRIT=");
        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Scaling in 1000 steps chosen from MAX; updateBatteryLoad later divides by this same
        // divisor.
        setDevisor((float) max);

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        warn = warn / m_fDivisor;
        crit = crit / m_fDivisor;
        value = value / m_fDivisor;

        if (max == 0) {
            max = (crit) + (crit - warn);
        }

        BatteryLoadPanel chart = new BatteryLoadPanel();

        chart.crit = crit;
        chart.warn = warn;
        chart.max = max;
        chart.min = min;

        chart.setValue(value);

        return chart;

    }

    /**
     * Create a LCD component
     *
     * @return the LCD panel
     */

    private JComponent createLCD(String data, String title, Font font) {

        LCDPanel display = new LCDPanel();

        double max = 0, value = 0;
        String units, stringValue;

        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        // Removes a trailing ".0" so whole numbers show as integers, for example 12.0 becomes
        // "12". The text is made again from the scaled value when the unit gets a prefix.
        stringValue = Double.toString(round(value, 2));
        if (stringValue.endsWith(".0"))
            stringValue = stringValue.replace(".0", "");
        if (stringValue.endsWith(".00"))
            stringValue = stringValue.replace(".00", "");

        // The prefix is chosen from the value itself, or from MAX when the value is 0.
        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        // Values smaller than the divisor keep the unscaled text and bare unit; others are divided
        // and given the prefix. For example, 2,048 B gives divisor 1024 and 2.0, shown as "2" with
        // "KB"; 512 B gives divisor 1 and shows "512" with "B".
        if (value < m_fDivisor) {
            display.setText(stringValue, units);

        }
        else {
            value = value / m_fDivisor;
            stringValue = Double.toString(round(value, 2)).replaceAll("\\.0$", "");
            display.setText(stringValue, m_sUnitFactor + units);

        }

        // An override color, when set, wins over the container foreground.
        if (m_cColor == null) {
            display.setForeground(m_cForeground);

        }
        else {
            display.setForeground(m_cColor);

        }

        return display;

    }

    /**
     * Create a Temperature Area component
     *
     * @return the temperature area component
     */

    private JComponent createTemperatureArea(String data, String title, Font font) {

        // Shows the raw DATASET value with no divisor or unit. This rounded component serves both
        // the temperatureArea and roundedTemperatureArea types.
        RoundedTemperatureAera display = new RoundedTemperatureAera();

        float value = Tools.get_GraphFloatValue(data, "DATASET=");

        display.set_value(value);
        return display;

    }

    private JComponent createRectTemperatureArea(String data, String title, Font font) {

        // Rectangular variant, also shown without scaling.
        TemperatureAera display = new TemperatureAera();

        float value = Tools.get_GraphFloatValue(data, "DATASET=");

        display.set_value(value);
        return display;

    }

    private void updateBatteryLoad(String data, String title) {
        Double value = 0.0d;

        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        // Divides by the divisor chosen at creation. Unlike battery capacity, there is no clamp.
        value = value / m_fDivisor;

        ((BatteryLoadPanel) panel).setValue(value);

    }

    private void updateFlatSimpleBarGauge(String data, String title) {

        double min = 0, max = 0, value = 0;

        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Unlike the other update methods, the divisor is recomputed here from the current max, and
        // the unit gets its prefix again.
        setDevisor((float) max);

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        value = value / m_fDivisor;

        ((SimpleBarGauge) panel).setMin(min);
        ((SimpleBarGauge) panel).setMax(max);
        ((SimpleBarGauge) panel).setUnit(m_sUnitFactor + Tools.get_GraphStringValue(data, "UNITS="));
        ((SimpleBarGauge) panel).setValue(value);

        // The override color is applied again on every update when set.
        if (this.m_cColor != null) {

            ((SimpleBarGauge) panel).setColor(this.m_cColor);

        }

    }

    private void updateFlatSimpleCircleGauge(String data, String title) {

        double min = 0, max = 0, value = 0;

        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        // Recomputes the 1000-based prefix from the current MAX and applies everything directly on
        // the calling thread, unlike creation, which queues its setup.
        setDevisor((float) max);

        min = min / m_fDivisor;
        max = max / m_fDivisor;
        value = value / m_fDivisor;

        ((SimpleCircleGauge) panel).setDescription(title);
        ((SimpleCircleGauge) panel).setMin(min);
        ((SimpleCircleGauge) panel).setMax(max);
        ((SimpleCircleGauge) panel).setUnit(m_sUnitFactor + Tools.get_GraphStringValue(data, "UNITS="));
        ((SimpleCircleGauge) panel).setValue(value);

        if (this.m_cColor != null) {

            ((SimpleCircleGauge) panel).setColor(this.m_cColor);

        }

    }

    private void updateFlatPercentCircleGauge(String data, String title) {

        double min = 0, max = 0, value = 0;

        min = Tools.get_GraphDoubleValue(data, "MIN=");
        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");

        value = (value - min) * 100 / (max - min);

        // Clamped to 0-100, so 130 on a span of 0 to 100 shows 100.
        if (value > 100) {
            value = 100;
        }
        if (value < 0) {
            value = 0;
        }

        ((SimpleCircleGauge) panel).setDescription(title);
        ((SimpleCircleGauge) panel).setValue(value);

        if (m_cColor != null) {
            ((SimpleCircleGauge) panel).setColor(m_cColor);
        }

    }

    /**
     * Update a LCD component
     */

    private void updateLCD(String data, String title) {

        double max = 0, value = 0;
        String units, stringValue;

        max = Tools.get_GraphDoubleValue(data, "MAX=");
        value = Tools.get_GraphDoubleValue(data, "DATASET=");
        units = Tools.get_GraphStringValue(data, "UNITS=");

        stringValue = Double.toString(round(value, 2));
        if (stringValue.endsWith(".0"))
            stringValue = stringValue.replace(".0", "");
        if (stringValue.endsWith(".00"))
            stringValue = stringValue.replace(".00", "");

        // Same text rules as createLCD, with the prefix chosen again from the current value on
        // each update.
        if (units.contentEquals("B") || units.contentEquals("o")) {
            setDevisor((value == 0 ? (float) max : (float) value), true);
        }
        else {
            setDevisor((value == 0 ? (float) max : (float) value), false);

        }

        if (value < m_fDivisor) {
            ((LCDPanel) panel).setText(stringValue, units);

        }
        else {
            value = value / m_fDivisor;
            stringValue = Double.toString(round(value, 2)).replaceAll("\\.0$", "");
            ((LCDPanel) panel).setText(stringValue, m_sUnitFactor + units);

        }

        if (m_cColor == null) {
            ((LCDPanel) panel).setForeground(m_cForeground);

        }
        else {
            ((LCDPanel) panel).setForeground(m_cColor);

        }

    }

    private void updateTemperatureArea(String data, String title) {

        // Cast to the rounded type, which covers both type names that create through
        // createTemperatureArea.
        float value = Tools.get_GraphFloatValue(data, "DATASET=");

        ((RoundedTemperatureAera) panel).set_value(value);

    }

    private void updateRectTemperatureArea(String data, String title) {

        float value = Tools.get_GraphFloatValue(data, "DATASET=");

        ((TemperatureAera) panel).set_value(value);

    }

    /**
     * Used before threshold tests and display so that values carry at most howmuch decimals.
     */
    public double round(double what, int howmuch) {
        // Rounds half up to the nearest long. For example, 3.14159 at 2 places gives 314.159,
        // then 314, then 3.14, and -1.237 gives -123.7, then -124, then -1.24.
        return (Math.round(what * Math.pow(10, howmuch)) / (Math.pow(10, howmuch)));
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Stretches the child to this container's new size; the equality check skips setSize when
        // the sizes already match.
        if (panel != null && !(panel.getSize().equals(getSize()))) {
            panel.setSize(getSize());

        }
    }

    /**
     * Moves, shows and hides need no handling; only resizes affect the child.
     */
    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }
}
