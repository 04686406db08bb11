/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.clom;

import java.rmi.RemoteException;
import java.util.Vector;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.util.DataTreeNode;

/**
 * A session of a corpus.
 */
public interface Session extends DataTreeNode {
	/** @return the language resources (LanguageResource) */
	Vector getLanguageResources(Identity identity) throws RemoteException;
}
