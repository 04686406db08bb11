/*
 * Holds one search hit: its resolved session URL, its space-separated codes, and the search and
 * corpus structure services that produced it.
 */
package mpi.metadata.search;

class MDSearchResult {
	String urlstr;
	String codes;
	String searchService;
	String corpusStructureService;

	MDSearchResult(String urlstr,
				   String codes,
				   String searchService,
				   String corpusStructureService) {
		this.urlstr = urlstr;
		this.codes = codes;
		this.searchService = searchService;
		this.corpusStructureService = corpusStructureService;
	}
}
