package fr.fenvavio.nhds.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.nhds.models.NHDSModel;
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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Graphs as NHDSModel.manageGraph and CGraph create and update them from the GRAPH frames that
 * NDSv3Protocol.fromXML writes.
 */
class GraphFramesTest {

	private NHDSModel model;

	@BeforeEach
	void setUp() throws Exception {
		model = new NHDSModel(new NHDSController());
	}

	static String metric(String name, String unit, String warn, String crit, String min, String max, String value) {
		return "<metric metric_name=\"" + name + "\" unit_name=\"" + unit + "\" warn=\"" + warn + "\" crit=\"" + crit + "\" min=\"" + min
				+ "\" max=\"" + max + "\">" + value + "</metric>";
	}

	static String value(String v) {
		return "<value>" + v + "</value>";
	}

	/**
	 * @return the fields of the frame fromXML writes for a graph element, each cut at its first "="
	 */
	static HashMap<String, String> frame(String type, String attributes, String metrics) throws Exception {
		String graph = "<graph ID=\"1\" GRAPHTYPE=\"" + type + "\" X=\"0\" Y=\"0\" WIDTH=\"240\" HEIGHT=\"160\" TEXT=\"Title\" FONT=\"Dialog-12\" "
				+ "HALIGNEMENT=\"0\" VALIGNEMENT=\"1\" " + attributes + ">" + metrics + "</graph>";
		String line = NDSv3Protocol.fromXML(Xml2Utils.getDocument("<nds><configuration id=\"1\">" + graph + "</configuration></nds>")).trim();
		HashMap<String, String> retour = new HashMap<String, String>();
		for (String field : line.split(NDSv3Protocol.PDUSEPARATOR)) {
			int i = field.indexOf('=');
			if (i > 0)
				retour.put(field.substring(0, i), field.substring(i + 1));
		}
		return retour;
	}

	/**
	 * Creates the graph of a frame through the model and waits for its chart.
	 */
	CGraph create(HashMap<String, String> t) throws Exception {
		CGraph g = (CGraph) model.manageGraph(t);
		await(() -> g.getComponentCount() == 1);
		return g;
	}

	/**
	 * Feeds a frame to the model, then waits until the condition holds.
	 */
	void update(HashMap<String, String> t, BooleanSupplier done) throws Exception {
		model.manageGraph(t);
		await(done);
	}

	static void await(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		do {
			SwingUtilities.invokeAndWait(() -> {
			});
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("graph not ready");
	}

	static int[] pixels(JComponent c, int w, int h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		c.setSize(w, h);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return image.getRGB(0, 0, w, h, null, 0, w);
	}

	@ParameterizedTest
	@CsvSource({ "xy, XYChartPanel", "thermometer, ThermometerComponent", "meter, MeterChartPanel", "meterSteelSeries1, MeterSteelSeries1",
			"meterSteelSeries2, MeterSteelSeries2", "hbar, HorizontalBarChartPanel", "pie3d, Pie3DChartPanel", "isilon, IsilonCapacityPanel",
			"batteryCapacity, BatteryCapacityPanel", "batteryLoad, BatteryLoadPanel", "lcd, LCDPanel", "temperatureArea, RoundedTemperatureAera",
			"roundedTemperatureArea, RoundedTemperatureAera", "rectTemperatureArea, TemperatureAera", "topList, TopListView",
			"flatPercentCircleGauge, SimpleCircleGauge", "flatSimpleCircleGauge, SimpleCircleGauge", "flatDoubleCircleGauge, SimpleDoubleCircleGauge",
			"flatSimpleBarGauge, SimpleBarGauge" })
	void everyGraphTypeIsCreatedAndPainted(String type, String widget) throws Exception {
		String v = type.equals("xy") ? "<value timestamp=\"1600000000\">42</value>" : value("42");
		String metrics = metric(type.startsWith("flatDouble") ? "traffic_in" : "m", "%", "80", "90", "0", "100", v)
				+ metric(type.startsWith("flatDouble") ? "traffic_out" : "n", "%", "80", "90", "0", "100", v.replace("42", "95"));
		String data = "DATA=\"&lt;graph&gt;&lt;metric metric_name='srv-a'&gt;&lt;value&gt;95&lt;/value&gt;&lt;/metric&gt;&lt;/graph&gt;\"";
		CGraph g = create(frame(type, data, metrics));

		assertEquals(widget, g.panel.getClass().getSimpleName());
		BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g.paint(g2);
		g2.dispose();
		int[] argb = image.getRGB(0, 0, 240, 160, null, 0, 240);
		assertTrue(Arrays.stream(argb).anyMatch(p -> (p >>> 24) != 0), "nothing drawn");
	}

	@Test
	void xyTrafficIsMirroredAndAgedOutOfItsWindow() throws Exception {
		String in = metric("traffic_in", "B", "800000", "900000", "0", "1000000",
				"<value timestamp=\"1600000000\">1200</value><value timestamp=\"1600000060\">3400</value>");
		String out = metric("traffic_out", "B", "800000", "900000", "0", "1000000", "<value timestamp=\"1600000000\">5600</value>");
		CGraph g = create(frame("xy", "GRAPHDURATION=\"3600\"", in + out));
		XYChartPanel chart = (XYChartPanel) g.panel;
		TimeSeriesCollection inSeries = (TimeSeriesCollection) chart.getChart().getXYPlot().getDataset(0);

		assertEquals("In (B)", inSeries.getSeries(0).getKey());
		assertEquals(-3400, inSeries.getSeries(0).getValue(1).doubleValue());
		assertEquals("Out (B)", ((TimeSeriesCollection) chart.getChart().getXYPlot().getDataset(1)).getSeries(0).getKey());
		Set<Double> markers = new HashSet<Double>();
		for (Object m : chart.getChart().getXYPlot().getRangeMarkers(Layer.FOREGROUND))
			markers.add(((ValueMarker) m).getValue());
		assertEquals(Set.of(800000.0, 900000.0, -800000.0, -900000.0), markers);

		// 3630 s after the first sample, which leaves the window; the second one stays
		update(frame("xy", "", metric("traffic_in", "B", "", "", "", "", "<value timestamp=\"1600003630\">2048</value>")),
				() -> inSeries.getSeries(0).getValue(inSeries.getSeries(0).getItemCount() - 1).doubleValue() == -2048);
		assertEquals(2, inSeries.getSeries(0).getItemCount());
		assertEquals(1600000060000L, inSeries.getSeries(0).getTimePeriod(0).getFirstMillisecond());

		model = new NHDSModel(new NHDSController());
		CGraph noWindow = create(frame("xy", "", in));
		TimeSeriesCollection all = (TimeSeriesCollection) ((XYChartPanel) noWindow.panel).getChart().getXYPlot().getDataset(0);
		update(frame("xy", "", metric("traffic_in", "B", "", "", "", "", "<value timestamp=\"1600003630\">2048</value>")),
				() -> all.getSeries(0).getItemCount() == 3);
	}

	@Test
	void meterScalesBytesToAPrefixedUnit() throws Exception {
		CGraph g = create(frame("meter", "", metric("mem", "B", "6000000000", "7000000000", "0", "8000000000", value("3000000000"))));
		MeterPlot plot = (MeterPlot) ((MeterChartPanel) g.panel).getChart().getPlot();

		assertEquals("GB", plot.getUnits());
		assertEquals(7.45, plot.getRange().getUpperBound(), 0.01);
		assertEquals(2.79, plot.getDataset().getValue().doubleValue(), 0.01);
		assertEquals(3, plot.getIntervals().size());

		update(frame("meter", "", metric("mem", "B", "6000000000", "7000000000", "0", "8000000000", value("4000000000"))),
				() -> plot.getDataset().getValue().doubleValue() > 3);
		assertEquals(3.73, plot.getDataset().getValue().doubleValue(), 0.01);
	}

	@Test
	void pieSplitsValueAndRestWithThresholdOrFrameColour() throws Exception {
		String used = metric("used", "B", "80000000000", "90000000000", "0", "100000000000", value("85000000000"));
		CGraph g = create(frame("pie3d", "", used));
		PiePlot3D plot = (PiePlot3D) ((Pie3DChartPanel) g.panel).getChart().getPlot();
		DefaultPieDataset dataset = (DefaultPieDataset) plot.getDataset();

		assertEquals(79.16, dataset.getValue(0).doubleValue(), 0.001);
		assertEquals(93.13 - 79.16, dataset.getValue(1).doubleValue(), 0.01);
		assertEquals(Color.decode("#F8C706"), plot.getSectionPaint(dataset.getKey(0)));
		assertEquals(Color.decode("#13EB3A"), plot.getSectionPaint(dataset.getKey(1)));

		update(frame("pie3d", "color=\"#FF0000\"", used.replace("85000000000", "95000000000")),
				() -> Color.red.equals(plot.getSectionPaint(dataset.getKey(0))));
		assertEquals(88.48, dataset.getValue(0).doubleValue(), 0.001);
	}

	@Test
	void hbarKeepsTrafficBarsAndDropsMetricsNoLongerSent() throws Exception {
		String in = metric("traffic_in", "B", "800", "900", "0", "1000", value("100"));
		String out = metric("traffic_out", "B", "800", "900", "0", "1000", value("950"));
		String var = metric("/var", "B", "800", "900", "0", "1000", value("500"));
		CGraph g = create(frame("hbar", "", in + out + var));
		HorizontalBarChartPanel chart = (HorizontalBarChartPanel) g.panel;
		assertEquals(List.of("IN", "OUT", "/var (B)"), chart.getColumnKeys());

		update(frame("hbar", "", in.replace(">100<", ">200<") + out), () -> chart.getColumnKeys().size() == 2);
		assertEquals(List.of("IN", "OUT"), chart.getColumnKeys());
		assertEquals(0.2, chart.getChart().getCategoryPlot().getDataset().getValue(0, 0).doubleValue(), 0.001);
		assertEquals(Color.blue, chart.getChart().getCategoryPlot().getRenderer().getItemPaint(0, 0));
		assertEquals(Color.red, chart.getChart().getCategoryPlot().getRenderer().getItemPaint(0, 1));
	}

	@Test
	void lcdShowsTheScaledValueBesideThePrefixedUnit() throws Exception {
		CGraph g = create(frame("lcd", "FOREGROUND1=\"#00FF00\"", metric("rx", "B", "", "", "0", "", value("5000000"))));
		LCDPanel expected = new LCDPanel();
		expected.setForeground(Color.green);
		expected.setText("4.77", "MB");
		assertArrayEquals(pixels(expected, 200, 60), pixels(g.panel, 200, 60));

		expected.setText("21.5", "C");
		int[] shown = pixels(expected, 200, 60);
		update(frame("lcd", "", metric("temp", "C", "", "", "0", "50", value("21.5"))), () -> Arrays.equals(shown, pixels(g.panel, 200, 60)));
	}

	@Test
	void flatBarGaugeUnitCarriesThePrefixOfItsValues() throws Exception {
		CGraph g = create(frame("flatSimpleBarGauge", "", metric("disk", "B", "", "", "0", "2000000000000", value("1500000000000"))));
		SimpleBarGauge expected = new SimpleBarGauge();
		expected.setFont(g.getFont());
		expected.setUnit("TB");
		expected.setMax(2);
		expected.setValue(1.5);
		assertArrayEquals(pixels(expected, 200, 60), pixels(g.panel, 200, 60));
	}
}
