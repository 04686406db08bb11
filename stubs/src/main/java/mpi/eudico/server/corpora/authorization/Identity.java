/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.authorization;

/**
 * The identity of a user of the server; the browser only passes it on.
 */
public interface Identity extends java.io.Serializable {
}
