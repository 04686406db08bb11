/*
 * Turns Swing input rows into a Query and shows an existing Query in them. Each Row holds the
 * inputs of one Constraint: getQuery reads the rows in order, and setQuery rebuilds them from a
 * query's constraints. The add and remove buttons change the number of rows. Every change ends in
 * updateLayout, which enables the remove button only while more than one row exists and repacks
 * the owner.
 */
package mpi.eudico.search.advanced;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The panel in which a query is built: one row per constraint, each with a
 * tier, a pattern and, after the first, its distance from the previous one.
 * For a restricted search it also shows the range around the previous hits.
 */
public class QueryPanel extends JPanel implements ActionListener {
	/**
	 * These are the distance units: words within one utterance, or utterances. The first, "w", is
	 * the default of every unit box.
	 */
	private static final String[] units = { "w", "s" };

	private final JFrame owner;
	private final SearchableType type;
	private final FieldType[] fieldTypes;
	private final Vector rows = new Vector();
	private final JPanel rowPanel = new JPanel(new GridLayout(0, 1));
	private final JPanel rangePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JTextField rangeLower = new JTextField("0", 3);
	private final JTextField rangeUpper = new JTextField("0", 3);
	private final JComboBox rangeUnit = new JComboBox(units);
	private final JButton addButton = new JButton("Add constraint");
	private final JButton removeButton = new JButton("Remove constraint");
	private boolean restricted = false;

	/** The input fields of one constraint. */
	private class Row extends JPanel {
		/**
		 * Built from the outer fieldTypes, so a Row can only be created after the constructor has
		 * set that field.
		 */
		final JComboBox field = new JComboBox(fieldTypes);
		final JTextField pattern = new JTextField(15);
		final JCheckBox regEx = new JCheckBox("Reg. exp.");
		final JCheckBox exact = new JCheckBox("Whole word", true);
		final JTextField lower = new JTextField("1", 3);
		final JTextField upper = new JTextField("1", 3);
		final JComboBox unit = new JComboBox(units);

		Row(int nr) {
			super(new FlowLayout(FlowLayout.LEFT));
			// The first constraint has no previous match, so its distance fields are created but
			// not shown, and getQuery sends 0 and 0 for it.
			if (nr > 0) {
				add(new JLabel("then at"));
				add(lower);
				add(new JLabel("to"));
				add(upper);
				add(unit);
			}
			add(field);
			add(pattern);
			add(regEx);
			add(exact);
		}
	}

	public QueryPanel(JFrame owner, SearchableDataSet dataSet) {
		super(new BorderLayout());
		this.owner = owner;
		// Only the first searchable type of the data set supplies the tiers and is passed to each
		// constraint.
		type = (SearchableType) dataSet.getSearchableDataTypes().firstElement();
		fieldTypes = type.getFieldTypes();
		rangePanel.add(new JLabel("Restricted to the range"));
		rangePanel.add(rangeLower);
		rangePanel.add(new JLabel("to"));
		rangePanel.add(rangeUpper);
		rangePanel.add(rangeUnit);
		rangePanel.add(new JLabel("around the current hits"));
		rangePanel.setVisible(false);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		add(rowPanel, BorderLayout.NORTH);
		add(buttonPanel, BorderLayout.CENTER);
		add(rangePanel, BorderLayout.SOUTH);
		reinitialize();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addButton) {
			addRow();
		} else if (rows.size() > 1) {
			rowPanel.remove((Row) rows.remove(rows.size() - 1));
		}
		updateLayout();
	}

	private Row addRow() {
		Row row = new Row(rows.size());
		rows.add(row);
		rowPanel.add(row);
		return row;
	}

	private void updateLayout() {
		removeButton.setEnabled(rows.size() > 1);
		revalidate();
		// While the owner window is not yet displayable, packing is skipped.
		if (owner.isDisplayable()) {
			owner.pack();
		}
	}

	/** @return the query specified by the rows */
	public Query getQuery() {
		Query query = new Query();
		for (int i = 0; i < rows.size(); i++) {
			Row row = (Row) rows.get(i);
			query.addConstraint(new Constraint(i, type, (FieldType) row.field.getSelectedItem(),
				row.pattern.getText().trim(), i == 0 ? "0" : row.lower.getText().trim(),
				i == 0 ? "0" : row.upper.getText().trim(), (String) row.unit.getSelectedItem(),
				null, row.regEx.isSelected(), row.exact.isSelected(), null));
		}
		// The range is built even when the search is not restricted, for example "0 0 w", and
		// Query checks it only when restricted.
		query.setRestricted(restricted, rangeLower.getText().trim() + " " +
			rangeUpper.getText().trim() + " " + rangeUnit.getSelectedItem());
		return query;
	}

	/** Shows the constraints of query in the rows. */
	public void setQuery(Query query) {
		rows.clear();
		rowPanel.removeAll();
		Vector constraints = query.getConstraints();
		for (int i = 0; i < constraints.size(); i++) {
			Constraint c = (Constraint) constraints.get(i);
			Row row = addRow();
			for (int f = 0; f < fieldTypes.length; f++) {
				// Tiers are matched by mnemonic. A constraint whose tier is not in fieldTypes
				// leaves the row's first tier selected.
				if (fieldTypes[f].getMnemonic().equals(c.fieldType.getMnemonic())) {
					row.field.setSelectedIndex(f);
				}
			}
			row.pattern.setText(c.pattern);
			row.regEx.setSelected(c.regEx);
			row.exact.setSelected(c.exactMatch);
			row.lower.setText(c.lowerBoundary);
			row.upper.setText(c.upperBoundary);
			row.unit.setSelectedItem(c.unit);
		}
		updateLayout();
	}

	public void setRestrictedSearch(boolean restricted) {
		this.restricted = restricted;
		rangePanel.setVisible(restricted);
		updateLayout();
	}

	/** Leaves one empty constraint. */
	public void reinitialize() {
		// An empty query clears every row, so the row added next is numbered 0 and has no distance
		// fields.
		setQuery(new Query());
		addRow();
		updateLayout();
	}
}
