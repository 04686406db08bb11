/*
 * Stand-in for the type-ahead interface of the separate IMDI metadata editor program, which this
 * program only calls into.
 */
package mpi.metadata.tools.mdeditor.app.gui;

/**
 * A source of completions for a text field.
 */
public interface LookAheadContext {
	public Context getContext(String input, int pos);
	public SelectionInterval getItemSelectionAtPosition(String content, int pos);
}
