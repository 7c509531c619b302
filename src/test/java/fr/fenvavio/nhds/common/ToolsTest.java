package fr.fenvavio.nhds.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.com.protocols.NDSv3Protocol;
import fr.fenvavio.common.Xml2Utils;

import org.junit.jupiter.api.Test;

/**
 * Reading the GRAPHDATA that NDSv3Protocol.fromXML writes, and the port check.
 */
class ToolsTest {

	/**
	 * @return the GRAPHDATA field of the frame fromXML writes for the graph element
	 */
	static String graphData(String graph) throws Exception {
		String frame = NDSv3Protocol.fromXML(Xml2Utils.getDocument("<nds><configuration id=\"1\">" + graph + "</configuration></nds>"));
		for (String field : frame.trim().split(NDSv3Protocol.PDUSEPARATOR))
			if (field.startsWith("GRAPHDATA="))
				return field.substring("GRAPHDATA=".length());
		return null;
	}

	@Test
	void readsTheFirstMetricOfAFrame() throws Exception {
		String data = graphData("<graph ID=\"1\" GRAPHTYPE=\"meter\">"
				+ "<metric metric_name=\"cpu\" unit_name=\"%\" warn=\"80\" crit=\"90\" min=\"0\" max=\"100\"><value>42.5</value></metric>"
				+ "<metric metric_name=\"load\" unit_name=\"\" warn=\"4\" crit=\"8\" min=\"0\" max=\"16\"><value>3</value></metric></graph>");

		assertEquals(2, Tools.regexOccur(data, "DATASETNAME="));
		assertEquals("cpu (%)", Tools.get_datasetName(data));
		assertEquals(80, Tools.get_GraphDoubleValue(data, "WARN="));
		assertEquals(90, Tools.get_GraphDoubleValue(data, "CRIT="));
		assertEquals(0, Tools.get_GraphDoubleValue(data, "MIN="));
		assertEquals(100, Tools.get_GraphDoubleValue(data, "MAX="));
		assertEquals(42.5, Tools.get_GraphDoubleValue(data, "DATASET="));
		assertEquals(42.5f, Tools.get_GraphFloatValue(data, "DATASET="));
		assertEquals("%", Tools.get_GraphStringValue(data, "UNITS="));

		String second = data.split("\\\\")[1];
		assertEquals("load", Tools.get_datasetName(second));
		assertEquals("", Tools.get_GraphStringValue(second, "UNITS="));
		assertEquals(16, Tools.get_GraphDoubleValue(second, "MAX="));
	}

	@Test
	void readsTheSampleRunOfAnXyMetric() throws Exception {
		String data = graphData("<graph ID=\"2\" GRAPHTYPE=\"xy\">"
				+ "<metric metric_name=\"traffic_in\" unit_name=\"B\" warn=\"800000\" crit=\"900000\" min=\"0\" max=\"1000000\">"
				+ "<value timestamp=\"1600000000\">1200</value><value timestamp=\"1600000060\">3400</value></metric>"
				+ "<metric metric_name=\"traffic_out\" unit_name=\"B\" warn=\"800000\" crit=\"900000\" min=\"0\" max=\"1000000\">"
				+ "<value timestamp=\"1600000000\">5600</value></metric></graph>");
		String[] blocks = data.split("\\\\");

		assertEquals("traffic_in (B)", Tools.get_datasetName(blocks[0]));
		assertEquals("1600000000=1200','1600000060=3400','", Tools.get_dataset(blocks[0]));
		assertEquals(1000000, Tools.get_GraphDoubleValue(blocks[0], "MAX="));
		assertEquals("1600000000=5600','", Tools.get_dataset(blocks[1]));
		// Given the whole text, the run ends at the backslash of its block
		assertEquals("1600000000=1200','1600000060=3400','", Tools.get_dataset(data));
	}

	@Test
	void missingOrOddFieldsGiveTheSentinels() {
		String block = "DATASETNAME=free\",\"WARN=\",\"CRIT=null\",\"DATASETID=0\",\"UNITS=null\",\"MIN=abc\",\"DATASET=95\",\"\\";

		assertEquals(0, Tools.get_GraphDoubleValue(block, "WARN="));
		assertEquals(0, Tools.get_GraphDoubleValue(block, "CRIT="));
		assertEquals(0, Tools.get_GraphDoubleValue(block, "MIN="));
		assertEquals(0, Tools.get_GraphDoubleValue(block, "MAX="));
		assertEquals(0f, Tools.get_GraphFloatValue(block, "MAX="));
		assertEquals(95, Tools.get_GraphDoubleValue(block, "DATASET="));
		assertEquals("null", Tools.get_GraphStringValue(block, "UNITS="));
		assertNull(Tools.get_GraphStringValue(block, "MAX="));
		assertEquals("null", Tools.get_datasetName("WARN=1\",\""));
		assertEquals("null", Tools.get_dataset("DATASETNAME=x\",\""));
		assertEquals(0, Tools.regexOccur("", "DATASETNAME="));
	}

	@Test
	void portMustBeADecimalInteger() {
		assertTrue(Tools.isAnInteger("8443"));
		assertTrue(Tools.isAnInteger("0808"));
		assertFalse(Tools.isAnInteger("84a3"));
		assertFalse(Tools.isAnInteger(""));
		assertFalse(Tools.isAnInteger("99999999999"));
		assertFalse(Tools.isAnInteger(null));
	}
}
