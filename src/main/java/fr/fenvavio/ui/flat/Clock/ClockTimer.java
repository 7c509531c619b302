package fr.fenvavio.ui.flat.Clock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Timer;

/**
 * One timer shared by all clocks: it repaints them every second. The clocks are held weakly,
 * so the clocks dropped with a configuration go away without being stopped.
 */
public final class ClockTimer {

	private static final Set<Clock> _clocks = Collections.newSetFromMap(new WeakHashMap<Clock, Boolean>());
	private static Timer _timer;

	private ClockTimer() {
	}

	/**
	 * Starts the shared timer if it is not running yet.
	 */
	public static synchronized void start() {
		if (_timer == null) {
			_timer = new Timer(1000, e -> tick());
		}
		if (!_timer.isRunning()) {
			_timer.start();
		}
	}

	static synchronized void register(Clock clock) {
		_clocks.add(clock);
	}

	static synchronized List<Clock> clocks() {
		return new ArrayList<Clock>(_clocks);
	}

	private static void tick() {
		for (Clock clock : clocks()) {
			clock.repaint();
		}
	}
}
