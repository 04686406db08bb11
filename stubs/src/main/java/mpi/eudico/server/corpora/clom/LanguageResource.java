/*
 * Stand-in for a type of the separate annotation corpus server (reached over Java RMI through
 * eudico: URLs), which is not part of this program. mpi.eudico.server.corpora.clomimpl.folder
 * holds a small working replacement of that server.
 */
package mpi.eudico.server.corpora.clom;

import java.io.InputStream;
import java.rmi.RemoteException;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.util.DataTreeNode;

/**
 * A resource (media file, transcription...) of a session.
 */
public interface LanguageResource extends DataTreeNode {
	String getFullPath() throws RemoteException;

	String getContentType(Identity identity) throws RemoteException;

	/** The stream must be serializable, since it is sent to the client. */
	InputStream getContentStream(Identity identity) throws RemoteException;
}
