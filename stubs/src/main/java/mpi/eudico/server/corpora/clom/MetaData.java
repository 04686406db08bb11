/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.clom;

import java.rmi.RemoteException;

import mpi.eudico.server.corpora.util.DataTreeNode;

/**
 * Metadata of a node of the server.
 */
public interface MetaData extends DataTreeNode {
	String getTag() throws RemoteException;

	String getDescription() throws RemoteException;

	String getInfo() throws RemoteException;
}
