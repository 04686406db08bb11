package mpi.bc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Helpers of the browser tests: the test data, the nodes of a browse tool's tree and answers to
 * the dialogs the browser opens.
 */
class CoreFixture {
	/** The test data directory (src/test/resources/data) as a path. */
	static String dataPath(String name) throws Exception {
		return new File(CoreFixture.class.getResource("/data/" + name).toURI()).getPath();
	}

	static File newHome(String prefix) throws Exception {
		File home = Files.createTempDirectory(prefix).toFile();
		System.setProperty("user.home", home.getPath());
		return home;
	}

	static HierarchicalNode node(DefaultMutableTreeNode n) {
		return (HierarchicalNode) n.getUserObject();
	}

	/**
	 * The child of n with that tag, opened as a double click opens it: a link node is replaced
	 * by the node it links to.
	 */
	static DefaultMutableTreeNode child(DirBrowsPanel dp, DefaultMutableTreeNode n, String tag) {
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < n.getChildCount(); i++) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) n.getChildAt(i);
				if (!node(c).getTag().equals(tag)) continue;
				if (pass == 1 || !c.isLeaf()) return c;
				dp.expandHierarchicalNode(c, false);
				break;
			}
		}
		return null;
	}

	static NodeAction action(HierarchicalNode n, String name) {
		NodeAction[] acts = n.getNodeActions(null);
		for (int i = 0; i < acts.length; i++)
			if (acts[i].name.equals(name)) return acts[i];
		return null;
	}

	/** Selects n with a single mouse click, as the user does. */
	static void click(DirBrowsPanel dp, DefaultMutableTreeNode n) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TreePath p = new TreePath(n.getPath());
			dp.tree.expandPath(p.getParentPath());
			dp.tree.setSelectionPath(p);
			java.awt.Rectangle r = dp.tree.getPathBounds(p);
			MouseEvent e = new MouseEvent(dp.tree, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_MASK,
				r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1);
			for (MouseListener l : dp.tree.getMouseListeners()) l.mouseClicked(e);
		});
	}

	/**
	 * Answers the next dialog: an input or message dialog gets the text (if any) and OK, or
	 * Cancel when ok is false; the login dialog gets user name and password ("user:password").
	 */
	static Thread answer(String text, boolean ok) {
		Thread t = new Thread(() -> {
			try {
				while (true) {
					for (Window w : Window.getWindows()) {
						if (!(w instanceof JDialog) || !w.isShowing()) continue;
						JOptionPane p = find(w, JOptionPane.class);
						if (p != null) {
							SwingUtilities.invokeLater(() -> {
								if (ok && text != null) p.setInputValue(text);
								p.setValue(ok ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION);
							});
							return;
						}
						JPasswordField pw = find(w, JPasswordField.class);
						if (pw != null) {
							SwingUtilities.invokeLater(() -> {
								find(w, JTextField.class).setText(text.substring(0, text.indexOf(':')));
								pw.setText(text.substring(text.indexOf(':') + 1));
								((JDialog) w).getRootPane().getDefaultButton().doClick();
							});
							return;
						}
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
			}
		});
		t.start();
		return t;
	}

	static <T> T find(Container c, Class<T> cl) {
		for (Component k : c.getComponents()) {
			if (cl.isInstance(k)) return cl.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, cl);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Waits up to 10 s for the condition. */
	static boolean waitFor(java.util.function.BooleanSupplier c) throws Exception {
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
		return c.getAsBoolean();
	}
}
