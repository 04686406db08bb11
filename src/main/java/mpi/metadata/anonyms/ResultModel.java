/*
 * Table model over a plain Object[][], read by JTable through AbstractTableModel. The column count
 * is taken from the first row. update swaps in the array returned by Anonyms.getValues and fires a
 * full data-change event so that views reread every cell.
 */
package mpi.metadata.anonyms;

import javax.swing.table.AbstractTableModel;

class ResultModel extends AbstractTableModel {

    String[] columnNames;		
    Object[][] values;		

    public ResultModel() {
    }

    public ResultModel(Object[][] values, String[] columnNames) {
        this.values = values;
        this.columnNames = columnNames;
    }

    /**
     * A null or empty array throws inside the try, and the method then reports 0 columns.
     */
    public int getColumnCount() {
        try {
            return values[0].length;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getRowCount() {
        try {
            return values.length;
        } catch (Exception e) {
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
        this.values = Anonyms.getValues(values);
        fireTableDataChanged();
        return this.values;
    }
}
