package fr.fenvavio.ui.flat.SimpleGauge;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A gauge value. Once animated, a new value glides from the shown one to it in GLIDE_MS, the owner
 * being repainted at each step; otherwise it is shown at once.
 */
final class GlidingValue
{
	static final int			GLIDE_MS	= 500;

	private final JComponent	m_owner;
	private final Timer			m_timer;
	private boolean				m_bAnimated	= false;
	private double				m_dFrom, m_dTarget, m_dShown;
	private long				m_lStart;

	GlidingValue(JComponent owner, double value)
	{
		m_owner = owner;
		m_dFrom = m_dTarget = m_dShown = value;
		m_timer = new Timer(40, e -> step());
	}

	synchronized void setAnimated(boolean animated)
	{
		m_bAnimated = animated;
	}

	synchronized void set(double value)
	{
		m_dTarget = value;
		if (m_bAnimated)
		{
			m_dFrom = m_dShown;
			m_lStart = System.currentTimeMillis();
			m_timer.start();
		}
		else
		{
			m_dShown = value;
			m_owner.repaint();
		}
	}

	/**
	 * @return the value to draw now
	 */
	synchronized double shown()
	{
		return m_dShown;
	}

	private synchronized void step()
	{
		double f = Math.min(1, (System.currentTimeMillis() - m_lStart) / (double) GLIDE_MS);
		m_dShown = m_dFrom + (m_dTarget - m_dFrom) * f;
		if (f >= 1)
			m_timer.stop();
		m_owner.repaint();
	}
}
