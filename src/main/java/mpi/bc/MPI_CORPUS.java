/*
 * A corpus in which the XML directory is the corpus root and media file names resolve through
 * toAbsoluteName; it offers no tag, pri or syn files and gives an empty search-file name.
 */
package mpi.bc;

/**
 * A corpus with the plain layout: everything is found relative to the corpus root.
 */
public class MPI_CORPUS extends CORPUS {
	private String cdRoot;

	public MPI_CORPUS(String name) {
		super(name);
	}

	public void setCDRoot(String root) {
		cdRoot = root;
	}

	public String getCDroot() {
		return cdRoot;
	}

	public String getXMLDir() {
		return getCorpusRoot();
	}

	public String getMediaFileURL(String fileName) {
		return toAbsoluteName(fileName);
	}

	public String getSearchFileFromSession(String session) {
		// Returns an empty string, not null as the three lookups below do.
		return "";
	}

	public String getTagFileFromSession(String session) {
		return null;
	}

	public String getPriFileFromSession(String session) {
		return null;
	}

	public String getSynFileFromSession(String session) {
		return null;
	}
}
