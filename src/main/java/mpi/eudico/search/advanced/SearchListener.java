package mpi.eudico.search.advanced;

/**
 * Receives the results of a search, from a running search or from a result file.
 */
public interface SearchListener {

	/** Clears the current results; they become the previous results. */
	public void resetResults();

	public void addResult(Result result);

	public void searchReady();
}
