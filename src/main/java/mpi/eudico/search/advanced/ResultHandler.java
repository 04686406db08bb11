package mpi.eudico.search.advanced;

/**
 * The window that owns a search: the engine reports to it, and the result panel hands it the
 * action the user chose for a hit.
 */
public interface ResultHandler {
	public SearchResultPanel getResultPanel();

	public void searchReady();

	public void handleResult(int resultIndex, String function);
}
