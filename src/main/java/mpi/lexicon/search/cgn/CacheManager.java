package mpi.lexicon.search.cgn;

/**
 * Gives the records of a list of keys, fetching and keeping them as needed.
 */
public interface CacheManager {

	/** Sets the keys of the records; the cached records are dropped. */
	public void setRecordKeys(int[] keys);

	/** @return the record of the key at position index */
	public Object getObject(int index);

	/** Drops the cached records. */
	public void clear();
}
