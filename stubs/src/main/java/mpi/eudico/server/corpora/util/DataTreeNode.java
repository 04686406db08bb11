/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.util;

import java.rmi.RemoteException;

import mpi.eudico.util.TreeViewable;

/**
 * A node of the server's corpus tree that knows its parent.
 */
public interface DataTreeNode extends TreeViewable {
	DataTreeNode getParent() throws RemoteException;
}
