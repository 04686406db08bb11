/*
 * Serves a two-dimensional array of cells and an array of header names to a Swing table; update
 * rebuilds the cells through IMDIVocabOverview.initValues and then tells every listener that the
 * whole table changed.
 */
package mpi.vocabs;

import javax.swing.table.AbstractTableModel;

/**
 * A model that contains search results.
 */
public class ResultModel 
	extends AbstractTableModel
{
    Object[][] values;
	String[] columnNames;

	public ResultModel() {
	}

	public ResultModel(Object[][] values, String[] columnNames) {
		this.values = values;
		this.columnNames = columnNames;
	}
	
	public int getColumnCount() {
		try { 
			return values[0].length;
		} catch (Exception e) { 
			// no values yet: fall back to the default column count
			return 6;
		}
	}

	public int getRowCount() {
		try {
			return values.length;
		} catch (Exception e) {
			// A null values array, as the no-argument constructor leaves it, reports zero rows.
			return 0;
		}
	}

	public Object getValueAt(int row, int column) {
		return values[row][column];
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		values[rowIndex][columnIndex] = aValue;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public Object[][] update(Object[][] values) {
		this.values = IMDIVocabOverview.initValues(values);
	    fireTableDataChanged();
		return this.values;
	}
}
