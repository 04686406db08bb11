package mpi.metadata.util;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A page of the preferences dialog; the description of its icon is the page title.
 */
public abstract class PreferencesPanel extends JPanel {
	protected PreferenceController controller;
	private ImageIcon icon;

	public PreferencesPanel() {
	}

	public PreferencesPanel(PreferenceController controller) {
		this.controller = controller;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	/** Called when the dialog holding the panel is built. */
	public void becomesVisible(boolean vis) {
	}

	public void setDialogParentFrame(JFrame frame) {
	}

	public abstract void doSave();

	public abstract void doCancel();
}
