package mpi.eudico.search.advanced;

/**
 * One hit of a content search: an utterance of a search file and the
 * numbers of the words that matched the constraints.
 */
public class Result {
	/** URL of the search file, "file:/.../fn000250.sea" */
	public String fileName;
	/** id of the utterance, "fn000250.17" */
	public String utteranceNr;
	public String speaker;
	/** word numbers (from 1), one per constraint */
	public int[] hitWordNrs;
	/** the text of the utterance, the hit words in brackets */
	public String text;

	public Result(String fileName, String utteranceNr, String speaker, int[] hitWordNrs, String text) {
		this.fileName = fileName;
		this.utteranceNr = utteranceNr;
		this.speaker = speaker;
		this.hitWordNrs = hitWordNrs;
		this.text = text;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUtteranceID() {
		return utteranceNr;
	}

	public int[] getHitWordNrs() {
		return hitWordNrs;
	}

	/** @return the word number of the first constraint */
	public int getHitWordNr() {
		return hitWordNrs[0];
	}

	public String toString() {
		return utteranceNr + " " + speaker + ": " + text;
	}
}
