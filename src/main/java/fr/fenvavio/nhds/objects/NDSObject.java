package fr.fenvavio.nhds.objects;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Base of the view objects built as panels (graphs, scrolling texts): the values their frames
 * carry.
 */
public class NDSObject extends JPanel implements NDSObjectInterface {

	private static final long serialVersionUID = 1L;

	public int m_iId = -1;
	/** layer of the view: 0 front, 1 middle, 2 background */
	public int m_iLayer = 0;
	/** scrolling text */
	public boolean m_bDefil = false;
	/** title */
	public String m_sText = "";
	/** ICON value of the frame, without the images folder */
	public String m_sIconFilename = null;
	public Color m_cForeground = Color.WHITE;
	/** SwingConstants value */
	public int m_iHAlignement = SwingConstants.CENTER;
	/** SwingConstants value */
	public int m_iVAlignement = SwingConstants.CENTER;

	public NDSObject() {
		super();
	}

	@Override
	public int getLayer() {
		return m_iLayer;
	}
}
