/*
 * Stand-in for a type of the annotation tools of the separate annotation program, which is not
 * part of this one.
 */
package mpi.eudico.tool;

/**
 * An annotation tool working on server nodes.
 */
public interface Tool {
	boolean hasConfigurator();

	void execute();

	boolean hasResults();

	void showResults();
}
