package mpi.eudico.util;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Hands the output lines of a command, in order, to stdUnsyncedOut on the Swing event thread, so
 * a subclass may update the GUI of the owner component.
 */
public abstract class SyncCommandLineListener implements CommandLineListener {

	public SyncCommandLineListener(Component owner) {
	}

	public abstract void stdUnsyncedOut(String line);

	public void stdOut(final String line) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stdUnsyncedOut(line);
			}
		});
	}

	public void stdErr(String line) {
		System.err.println(line);
	}

	/**
	 * Returns when all lines given so far have been delivered.
	 */
	public void flush() {
		if (SwingUtilities.isEventDispatchThread()) return;
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		} catch (Exception e) {
			System.err.println("SyncCommandLineListener: flush: " + e);
		}
	}
}
