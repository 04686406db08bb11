package mpi.metadata.search;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import mpi.vocabs.CVentry;
import mpi.vocabs.IMDIVocab;

/**
 * A value from a vocabulary that depends on a first choice (type "DependCV:<url>"): the entry
 * chosen in the vocabulary at url names, as its FollowUp, the vocabulary of the value, e.g. Genre
 * and SubGenre.
 */
class IMDIDependCVValueField extends IMDIValueField {
	JComboBox first;
	JComboBox second;

	IMDIDependCVValueField(String name, String type, Object cbobj) {
		super(name, type);
		first = new ExplicativeJComboBox(CVentry.getCVentries(IMDIVocab.get(type.substring("DependCV:".length()))));
		first.setFont(MDSearchTool.DEFAULT_FONT);
		first.setSelectedIndex(-1);
		second = new ExplicativeJComboBox(null);
		second.setFont(MDSearchTool.DEFAULT_FONT);
		second.setEditable(true);
		first.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof CVentry) {
					fill(((CVentry) e.getItem()).getFollowUp());
				}
			}
		});
		second.addItemListener(new MyVFItemListener(((Integer) cbobj).intValue()));
		add(new JLabel(name + ": "));
		add(first);
		add(second);
	}

	private void fill(String followUp) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) second.getModel();
		model.removeAllElements();
		if (followUp != null && !followUp.equals("")) {
			java.util.Vector entries = CVentry.getCVentries(IMDIVocab.get(followUp));
			for (int i = 0; entries != null && i < entries.size(); i++) {
				model.addElement(entries.get(i));
			}
		}
	}

	String getValue() {
		return "\"" + IMDICVValueField.entryValue(second.getSelectedItem()) + "\"";
	}
}
