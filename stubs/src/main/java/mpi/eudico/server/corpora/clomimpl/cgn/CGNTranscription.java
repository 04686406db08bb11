/*
 * Stand-in for the transcription model of the separate annotation program, which is not part of
 * this program: it reads the utterances of a .pri transcription file, one a line
 * ("<utterance id> <speaker> <text>"), from the file or from its .gz form.
 */
package mpi.eudico.server.corpora.clomimpl.cgn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import mpi.eudico.server.corpora.authorization.Identity;

public class CGNTranscription {
	private String name;
	private final Vector utterances = new Vector();

	public CGNTranscription() {
	}

	public CGNTranscription(String name, String priFile, Identity identity) throws IOException {
		initialize(name, priFile);
	}

	/**
	 * @param priFile path or file: URL of the .pri file
	 */
	public void initialize(String name, String priFile) throws IOException {
		this.name = name;
		if (priFile.startsWith("file:")) {
			priFile = priFile.substring(5);
		}
		InputStream in;
		if (new File(priFile).exists()) {
			in = new FileInputStream(priFile);
		} else {
			in = new GZIPInputStream(new FileInputStream(priFile + ".gz"));
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		String line;
		while ((line = br.readLine()) != null) {
			if (line.trim().length() > 0) {
				utterances.add(line);
			}
		}
		br.close();
	}

	public String getName() {
		return name;
	}

	/** @return the utterance lines of the transcription */
	public Vector getUtterances() {
		return utterances;
	}
}
