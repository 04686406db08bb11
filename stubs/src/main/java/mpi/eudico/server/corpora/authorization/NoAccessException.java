/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.authorization;

/**
 * Thrown by the server when an identity may not see a corpus.
 */
public class NoAccessException extends Exception {
	public NoAccessException(String message) {
		super(message);
	}
}
