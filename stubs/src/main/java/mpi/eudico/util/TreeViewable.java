/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote object the browser can show as a tree node.
 */
public interface TreeViewable extends Remote {
	String getNodeName() throws RemoteException;

	boolean isTreeViewableLeaf() throws RemoteException;
}
