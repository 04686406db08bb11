/*
 * Stand-in for a transcription type of the separate media annotation program, which is not part
 * of this program.
 */
package mpi.eudico.server.corpora.clomimpl.dobes;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.clom.Transcription;

public class DobesTranscription implements Transcription {
	/**
	 * @throws UnsupportedOperationException always
	 */
	public DobesTranscription(String name, String url, Identity identity) {
		throw new UnsupportedOperationException("The media annotation program is a separate program, not part of this one");
	}
}
