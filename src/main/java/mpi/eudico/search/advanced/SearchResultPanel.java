package mpi.eudico.search.advanced;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * The list of hits of a search, with the number of hits, a progress bar and one button per
 * action; an action (or a double-click, for the first action) calls the handler with the index
 * of the selected hit.
 */
public class SearchResultPanel extends JPanel {
	private ResultHandler handler;
	private String firstAction = null;
	private DefaultListModel model = new DefaultListModel();
	private JList list = new JList(model);
	private JLabel hitsLabel = new JLabel("Hits: 0");
	private JProgressBar progressBar = new JProgressBar(0, 1000);

	/**
	 * Null action names get no button.
	 */
	public SearchResultPanel(ResultHandler handler, String[] actionNames) {
		this.handler = handler;
		setLayout(new BorderLayout());
		progressBar.setStringPainted(true);
		progressBar.setString("");
		JPanel top = new JPanel(new BorderLayout());
		top.add(hitsLabel, BorderLayout.WEST);
		top.add(progressBar, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		for (int i = 0; actionNames != null && i < actionNames.length; i++) {
			if (actionNames[i] == null) continue;
			if (firstAction == null) firstAction = actionNames[i];
			JButton b = new JButton(actionNames[i]);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doAction(e.getActionCommand());
				}
			});
			buttons.add(b);
		}
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && firstAction != null) doAction(firstAction);
			}
		});
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private void doAction(String name) {
		int idx = list.getSelectedIndex();
		if (idx >= 0) handler.handleResult(idx, name);
	}

	public void reset() {
		model.clear();
		setNumberOfHits(0);
		progressBar.setIndeterminate(false);
		progressBar.setValue(0);
		progressBar.setString("");
	}

	/**
	 * The hit is shown by its toString().
	 */
	public void addResult(Object result) {
		model.addElement(result);
	}

	public void setNumberOfHits(int n) {
		hitsLabel.setText("Hits: " + n + " ");
	}

	/**
	 * p runs from 0 to 1.
	 */
	public void setProgress(float p) {
		progressBar.setValue((int) (p * 1000));
	}

	public void setProgressIndeterminate(boolean sw) {
		progressBar.setIndeterminate(sw);
	}

	public void setProgressText(String s) {
		progressBar.setString(s);
	}
}
