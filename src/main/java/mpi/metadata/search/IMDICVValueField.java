package mpi.metadata.search;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import mpi.vocabs.CVentry;
import mpi.vocabs.IMDIVocab;

/**
 * A value from the controlled vocabulary of type "CV:<url>"; other text may be typed.
 */
class IMDICVValueField extends IMDIValueField {
	JComboBox choice;

	IMDICVValueField(String name, String type, Object cbobj) {
		super(name, type);
		choice = new ExplicativeJComboBox(CVentry.getCVentries(IMDIVocab.get(type.substring("CV:".length()))));
		choice.setFont(MDSearchTool.DEFAULT_FONT);
		choice.setEditable(true);
		choice.addItemListener(new MyVFItemListener(((Integer) cbobj).intValue()));
		add(new JLabel(name + ": "));
		add(choice);
	}

	String getValue() {
		return "\"" + entryValue(choice.getSelectedItem()) + "\"";
	}

	/**
	 * The value of a vocabulary entry, or the typed text.
	 */
	static String entryValue(Object o) {
		if (o instanceof CVentry) {
			return ((CVentry) o).getValue();
		}
		return o == null ? "" : o.toString();
	}
}
