/*
 * Shows a small, non-blocking notice window while the cache update inherited from
 * DefaultUpdateHandler runs.
 */
package mpi.metadata.util;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import mpi.vocabs.Cache;
import mpi.vocabs.DefaultUpdateHandler;

/**
 * Updates the caches like DefaultUpdateHandler while a window tells the user so.
 */
public class CacheUpdateDialog extends DefaultUpdateHandler {
	private JFrame frame;

	public CacheUpdateDialog(JFrame frame) {
		this.frame = frame;
	}

	public void update(Cache[] caches) throws IOException {
		// Modeless, so setVisible returns at once and the update starts straight after the window
		// appears.
		JDialog d = new JDialog(frame, "Cache update", false);
		d.getContentPane().add(new JLabel("  Updating the cache, please wait...  "));
		d.pack();
		d.setLocationRelativeTo(frame);
		d.setVisible(true);
		try {
			super.update(caches);
		} finally {
			d.dispose();
		}
	}
}
