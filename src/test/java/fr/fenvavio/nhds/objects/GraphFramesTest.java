package fr.fenvavio.nhds.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.nhds.controllers.Frames;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.ui.flat.SimpleGauge.SimpleBarGauge;
import fr.fenvavio.ui.graphs.HorizontalBarChartPanel;
import fr.fenvavio.ui.graphs.LCDPanel;
import fr.fenvavio.ui.graphs.MeterChartPanel;
import fr.fenvavio.ui.graphs.Pie3DChartPanel;
import fr.fenvavio.ui.graphs.XYChartPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.JComponent;

import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * GRAPH frames, as NDSv3Protocol.fromXML writes them, through NHDSController's dispatch to the graphs that CGraph
 * creates and updates in the view.
 */
class GraphFramesTest {

	@TempDir
	Path m_dir;

	private NHDSController m_controller;

	@BeforeEach
	void setUp() {
		m_controller = Frames.controller(m_dir);
	}

	@AfterEach
	void tearDown() {
		Frames.close(m_controller, 1, 2);
	}

	static String metric(String name, String unit, String warn, String crit, String min, String max, String value) {
		return "<metric metric_name=\"" + name + "\" unit_name=\"" + unit + "\" warn=\"" + warn + "\" crit=\"" + crit + "\" min=\"" + min
				+ "\" max=\"" + max + "\">" + value + "</metric>";
	}

	static String value(String v) {
		return "<value timestamp=\"1600000000\">" + v + "</value>";
	}

	/**
	 * Hands the frame fromXML writes for graph 1 of view confId to the dispatch.
	 *
	 * @return the graph of the view, once it shows its chart
	 */
	CGraph send(int confId, String type, String attributes, String metrics) throws Exception {
		String graph = "<graph ID=\"1\" GRAPHTYPE=\"" + type + "\" X=\"0\" Y=\"0\" WIDTH=\"240\" HEIGHT=\"160\" TEXT=\"Title\" FONT=\"Dialog-12\" "
				+ "HALIGNEMENT=\"0\" VALIGNEMENT=\"1\" " + attributes + ">" + metrics + "</graph>";
		String line = NDSv3Protocol.fromXML(Xml2Utils.getDocument("<nds><configuration id=\"" + confId + "\">" + graph + "</configuration></nds>"));
		Frames.send(m_controller, Arrays.stream(line.trim().split(NDSv3Protocol.PDUSEPARATOR)).filter(f -> f.contains("=")).toArray(String[]::new));
		CGraph retour = Frames.await(m_controller, confId, CGraph.class);
		Frames.await(() -> retour.getComponentCount() == 1);
		return retour;
	}

	static int[] pixels(JComponent c) {
		BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_ARGB);
		c.setSize(240, 160);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return image.getRGB(0, 0, 240, 160, null, 0, 240);
	}

	/**
	 * Each graph type from a frame, then a second frame with the same ID and new values: the graph comes to show what a
	 * graph made from that second frame shows. A row is "type [warn crit first second colour colour]"; the colours, if
	 * any, are those the threshold rule paints for the first and the second value.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "xy", "thermometer", "meter", "meterSteelSeries1", "meterSteelSeries2", "hbar", "pie3d", "isilon 0 0 42 95 #3366FF #3366FF",
			"batteryCapacity 50 20 50 20 #FFC800 #FF0000", "batteryLoad 80 90 80 90 #FFC800 #FF0000", "lcd", "temperatureArea", "roundedTemperatureArea",
			"rectTemperatureArea", "topList", "flatPercentCircleGauge", "flatSimpleCircleGauge", "flatDoubleCircleGauge", "flatSimpleBarGauge" })
	void everyGraphTypeShowsTheValuesOfItsLastFrame(String row) throws Exception {
		String[] r = (row + " 80 90 42 95 - -").split(" ");
		String data = "DATA=\"&lt;graph&gt;&lt;metric metric_name='a'&gt;&lt;value&gt;@&lt;/value&gt;&lt;/metric&gt;&lt;/graph&gt;\"";
		String metrics = metric("traffic_in", "%", r[1], r[2], "0", "100", value("@"));
		CGraph g = send(1, r[0], data.replace("@", r[3]), metrics.replace("@", r[3]));
		int[] first = pixels(g.panel);
		send(1, r[0], data.replace("@", r[4]), metrics.replace("@", r[4]));
		int[] second = pixels(send(2, r[0], data.replace("@", r[4]), metrics.replace("@", r[4])).panel);

		assertFalse(Arrays.equals(first, second));
		Frames.await(() -> Arrays.equals(second, pixels(g.panel)));
		if (!r[5].equals("-")) {
			assertTrue(IntStream.of(first).anyMatch(p -> p == Color.decode(r[5]).getRGB()));
			assertTrue(IntStream.of(second).anyMatch(p -> p == Color.decode(r[6]).getRGB()));
		}
	}

	@Test
	void xyTrafficIsMirroredAndAgedOutOfItsWindow() throws Exception {
		String in = metric("traffic_in", "B", "800000", "900000", "0", "1000000",
				"<value timestamp=\"1600000000\">1200</value><value timestamp=\"1600000060\">3400</value>");
		String out = metric("traffic_out", "B", "800000", "900000", "0", "1000000", value("5600"));
		XYChartPanel chart = (XYChartPanel) send(1, "xy", "GRAPHDURATION=\"3600\"", in + out).panel;
		TimeSeries series = ((TimeSeriesCollection) chart.getChart().getXYPlot().getDataset(0)).getSeries(0);

		assertEquals("In (B)", series.getKey());
		assertEquals(-3400, series.getValue(1).doubleValue());
		assertEquals("Out (B)", ((TimeSeriesCollection) chart.getChart().getXYPlot().getDataset(1)).getSeries(0).getKey());
		Set<Double> markers = new HashSet<Double>();
		for (Object m : chart.getChart().getXYPlot().getRangeMarkers(Layer.FOREGROUND))
			markers.add(((ValueMarker) m).getValue());
		assertEquals(Set.of(800000.0, 900000.0, -800000.0, -900000.0), markers);

		// 3630 s after the first sample, which leaves the window; the second one stays
		send(1, "xy", "", metric("traffic_in", "B", "", "", "", "", "<value timestamp=\"1600003630\">2048</value>"));
		Frames.await(() -> series.getItemCount() == 2 && series.getValue(1).doubleValue() == -2048);
		assertEquals(1600000060000L, series.getTimePeriod(0).getFirstMillisecond());
	}

	@Test
	void meterScalesBytesToAPrefixedUnit() throws Exception {
		CGraph g = send(1, "meter", "", metric("mem", "B", "6000000000", "7000000000", "0", "8000000000", value("3000000000")));
		MeterPlot plot = (MeterPlot) ((MeterChartPanel) g.panel).getChart().getPlot();

		assertEquals("GB", plot.getUnits());
		assertEquals(7.45, plot.getRange().getUpperBound(), 0.01);
		assertEquals(2.79, plot.getDataset().getValue().doubleValue(), 0.01);
		assertEquals(3, plot.getIntervals().size());
	}

	@Test
	void pieSplitsValueAndRestWithThresholdOrFrameColour() throws Exception {
		String used = metric("used", "B", "80000000000", "90000000000", "0", "100000000000", value("85000000000"));
		PiePlot3D plot = (PiePlot3D) ((Pie3DChartPanel) send(1, "pie3d", "", used).panel).getChart().getPlot();
		DefaultPieDataset dataset = (DefaultPieDataset) plot.getDataset();

		assertEquals(79.16, dataset.getValue(0).doubleValue(), 0.001);
		assertEquals(93.13 - 79.16, dataset.getValue(1).doubleValue(), 0.01);
		assertEquals(Color.decode("#F8C706"), plot.getSectionPaint(dataset.getKey(0)));
		assertEquals(Color.decode("#13EB3A"), plot.getSectionPaint(dataset.getKey(1)));

		send(1, "pie3d", "color=\"#FF0000\"", used);
		Frames.await(() -> Color.red.equals(plot.getSectionPaint(dataset.getKey(0))));
	}

	@Test
	void hbarKeepsTrafficBarsAndDropsMetricsNoLongerSent() throws Exception {
		String traffic = metric("traffic_in", "B", "800", "900", "0", "1000", value("100"))
				+ metric("traffic_out", "B", "800", "900", "0", "1000", value("950"));
		CGraph g = send(1, "hbar", "", traffic + metric("/var", "B", "800", "900", "0", "1000", value("500")));
		HorizontalBarChartPanel chart = (HorizontalBarChartPanel) g.panel;
		assertEquals(List.of("IN", "OUT", "/var (B)"), chart.getColumnKeys());

		send(1, "hbar", "", traffic);
		Frames.await(() -> chart.getColumnKeys().size() == 2);
		assertEquals(List.of("IN", "OUT"), chart.getColumnKeys());
	}

	@Test
	void lcdShowsTheScaledValueBesideThePrefixedUnit() throws Exception {
		CGraph g = send(1, "lcd", "FOREGROUND1=\"#00FF00\"", metric("rx", "B", "", "", "0", "", value("5000000")));
		LCDPanel expected = new LCDPanel();
		expected.setForeground(Color.green);
		expected.setText("4.77", "MB");
		assertArrayEquals(pixels(expected), pixels(g.panel));

		// an update scales its value the same way; a value below the first step keeps all its digits
		expected.setText("2.79", "GB");
		int[] scaled = pixels(expected);
		send(1, "lcd", "FOREGROUND1=\"#00FF00\"", metric("rx", "B", "", "", "0", "", value("3000000000")));
		Frames.await(() -> Arrays.equals(scaled, pixels(g.panel)));
		expected.setText("-3.0E7", "");
		int[] negative = pixels(expected);
		send(1, "lcd", "FOREGROUND1=\"#00FF00\"", metric("rx", "", "", "", "", "", value("-30000000")));
		Frames.await(() -> Arrays.equals(negative, pixels(g.panel)));
	}

	@Test
	void flatBarGaugeUnitCarriesThePrefixAndANewValueGlides() throws Exception {
		String disk = metric("disk", "B", "", "", "0", "2000000000000", value("1500000000000"));
		CGraph g = send(1, "flatSimpleBarGauge", "", disk);
		SimpleBarGauge expected = new SimpleBarGauge();
		expected.setFont(g.getFont());
		expected.setUnit("TB");
		expected.setMax(2);
		expected.setValue(1.5);
		int[] first = pixels(expected);
		assertArrayEquals(first, pixels(g.panel));

		// until half its glide after the frame, the gauge is on its way to the new value
		expected.setValue(0.5);
		int[] last = pixels(expected);
		long sent = System.currentTimeMillis();
		send(1, "flatSimpleBarGauge", "", disk.replace(">15", ">5"));
		Frames.await(() -> !Arrays.equals(first, pixels(g.panel)));
		int[] shown = pixels(g.panel);
		if (System.currentTimeMillis() - sent < 250)
			assertFalse(Arrays.equals(last, shown));
		Frames.await(() -> Arrays.equals(last, pixels(g.panel)));

		// a MAX in a lower step gives the unit that step's prefix
		expected.setUnit("GB");
		expected.setMax(900);
		expected.setValue(500);
		int[] lower = pixels(expected);
		send(1, "flatSimpleBarGauge", "", disk.replace("2000000000000", "900000000000").replace(">15", ">5"));
		Frames.await(() -> Arrays.equals(lower, pixels(g.panel)));
	}
}
