package mpi.metadata.search;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A range: an operator and a bound, optionally "&&" a second operator and bound. The query value
 * is quoted, e.g. ">3&&<5"; an empty first bound gives "".
 */
class IMDIPeriodValueField extends IMDIValueField {
	JComboBox op1 = new JComboBox(new String[] { "=", "<", ">" });
	JTextField value1 = new JTextField(5);
	JComboBox op2 = new JComboBox(new String[] { "", "=", "<", ">" });
	JTextField value2 = new JTextField(5);

	IMDIPeriodValueField(String name, String type, Object cbobj) {
		super(name, type);
		int vidx = ((Integer) cbobj).intValue();
		op1.addItemListener(new MyVFItemListener(vidx));
		op2.addItemListener(new MyVFItemListener(vidx));
		value1.addActionListener(new MyVFActionListener(vidx));
		value2.addActionListener(new MyVFActionListener(vidx));
		if (!name.equals("")) add(new JLabel(name + ": "));
		add(op1);
		add(value1);
		add(new JLabel(" && "));
		add(op2);
		add(value2);
	}

	/**
	 * The bound as it goes into the query.
	 */
	String bound(String s) {
		return s;
	}

	String getValue() {
		String v1 = value1.getText().trim();
		if (v1.equals("")) return "\"\"";
		String v = "" + op1.getSelectedItem() + bound(v1);
		String v2 = value2.getText().trim();
		if (!op2.getSelectedItem().equals("") && !v2.equals("")) {
			v += "&&" + op2.getSelectedItem() + bound(v2);
		}
		return "\"" + v + "\"";
	}
}
