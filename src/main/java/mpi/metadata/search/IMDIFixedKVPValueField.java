package mpi.metadata.search;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The value of the Key with a fixed name; the query value is {"name","value"}.
 */
class IMDIFixedKVPValueField extends IMDIValueField {
	JTextField textField = new JTextField(12);

	IMDIFixedKVPValueField(String name, String value, String type, Object cbobj) {
		super(name, type);
		if (value != null) textField.setText(value);
		textField.setFont(MDSearchTool.DEFAULT_FONT);
		textField.addActionListener(new MyVFActionListener(((Integer) cbobj).intValue()));
		add(new JLabel(name + ": "));
		add(textField);
	}

	String getValue() {
		return "{\"" + name + "\",\"" + textField.getText() + "\"}";
	}
}
