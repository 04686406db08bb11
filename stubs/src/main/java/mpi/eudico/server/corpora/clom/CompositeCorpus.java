/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.clom;

import java.rmi.RemoteException;
import java.util.Vector;

import mpi.eudico.server.corpora.authorization.Identity;

/**
 * A corpus made of sub-corpora.
 */
public interface CompositeCorpus extends Corpus {
	/** @return the sub-corpora (Corpus) */
	Vector getCorpora(Identity identity) throws RemoteException;
}
