package mpi.vocabs;

import javax.swing.table.TableModel;

/*
  Model decorator for table model for sorting.
 */

public abstract class TableSortDecorator extends TableModelDecorator {
	/**
	 * Subclasses reorder the wrapped model's rows by the given column index.
	 */
	public abstract void sort(int column);
	public TableSortDecorator(TableModel real) {
		super(real);
	}
}
