package mpi.bc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

/**
 * Runs a command and shows its output. When the command ends normally the onFinish action runs
 * with this window as context; closing the window stops a running command and runs onExit.
 */
class ProcessTextWindow extends DismissableTextWindow {
	private Process process;
	private Action onExit;

	ProcessTextWindow(String cmd, int width, int height, final Action onFinish, Action onExit) {
		super(cmd, width, height);
		this.onExit = onExit;
		try {
			process = Runtime.getRuntime().exec(BrowseTool.getCMDArguments(cmd));
		} catch (Exception e) {
			append("Cannot run: " + cmd + "\n" + e + "\n");
			message("not started");
			return;
		}
		final Thread err = reader(process.getErrorStream());
		final Thread out = reader(process.getInputStream());
		new Thread() {
			public void run() {
				try {
					final int rc = process.waitFor();
					out.join();
					err.join();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							message("finished, exit code " + rc);
							if (rc == 0 && onFinish != null) onFinish.execute(ProcessTextWindow.this);
						}
					});
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}

	/** A thread appending the lines of in to the window. */
	private Thread reader(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = r.readLine()) != null) {
						final String l = line;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								append(l + "\n");
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		t.start();
		return t;
	}

	protected void close() {
		if (process != null && process.isAlive()) process.destroy();
		if (onExit != null) onExit.execute(this);
		super.close();
	}
}
