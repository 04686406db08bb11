/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.clom;

import java.rmi.RemoteException;
import java.util.Vector;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.util.TreeViewable;

/**
 * The root object a server binds in its RMI registry.
 */
public interface CorpusDatabase extends TreeViewable {
	/** @return the top corpora (Corpus) */
	Vector getCorpora(Identity identity) throws RemoteException;
}
