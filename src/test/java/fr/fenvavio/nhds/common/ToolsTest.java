package fr.fenvavio.nhds.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The GRAPHDATA readers where the graph frames do not lead them (absent fields, a sample run read from the whole
 * text), and the port check.
 */
class ToolsTest {

	@Test
	void absentFieldsGiveTheSentinelsAndARunEndsAtItsBlock() {
		String data = "DATASETNAME=in\",\"DATASET=1600000000=1200','\\DATASETNAME=out\",\"DATASET=1600000000=5600','\\";

		assertEquals(0, Tools.get_GraphDoubleValue(data, "MAX="));
		assertNull(Tools.get_GraphStringValue(data, "UNITS="));
		assertEquals("null", Tools.get_datasetName("WARN=1\",\""));
		assertEquals("null", Tools.get_dataset("DATASETNAME=x\",\""));
		assertEquals("1600000000=1200','", Tools.get_dataset(data));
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
