package mpi.metadata.search;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import mpi.bc.DescriptedObject;

/**
 * A combo box whose entries explain themselves: the description of an entry is its tooltip.
 * A null list (a vocabulary that did not load) gives an empty box.
 */
class ExplicativeJComboBox extends JComboBox {

	ExplicativeJComboBox(Vector items) {
		super(items == null ? new Vector() : items);
		setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof DescriptedObject) {
					setToolTipText(((DescriptedObject) value).getDescription());
				} else {
					setToolTipText(null);
				}
				return this;
			}
		});
	}
}
