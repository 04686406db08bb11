package mpi.eudico.search.advanced;

/**
 * A type of searchable data: the fields it can be searched on and the
 * script that searches it.
 */
public abstract class SearchableType {

	public abstract String getFrameTitle();

	/** The name of the perl script in the script directory. */
	public abstract String getPerlScript();

	public abstract FieldType[] getFieldTypes();
}
