package mpi.eudico.search.advanced;

/**
 * A searchable field (tier) of a searchable type, e.g. the orthography.
 */
public class FieldType {
	private final String mnemonic;
	private final String label;

	public FieldType(String mnemonic, String label) {
		this.mnemonic = mnemonic;
		this.label = label;
	}

	/** The tier key used in search files, index files and the query spec. */
	public String getMnemonic() {
		return mnemonic;
	}

	public String toString() {
		return label;
	}
}
