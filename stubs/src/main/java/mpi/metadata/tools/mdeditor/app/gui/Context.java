/*
 * Stand-in for the type-ahead context of the separate IMDI metadata editor program, which this
 * program only calls into.
 */
package mpi.metadata.tools.mdeditor.app.gui;

import java.util.Vector;

/**
 * What a LookAheadContext proposes for a field's input: the completion, the item at the caret,
 * the candidates and the part to select.
 */
public class Context {
	public String input;
	public String context;
	public String contextAtPos;
	public Vector set;
	public SelectionInterval selection;

	public Context(String input, String context, Vector set, SelectionInterval selection) {
		this(input, context, context, set, selection);
	}

	public Context(String input, String context, String contextAtPos, Vector set, SelectionInterval selection) {
		this.input = input;
		this.context = context;
		this.contextAtPos = contextAtPos;
		this.set = set;
		this.selection = selection;
	}
}
