package mpi.metadata.search;

import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Chooser of one step of a query path. For items that can occur more than once a second box
 * gives the occurrence, 1 to 9, and the path step becomes e.g. ".Actor(2)".
 */
class MDPathItemComponent extends JPanel {
	private JComboBox itemBox;
	private JComboBox indexBox = null;

	MDPathItemComponent(boolean multiple, Vector items) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		itemBox = new JComboBox(items);
		itemBox.setFont(MDSearchTool.DEFAULT_FONT);
		add(itemBox);
		if (multiple) {
			indexBox = new JComboBox(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" });
			indexBox.setFont(MDSearchTool.DEFAULT_FONT);
			add(indexBox);
		}
		setMaximumSize(getPreferredSize());
	}

	void addItemListener(ItemListener l) {
		itemBox.addItemListener(l);
		if (indexBox != null) indexBox.addItemListener(l);
	}

	Object getSelectedItem() {
		return itemBox.getSelectedItem();
	}

	String getPath() {
		String path = "." + ((MDPathItem) itemBox.getSelectedItem()).getName();
		if (indexBox != null) path += "(" + indexBox.getSelectedItem() + ")";
		return path;
	}
}
