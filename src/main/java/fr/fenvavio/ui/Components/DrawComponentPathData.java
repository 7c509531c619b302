package fr.fenvavio.ui.Components;

import java.awt.geom.GeneralPath;

/**
 * One path of a drawing, and whether it is filled and/or stroked.
 */
public class DrawComponentPathData {

	private GeneralPath m_generalPath = null;
	private boolean m_bFill = false;
	private boolean m_bStroke = false;

	public GeneralPath getGeneralPath() {
		return m_generalPath;
	}

	public void setGeneralPath(GeneralPath generalPath) {
		m_generalPath = generalPath;
	}

	public boolean isFill() {
		return m_bFill;
	}

	public void setFill(boolean fill) {
		m_bFill = fill;
	}

	public boolean isStroke() {
		return m_bStroke;
	}

	public void setStroke(boolean stroke) {
		m_bStroke = stroke;
	}
}
