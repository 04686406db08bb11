/*
 * Builds a corpus node tied to a search service and a corpus structure service. When a previous
 * corpus node is given, it registers this node's full path in that corpus's structure, so the path
 * maps to the new structure service. Action creation is left to the superclass.
 */
package mpi.bc;

import java.awt.Color;

class SrchCorpusBCnode extends CorpusBCnode {

    SrchCorpusBCnode(String searchService, String corpusStructureService,
		  FileNode context, CorSesBCnode lastCorpus) {
	
	super(context, lastCorpus, searchService, corpusStructureService);
	
	System.out.println("SrchCorpusBCnode: constr: CS: "+getCorpusStructureService()+", SS: "+getSearchService()+", last: "+lastCorpus);

	if(lastCorpus != null) {
	    // get CorpusStructure specified by lastCorpus and add the mapping 
	    String lastCorpusCS = lastCorpus.getCorpusStructureService();
	    // A missing or empty structure service on the previous corpus means there is nothing to
	    // look up, so no mapping is added.
	    if(lastCorpusCS !=null && !lastCorpusCS.equals("")) {
              CorpusStructure lcs = CorpusStructure.get(lastCorpusCS);
	      // A mapping is added only if the path is not already in the structure and this node has
	      // a non-empty structure service of its own; an existing entry is left as it is.
	      if(lcs.isCorpusInStructure(getFullPath())==false && corpusStructureService!=null && !corpusStructureService.equals("")) {
		  lcs.addCorpusStructure(getFullPath(), corpusStructureService);
		  System.out.println("SrchCorpusBCnode: added "+getFullPath()+" -> "+corpusStructureService+" to "+lcs);
	      }
	    }
	}

	System.out.println("SrchCorpusBCnode: constr leaving: CS: "+getCorpusStructureService()+", SS: "+getSearchService());
    }

    /**
     * Only logs the call; no structure is changed here.
     */
    void updateCorpusStructure () {
	System.out.println ("SrchCorpusBCnode: updateCorpusStructure()");
    }

    public void createActions() {
	if(Browser.debug) System.out.println("SrchCorpusBCnode:createActions; Entering "+ this);

	super.createActions();
    }

    static SelectableIcon _corpus_icon = new SelectableIcon("corpus.xbm", Color.black);
    
    protected void setDefaultNodeIcon(){
      setNodeIcon(_corpus_icon);
    }
}
