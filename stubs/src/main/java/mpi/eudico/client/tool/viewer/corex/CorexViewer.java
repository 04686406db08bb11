/*
 * Stand-in for the transcription viewer of the separate annotation program, which is not part of
 * this program: a window listing the utterances of a transcription.
 */
package mpi.eudico.client.tool.viewer.corex;

import javax.swing.JList;

import mpi.bc.DismissableListWindow;
import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.clomimpl.cgn.CGNTranscription;

public class CorexViewer {
	private final JList list;

	public CorexViewer(CGNTranscription transcription, Identity identity) {
		list = new JList(transcription.getUtterances());
		new DismissableListWindow(list, "Transcription " + transcription.getName(), 700, 400);
	}

	/** Selects the utterance with the given id. */
	public void showTag(String utteranceId) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (((String) list.getModel().getElementAt(i)).startsWith(utteranceId + " ")) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
			}
		}
	}
}
