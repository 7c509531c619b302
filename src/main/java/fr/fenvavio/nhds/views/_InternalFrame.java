/*
 * Base internal frame that places itself when it is attached to a window, either centred or in the
 * bottom-right corner of the top-level ancestor as chosen at construction, and then asks to be
 * selected. For example, in an 800x600 window a 200x100 frame goes to (300, 250) when centred and
 * to (600, 500) at bottom right.
 */
package fr.fenvavio.nhds.views;

import java.awt.Container;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public abstract class _InternalFrame extends JInternalFrame implements AncestorListener
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Alignment codes compared by value in ancestorAdded; any other value leaves the frame's
	 * location unchanged.
	 */
	protected static int		CENTER				= 0;
	protected static int		BOTTOM_RIGHT		= 1;

	private int					_alignement			= CENTER;

	public _InternalFrame()
	{
		addAncestorListener(this);
	}
	
	public _InternalFrame(int alignement)
	{
		_alignement = alignement;
		addAncestorListener(this);
	}
	
	protected void setCenterLocation()
	{
		Container c = getTopLevelAncestor();
		// There is no top-level ancestor before the frame is placed in a window, and in that case
		// the location is left as it is.
		if(c != null)
		{
			setLocation((c.getWidth()-getWidth())/2,(c.getHeight()-getHeight())/2);
		}
	}
	
	protected void setBottomRightLocation()
	{
		Container c = getTopLevelAncestor();
		if(c != null)
		{
			setLocation(c.getWidth()-getWidth(),c.getHeight()-getHeight());
		}
	}
	
	@Override
	public void ancestorAdded(AncestorEvent event)
	{
		if(_alignement == CENTER)setCenterLocation();
		else if(_alignement == BOTTOM_RIGHT)setBottomRightLocation();
		
		try
		{
			// Selection may be vetoed; a veto is only printed, and the position already set is
			// kept.
			setSelected(true);
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void ancestorMoved(AncestorEvent event)
	{
		
	}

	@Override
	public void ancestorRemoved(AncestorEvent event)
	{
		
	}
}
