/*
 * Abstract TableModel wrapper that subclasses complete by implementing sort for a column index.
 */
package mpi.metadata.anonyms;

import javax.swing.table.TableModel;

import mpi.vocabs.TableModelDecorator;

public abstract class TableSortDecorator extends TableModelDecorator {
    public abstract void sort (int column);
	
 	public TableSortDecorator (TableModel tm) {
 		super(tm);
	}
}
