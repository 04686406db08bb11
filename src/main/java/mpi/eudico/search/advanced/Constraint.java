package mpi.eudico.search.advanced;

/**
 * One element of a query: a pattern to find on a tier, at a distance from
 * the match of the previous constraint.
 */
public class Constraint {
	final int nr;
	final FieldType fieldType;
	final String pattern;
	final String lowerBoundary;
	final String upperBoundary;
	final String unit;
	final boolean regEx;
	final boolean exactMatch;

	/**
	 * @param nr the position in the query, 0 for the first
	 * @param type the searchable type the field belongs to
	 * @param fieldType the tier to search
	 * @param pattern the text, or regular expression, to find
	 * @param lowerBoundary lowest distance from the previous constraint's match
	 * @param upperBoundary highest distance from the previous constraint's match
	 * @param unit "w" for words within one utterance, "s" for utterances
	 * @param speaker not used by this search
	 * @param regEx true when pattern is a regular expression
	 * @param exactMatch true when pattern must match a whole word
	 * @param reserved not used by this search
	 */
	public Constraint(int nr, SearchableType type, FieldType fieldType, String pattern,
		String lowerBoundary, String upperBoundary, String unit, String speaker,
		boolean regEx, boolean exactMatch, Object reserved) {
		this.nr = nr;
		this.fieldType = fieldType;
		this.pattern = pattern;
		this.lowerBoundary = lowerBoundary;
		this.upperBoundary = upperBoundary;
		this.unit = unit;
		this.regEx = regEx;
		this.exactMatch = exactMatch;
	}

	/** One line of the query spec, the fields separated by tabs. */
	public String toString() {
		return nr + "\t" + fieldType.getMnemonic() + "\t" + lowerBoundary + "\t" + upperBoundary +
			"\t" + unit + "\t" + (regEx ? 1 : 0) + "\t" + (exactMatch ? 1 : 0) + "\t" + pattern;
	}
}
