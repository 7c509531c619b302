package fr.fenvavio.ui.train.model;

import fr.fenvavio.common.Xml2Utils;

import java.awt.Font;
import java.io.IOException;

import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the DATA of a CONDUCTORTRAIN frame:
 * <code>&lt;conductorTrain&gt;&lt;conductorId&gt;JT20H&lt;/conductorId&gt;&lt;/conductorTrain&gt;</code>.
 * Without it, or when malformed (logged), the conductor id is "".
 */
public class ZoneConfigModelParser {
	private static final Logger _log = LoggerFactory.getLogger(ZoneConfigModelParser.class);

	private ZoneConfigModelParser() {
	}

	public static ZoneConfigModel parseConfig(int x, int y, int width, int height, boolean opaque, Font font, String labelText, String xml) {
		String conductorId = null;
		if (xml != null) {
			try {
				conductorId = Xml2Utils.getRootElement(xml).getChildTextTrim("conductorId");
			} catch (JDOMException | IOException e) {
				_log.error("ConductorTrain config parsing", e);
			}
		}
		return new ZoneConfigModel(x, y, width, height, opaque, font, labelText, conductorId == null ? "" : conductorId);
	}
}
