package mpi.bc;

import javax.swing.ImageIcon;

/**
 * The icon a node shows in the tree.
 */
public interface BCIconFunctions {
	public ImageIcon getNodeIcon(boolean sel);
}
