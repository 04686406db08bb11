package mpi.metadata.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event thread.
 */
public abstract class SwingWorker {
	private Object value;
	private Thread thread;

	/** The work; its result is returned by get(). */
	public abstract Object construct();

	/** Runs on the event thread after construct() returned. */
	public void finished() {
	}

	public SwingWorker() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					value = construct();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
	}

	public void start() {
		thread.start();
	}

	/** Waits for construct() to end and returns its result; null when interrupted. */
	public Object get() {
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		return value;
	}
}
