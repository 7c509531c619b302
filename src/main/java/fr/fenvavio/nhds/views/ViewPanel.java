/*
 * Scales the bounds and font sizes of its child components by separate x and y factors. setScale
 * stores the factors and multiplies every current child; componentAdded applies the stored factors
 * to children added later. Each call multiplies the children's current bounds, so calling
 * setScale(2, 2) twice leaves them at four times their original size.
 */
package fr.fenvavio.nhds.views;

import fr.fenvavio.ui.Components.DrawComponent;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;

public class ViewPanel extends JComponent implements ContainerListener
{
	private static final long	serialVersionUID	= 1L;
	private double				currentXFactor		= 1.0f;
	private double				currentYFactor		= 1.0f;

	public ViewPanel()
	{
		addContainerListener(this);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		removeContainerListener(this);
	}

	public void setScale(double xScale, double yScale)
	{
		currentXFactor = xScale;
		currentYFactor = yScale;
		for (Component c : getComponents())
		{
			// Products are truncated to int; for example, x=15 with a factor of 1.5 becomes 22.
			c.setBounds((int) (c.getBounds().x * xScale), (int) (c.getBounds().y * yScale), (int) (c.getBounds().width * xScale), (int) (c.getBounds().height * yScale));
			// Font size follows the y factor only; for example, 12 points with a y factor of 1.5
			// becomes 18.
			c.setFont(c.getFont().deriveFont((float) (c.getFont().getSize() * yScale)));
			// A DrawComponent also receives both factors, so it can scale its own drawing.
			if(c instanceof DrawComponent)
				((DrawComponent) c).setScale( xScale, yScale);
		}
		invalidate();
	}

	@Override
	public void componentAdded(ContainerEvent e)
	{
		// At factors of exactly 1 a new child is left as it is, since scaling would change
		// nothing.
		if(currentXFactor == 1f && currentYFactor == 1f) return;
		
		Component c = e.getChild();
		c.setBounds((int) (c.getBounds().x * currentXFactor), (int) (c.getBounds().y * currentYFactor), (int) (c.getBounds().width * currentXFactor), (int) (c.getBounds().height * currentYFactor));
		c.setFont(c.getFont().deriveFont((float) (c.getFont().getSize() * currentYFactor)));
	}

	@Override
	public void componentRemoved(ContainerEvent e) {}
}
