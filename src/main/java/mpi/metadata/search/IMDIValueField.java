package mpi.metadata.search;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The value part of a query row. getValue gives the text after "=" in the query line; confirming
 * or choosing a value tells the action listeners, which rewrite the query.
 */
abstract class IMDIValueField extends JPanel {
	String name;
	private Vector listeners = new Vector();

	IMDIValueField(String name, String type) {
		this.name = name;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	}

	abstract String getValue();

	/**
	 * Detaches the listeners, before the field leaves its row.
	 */
	void remove() {
		listeners.clear();
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	void fireAL(ActionEvent e) {
		Vector ls = (Vector) listeners.clone();
		for (int i = 0; i < ls.size(); i++) {
			((ActionListener) ls.get(i)).actionPerformed(e);
		}
	}

	/**
	 * Tells the field's listeners; vidx, the row of the field, is known to them already.
	 */
	class MyVFActionListener implements ActionListener {
		MyVFActionListener(int vidx) {
		}

		public void actionPerformed(ActionEvent e) {
			fireAL(e);
		}
	}

	class MyVFItemListener implements ItemListener {
		MyVFItemListener(int vidx) {
		}

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				fireAL(new ActionEvent(e.getItem(), ActionEvent.ACTION_PERFORMED, e.getItem().toString()));
			}
		}
	}
}
