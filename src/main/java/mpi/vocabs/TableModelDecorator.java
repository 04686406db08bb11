package mpi.vocabs;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of the model it decorates (which is not edited in place), and
 * passes the changes of that model on to its own listeners.
 */
public abstract class TableModelDecorator extends AbstractTableModel implements TableModelListener {
	protected TableModel realModel;

	public TableModelDecorator(TableModel real) {
		realModel = real;
		realModel.addTableModelListener(this);
	}

	public int getRowCount() {return realModel.getRowCount();}

	public int getColumnCount() {return realModel.getColumnCount();}

	public String getColumnName(int column) {return realModel.getColumnName(column);}

	public Object getValueAt(int row, int column) {return realModel.getValueAt(row, column);}

	public void tableChanged(TableModelEvent e) {
		fireTableDataChanged();
	}
}
