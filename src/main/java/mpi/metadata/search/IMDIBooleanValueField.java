/*
 * A query value chosen from four fixed answers and quoted in the query; choosing one tells the
 * field's listeners.
 */
package mpi.metadata.search;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class IMDIBooleanValueField extends IMDIValueField {
	JComboBox choice = new JComboBox(new String[] { "true", "false", "Unknown", "Unspecified" });

	IMDIBooleanValueField(String name, String type, Object cbobj) {
		super(name, type);
		choice.setFont(MDSearchTool.DEFAULT_FONT);
		choice.addItemListener(new MyVFItemListener(((Integer) cbobj).intValue()));
		add(new JLabel(name + ": "));
		add(choice);
	}

	String getValue() {
		// Unknown and Unspecified are quoted just like true and false.
		return "\"" + choice.getSelectedItem() + "\"";
	}
}
