/*
 * Stand-in for a viewer of the separate media annotation program, which is not part of this
 * program; the browser offers its actions when this class is found, and they end here.
 */
package mpi.eudico.client.tool.viewer;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.clom.Transcription;

public class DisplayState {
	/**
	 * @throws UnsupportedOperationException always
	 */
	public DisplayState(Transcription transcription, Identity identity) {
		throw new UnsupportedOperationException("The media annotation program is a separate program, not part of this one");
	}

	public void execute() {
	}
}
