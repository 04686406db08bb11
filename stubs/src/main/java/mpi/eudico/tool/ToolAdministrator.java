/*
 * Stand-in for a type of the annotation tools of the separate annotation program, which is not
 * part of this one.
 */
package mpi.eudico.tool;

import java.rmi.RemoteException;
import java.util.Vector;

import mpi.eudico.util.TreeViewable;

/**
 * A server node that offers annotation tools.
 */
public interface ToolAdministrator extends TreeViewable {
	/** @return the tools (ToolID) */
	Vector getAvailableTools() throws RemoteException;
}
