/*
 * Stand-in for the separate controlled vocabulary editor program, which this program only calls
 * into: a plain window listing the entries of the vocabulary chosen or opened by URL.
 */
package mpi.metadata.tools.cveditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import mpi.vocabs.IMDIVocab;

public class CVEditor extends JFrame implements ActionListener {
	private static IMDIVocab selectedVocab;
	private JList entries = new JList();

	public CVEditor() {
		super("CV Editor");
		getContentPane().add(new JScrollPane(entries));
		setSize(400, 300);
	}

	public static void setSelectedVocab(IMDIVocab vocab) {
		selectedVocab = vocab;
	}

	/**
	 * Opens the vocabulary at url.
	 */
	public void setOpenURL(String url) {
		setSelectedVocab(IMDIVocab.get(url));
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SHOWSELECTEDVOCAB"));
	}

	public void actionPerformed(ActionEvent e) {
		if ("SHOWSELECTEDVOCAB".equals(e.getActionCommand()) && (selectedVocab != null)) {
			setTitle("CV Editor: " + selectedVocab.getName());
			entries.setListData(selectedVocab.getValueEntries());
		}
	}
}
