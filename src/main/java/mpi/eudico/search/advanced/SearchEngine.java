package mpi.eudico.search.advanced;

/**
 * A search engine that executes queries and keeps their results.
 */
public interface SearchEngine {

	public void execute(Query query);

	public void stopExecution();

	public int getNumberOfResults();

	public Result getResult(int hitNr);

	/** The query in the form sent to the engine's back end. */
	public String getNativeQuerySpec();

	public boolean hasPreviousResult();

	public void returnToPreviousResult();
}
