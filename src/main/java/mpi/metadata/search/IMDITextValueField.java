/*
 * A free text query value: pressing Enter tells the field's listeners, and getValue quotes the
 * text as typed.
 */
package mpi.metadata.search;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A free text value; * and ? are wildcards.
 */
class IMDITextValueField extends IMDIValueField {
	JTextField textField = new JTextField(12);

	IMDITextValueField(String name, String type, Object cbobj) {
		super(name, type);
		textField.setFont(MDSearchTool.DEFAULT_FONT);
		textField.addActionListener(new MyVFActionListener(((Integer) cbobj).intValue()));
		add(new JLabel(name + ": "));
		add(textField);
	}

	String getValue() {
		// An empty field gives "".
		return "\"" + textField.getText() + "\"";
	}
}
