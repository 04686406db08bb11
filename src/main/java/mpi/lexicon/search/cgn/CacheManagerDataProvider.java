package mpi.lexicon.search.cgn;

/**
 * Fetches records for a CacheManager.
 */
public interface CacheManagerDataProvider {

	/** @return the records of the keys, in the same order */
	public Object[] getRecords(int[] keys);
}
