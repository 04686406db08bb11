package mpi.vocabs;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Shows the rows of the decorated model in the order of one column, compared as text. Sorting
 * again on the same column keeps the order.
 */
public class TableBubbleSortDecorator extends TableSortDecorator {
	/**
	 * indexes[view row] is the row of the decorated model.
	 */
	private int[] indexes;

	public TableBubbleSortDecorator(TableModel real) {
		super(real);
		allocate();
	}

	public Object getValueAt(int row, int column) {
		return realModel.getValueAt(indexes[row], column);
	}

	/**
	 * The decorated rows changed (e.g. added or removed), so the order is reset.
	 */
	public void tableChanged(TableModelEvent e) {
		allocate();
		super.tableChanged(e);
	}

	public void sort(int column) {
		int rowCount = getRowCount();
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < rowCount - i - 1; j++) {
				if (compare(indexes[j], indexes[j + 1], column) > 0) {
					int tmp = indexes[j];
					indexes[j] = indexes[j + 1];
					indexes[j + 1] = tmp;
				}
			}
		}
		fireTableDataChanged();
	}

	private int compare(int i, int j, int column) {
		String a = String.valueOf(realModel.getValueAt(i, column));
		String b = String.valueOf(realModel.getValueAt(j, column));
		return a.compareTo(b);
	}

	private void allocate() {
		indexes = new int[realModel.getRowCount()];
		for (int i = 0; i < indexes.length; i++) indexes[i] = i;
	}
}
