package fr.fenvavio.ui.widget;

/**
 * Runs a task on a daemon thread now and then every period, until stopped.
 */
public final class Poller {

	private final String m_name;
	private final long m_periodMs;
	private final Runnable m_task;
	private volatile boolean m_running;
	private Thread m_thread;

	public Poller(String name, long periodMs, Runnable task) {
		m_name = name;
		m_periodMs = periodMs;
		m_task = task;
	}

	public synchronized void start() {
		if (m_thread != null) {
			return;
		}
		m_running = true;
		m_thread = new Thread(this::loop, m_name);
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public synchronized void stop() {
		m_running = false;
		if (m_thread != null) {
			m_thread.interrupt();
		}
	}

	public boolean isRunning() {
		return m_running;
	}

	private void loop() {
		while (m_running) {
			m_task.run();
			try {
				Thread.sleep(m_periodMs);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
