/*
 * Stand-in for the syntax tree viewer of another institute's syntax search program, which is not
 * part of this program: it says so.
 */
package ims.tiger.gui.tigergraphviewer;

import java.net.URL;

import ims.tiger.gui.tigersearch.StartTIGERSearch;
import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.clomimpl.cgn.CGNTranscription;

public class SyntaxViewer {

	public SyntaxViewer(URL corpus) {
		StartTIGERSearch.start(String.valueOf(corpus), null);
	}

	public SyntaxViewer(URL corpus, CGNTranscription transcription, Identity identity) {
		this(corpus);
	}
}
