package mpi.metadata.search;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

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
		// leaving the field also confirms the typed text, so it is in the query when Search is pressed
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				fireAL(new ActionEvent(textField, ActionEvent.ACTION_PERFORMED, textField.getText()));
			}
		});
		add(new JLabel(name + ": "));
		add(textField);
	}

	String getValue() {
		return "\"" + textField.getText() + "\"";
	}
}
