/*
 * Adapts the table model to lexicon type 1, whose entries have several parts. setRowIDs works out,
 * once, from the first cached entry, which search-field columns hold per-part values.
 * setCurrentRow fills the row through the superclass, then overwrites the nlid column and each
 * per-part column with the parts' values, one indented line per part.
 */
package mpi.lexicon.search.cgn;

import mpi.lexicon.search.LexiconComplexEntry;

public class LexiconTableModelComplex
    extends LexiconTableModel {

    private static final String NEW_LINE = "\n"; // NOI18N
    private static final String INDENT = "   "; // NOI18N

    /**
     * Stays -1 until a non-empty key set arrives; later calls reuse the range without recomputing
     * it.
     */
    private volatile int firstPartIndex = -1;
    private volatile int lastPartIndex = -1;

    /**
     * Creates a new LexiconTableModelComplex object
     */
    public LexiconTableModelComplex() {
        super(1);
    }

    /**
     * Sets the table to contain the lexicon entries with the specified keys
     *
     * @param rowIDs the keys of the search results to show in the table
     */
    public void setRowIDs(int[] rowIDs) {
        cacheManager.setRecordKeys(rowIDs);
        rowCount = (rowIDs == null) ? 0 : rowIDs.length;
        currentRow[currentRow.length - 1] = "-10"; // NOI18N
        if (rowIDs != null && rowIDs.length != 0) {
            if (firstPartIndex < 0) {

                int nrParts = ((LexiconComplexEntry)cacheManager.getObject(0)).getPartFieldNames().size();
                // Part fields are the last nrParts search fields; e.g. 7 search fields and 2 parts
                // give columns 5 and 6 (last index 7 is exclusive).
                firstPartIndex = CGNLexicon.getSearchFields(lexiconType).length - nrParts;
                lastPartIndex = firstPartIndex + nrParts;

            }
        }
        fireTableDataChanged();
    }

    @Override
    protected void setCurrentRow(final int entryNr) {
        super.setCurrentRow(entryNr);

        boolean emptyString;
        LexiconComplexEntry entry = (LexiconComplexEntry)cacheManager.getObject(entryNr);
        for (int col = 0; col < columnNames.length; col++) {
            if ("nlid".equals(columnNames[col])) {
                currentRow[col] = entry.getAttributeValue("lem", "lid");
            }
        }

        StringBuffer sb;

        // If setRowIDs has not yet set the range, both indices are -1 and this loop does nothing.
        for (int columnIndex = firstPartIndex;
                columnIndex < lastPartIndex;
                columnIndex++) {
            sb = new StringBuffer();
            emptyString = true;

            for (int part = 0; part < entry.getNumberOfParts(); part++) {
                sb.append(NEW_LINE).append(INDENT);
                if (entry.getPartFieldValue(columnNames[columnIndex], part) != null) {
                    sb.append(entry.getPartFieldValue(columnNames[columnIndex], part));
                    emptyString = false;
                }
            }
            // A part without a value still adds its line, keeping lines aligned with part numbers;
            // if no part has a value the cell is null.
            currentRow[columnIndex] = emptyString ? null : sb.toString();
        }
    }
}
