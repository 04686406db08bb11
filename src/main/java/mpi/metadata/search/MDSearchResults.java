/*
 * Keeps the hits in arrival order in a Vector sized for 100 at the start; the engine appends one
 * per result line and uses size() as the displayed hit count.
 */
package mpi.metadata.search;

import java.util.Vector;

class MDSearchResults {
	Vector results;

	MDSearchResults() {
		results = new Vector(100);
	}

	void add(String urlstr, String codes, String searchService, String corpusStructureService) {
		results.add(new MDSearchResult(urlstr, codes, searchService, corpusStructureService));
	}

	MDSearchResult get(int i)
	{
		// Index-based access in insertion order; an index outside 0..size()-1 makes Vector.get
		// throw.
		return (MDSearchResult) results.get(i);
	}


	int size()
	{
		return results.size();
	}
}
