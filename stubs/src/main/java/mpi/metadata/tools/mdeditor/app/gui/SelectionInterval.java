/*
 * Stand-in for the selection interval of the separate IMDI metadata editor program (its
 * type-ahead fields), which this program only calls into.
 */
package mpi.metadata.tools.mdeditor.app.gui;

/**
 * The part of a field's text from start (inclusive) to end (exclusive).
 */
public class SelectionInterval {
	public int start;
	public int end;

	public SelectionInterval(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
