package mpi.lexicon.search.cgn;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.SizeLimitExceededException;
import javax.swing.table.AbstractTableModel;

import mpi.lexicon.search.LexiconEntry;

/**
 * Simple table model for the table in which the search results are
 * displayed
 *
 */
public class LexiconTableModel extends AbstractTableModel {
    /** the lexicon */
    protected CGNLexicon lexicon;

    /** the type of lexicon */
    protected final int lexiconType;

    /** names of the table columns */
    protected String[] columnNames;

    /** number of table columns */
    protected int columnCount;

    /** number of table rows */
    protected int rowCount;

    /** cache manager for the table data */
    protected CacheManager cacheManager;

    /** the data of the last row that was asked for */
    protected String[] currentRow;

    /**
     * Creates a new LexiconTableModel object
     * 
     * @param lexiconType the type of lexicon (simple or complex)
     */
    public LexiconTableModel(final int lexiconType) {
        // Rows are positions in the key array given to setRowIDs(). Cell values are built for one
        // row at a time and kept in currentRow.
        super();
        this.lexiconType = lexiconType;

        lexicon = CGNLexicon.getInstance();

        try {
            // Entries of this model's lexicon type are loaded on demand. A size-limit failure is
            // printed and returns null in place of records.
            cacheManager = new SerializingCacheManager(new CacheManagerDataProvider() {
                        public Object[] getRecords(int[] keys) {
                            try {
                                return lexicon.getLexiconEntry(lexiconType,
                                    keys);
                            } catch (SizeLimitExceededException slee) {
                                slee.printStackTrace(System.err);

                                return null;
                            }
                        }
                    }, CGNLexicon.getTmpDir());
        } catch (IOException ioe) {
            ioe.printStackTrace(System.err);
            // Cache creation failure becomes an unchecked Error thrown from the constructor.
            throw new ExceptionInInitializerError("Cannot instantiate " +
                getClass() + " - " + ioe); //NOI18N
        }

        String[] sFields = CGNLexicon.getSearchFields(lexiconType);
        String[] idFields = CGNLexicon.getContentSearchFields(lexiconType);

        // Search fields come first, then content search fields. With 3 and 2 fields, columns 0 to
        // 2 are search fields and 3 to 4 content fields.
        columnCount = sFields.length + idFields.length;
        columnNames = new String[columnCount];

        for (int i = 0; i < sFields.length; i++) {
            columnNames[i] = sFields[i];
        }

        for (int i = 0; i < idFields.length; i++) {
            columnNames[i + sFields.length] = idFields[i];
        }

        // last entry contains the key of the entry pointed to
        currentRow = new String[columnNames.length + 1];
        // The extra slot holds the cached row index as a decimal string. "-1" matches no row, so
        // the first getValueAt() always loads.
        currentRow[columnNames.length] = "-1"; // NOI18N
    }

    /**
     * Returns the number of columns of this table
     *
     * @return the number of fields in the lexicon
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Returns the number of rows in this table
     *
     * @return the number of rows
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * Returns the value at the specified location form the table's cache.
     *
     * @param rowIndex the index of the row containing the data
     * @param columnIndex the index of the column containing the data
     *
     * @return the contents of the cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // check if the data in the cache belongs to the requested row
        if (rowIndex != Integer.parseInt(
                    currentRow[currentRow.length - 1])) {
            // Any cell of a different row reloads the whole row, so reading across rows costs one
            // cache lookup per row change.
            setCurrentRow(rowIndex);
        }

        return currentRow[columnIndex];
    }

    /**
     * Returns the name of the column with the specified index.
     *
     * @param columnIndex the index of the column
     *
     * @return column name
     */
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Returns the Class type for the specified column
     *
     * @param columnIndex the index of the column
     *
     * @return Class.String
     */
    public Class getColumnClass(int columnIndex) {
        // Every column holds Strings.
        return String.class;
    }

    /**
     * Returns the LexiconEntry object at the specified row
     *
     * @param rowIndex the index of the row
     *
     * @return the LexiconEntry object in the cache
     */
    public LexiconEntry getEntry(int rowIndex) {
        // rowIndex is a position in the array last passed to setRowIDs().
        return (LexiconEntry) cacheManager.getObject(rowIndex);
    }

    /**
     * Sets the table to contain the lexicon entries with the specified keys
     *
     * @param rowIDs the keys of the search results to show in the table
     */
    public void setRowIDs(int[] rowIDs) {
        cacheManager.setRecordKeys(rowIDs);
        // A null key array is treated as an empty table.
        rowCount = (rowIDs == null) ? 0 : rowIDs.length;
        // "-10" can never equal a row index, so a row cached before the new keys is reloaded even
        // at the same index.
        currentRow[currentRow.length - 1] = "-10"; // NOI18N
        fireTableDataChanged();
    }

    /**
     * Retrieves the specified lexicon entry and stores its values in
     * <code>currentRow</code>.
     * 
     * @param entryNr number of the requested lexicon entry
     */
    protected void setCurrentRow(int entryNr) {
        LexiconEntry entry = (LexiconEntry) cacheManager.getObject(entryNr);

        int maxFieldIndex = CGNLexicon.getSearchFields(lexiconType).length;

        // columns that always have a value
        for (int columnIndex = 0; columnIndex < maxFieldIndex; columnIndex++) {
            // Search-field columns are filled straight from the entry by column name.
            currentRow[columnIndex] = entry.getFieldValue(columnNames[columnIndex]);
        }

        for (int columnIndex = maxFieldIndex;
                columnIndex < (currentRow.length - 1); columnIndex++) {
            // Content columns are reset first so values from the previously cached row cannot
            // survive into this one.
            currentRow[columnIndex] = null;
        }

        Map entryAttributes = entry.getAttributes();

        // With no attributes the content columns stay null, but the row still counts as cached.
        if ((entryAttributes == null) || entryAttributes.isEmpty()) {
            currentRow[currentRow.length - 1] = "" + entryNr; // NOI18N

            return;
        }

        // if fields match the attributes the value is stored
        Iterator it = entry.getAttributes().keySet().iterator();
        String key = null;

        while (it.hasNext()) {
            key = (String) it.next();

            List value = (List) entryAttributes.get(key);

            for (int columnIndex = maxFieldIndex;
                    columnIndex < (currentRow.length - 1);
                    columnIndex++) {
                if (value.contains(columnNames[columnIndex])) {
                    currentRow[columnIndex] = entry.getAttributeValue(key,
                            columnNames[columnIndex]);
                }
            } // for fields
        } // while attr.
        // Written last, so the row only counts as cached once every cell is set.
        currentRow[currentRow.length - 1] = "" + entryNr; // NOI18N//
    }

    /**
     * Clears the cache when this object is garbage collected.
     *
     * @throws Throwable when finalization fails
     */
    protected void finalize() throws Throwable {
        cacheManager.clear();
        super.finalize();
    }
}
