/*
 * Stand-in for the vocabulary loader task of the separate IMDI metadata editor program, which this
 * program only calls into; it loads the vocabulary with IMDIVocab.get.
 */
package mpi.metadata.tools.mdeditor.util;

import mpi.vocabs.IMDIVocab;

public class CVLoaderTask extends Task {
	private String link;

	public CVLoaderTask(String link) {
		this.link = link;
	}

	public void run() {
		value = IMDIVocab.get(link);
		fireTaskEvent();
	}
}
