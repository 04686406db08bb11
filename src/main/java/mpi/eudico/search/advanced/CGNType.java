package mpi.eudico.search.advanced;

/**
 * The annotation tiers of the Spoken Dutch Corpus search files.
 */
public class CGNType extends SearchableType {
	public static final FieldType ORT = new FieldType("ORT", "Orthography");
	public static final FieldType LEM = new FieldType("LEM", "Lemma");
	public static final FieldType POS = new FieldType("POS", "Part of speech");
	public static final FieldType NLID = new FieldType("NLID", "Lexicon id");

	private static final FieldType[] fieldTypes = { ORT, LEM, POS, NLID };

	public String getFrameTitle() {
		return "CGN Content Search";
	}

	public String getPerlScript() {
		return "cgn-search.pl";
	}

	public FieldType[] getFieldTypes() {
		return fieldTypes;
	}

	/**
	 * @param indexName a tier key, e.g. "ORT"
	 * @return the readable name of the tier, or the key itself if unknown
	 */
	public static String getTypeFor(String indexName) {
		for (int i = 0; i < fieldTypes.length; i++) {
			if (fieldTypes[i].getMnemonic().equals(indexName)) {
				return fieldTypes[i].toString();
			}
		}
		return indexName;
	}
}
