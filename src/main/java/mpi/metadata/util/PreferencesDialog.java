/*
 * Builds a modal dialog with one tab per preferences panel and sends both buttons to one action
 * handler. While it is built, each panel gets the owner frame (only when the owner is a JFrame)
 * and is told it becomes visible. The handler saves or cancels every panel in list order, then
 * hides the dialog without disposing it, so the same dialog can be shown again.
 */
package mpi.metadata.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A dialog with one tab per preferences panel; Save saves every panel and tells the controller,
 * Cancel discards the changes.
 */
public class PreferencesDialog extends JDialog implements ActionListener {
	private PreferenceController controller;
	private Vector panels;

	public PreferencesDialog(Frame owner, PreferenceController c, Vector panels) {
		super(owner, "Preferences", true);
		controller = c;
		this.panels = panels;
		JTabbedPane tabs = new JTabbedPane();
		for (int i = 0; i < panels.size(); i++) {
			PreferencesPanel p = (PreferencesPanel) panels.get(i);
			if (owner instanceof JFrame) p.setDialogParentFrame((JFrame) owner);
			p.becomesVisible(true);
			String title = (p.getIcon() != null) ? p.getIcon().getDescription() : "";
			tabs.addTab(title, p.getIcon(), p);
		}
		JPanel buttons = new JPanel();
		JButton save = new JButton("Save");
		JButton cancel = new JButton("Cancel");
		save.addActionListener(this);
		cancel.addActionListener(this);
		buttons.add(save);
		buttons.add(cancel);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < panels.size(); i++) {
			PreferencesPanel p = (PreferencesPanel) panels.get(i);
			// A JButton's action command defaults to its label, so "Save" means the Save button;
			// any other command is treated as Cancel.
			if (e.getActionCommand().equals("Save")) {
				p.doSave();
				controller.preferenceChanged(p);
			} else {
				p.doCancel();
			}
		}
		setVisible(false);
	}
}
