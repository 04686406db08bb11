/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.clomimpl.abstr;

import mpi.eudico.server.corpora.authorization.Identity;

/**
 * An identity made of a user name and a password; no server here reads them.
 */
public class IdentityImpl implements Identity {
	public IdentityImpl(String user, String password) {
	}
}
