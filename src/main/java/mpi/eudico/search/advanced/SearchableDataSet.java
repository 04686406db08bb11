package mpi.eudico.search.advanced;

import java.util.Vector;

import mpi.bc.CorpusList;
import mpi.bc.CorpusStructure;

/**
 * The data a search runs on: its searchable types and the search files
 * selected in the browser, or all files of the current corpus structure.
 */
public class SearchableDataSet {
	private final Vector searchableDataTypes = new Vector();
	private SubsetXMLSpecifier subsetXMLSpecifier;

	public SearchableDataSet(SearchableType type) {
		searchableDataTypes.add(type);
	}

	public void setSubsetXMLSpecifier(SubsetXMLSpecifier specifier) {
		subsetXMLSpecifier = specifier;
	}

	public Vector getSearchableDataTypes() {
		return searchableDataTypes;
	}

	/**
	 * @return the selected search files; all files of the current corpus
	 *         structure when nothing is selected; never null
	 */
	public Vector getSelectedSearchFiles() {
		Vector files = null;
		if (subsetXMLSpecifier != null) {
			files = subsetXMLSpecifier.getSelectedSearchFiles();
		}
		if (files == null && CorpusStructure.getCurrent() != null) {
			files = CorpusStructure.getCurrent().getSearchFilesFromCorpora(new CorpusList(new Vector()));
		}
		return (files == null) ? new Vector() : files;
	}
}
