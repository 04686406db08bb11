package mpi.bc;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import mpi.eudico.server.corpora.authorization.Identity;

//
// plain xml file
//
class XmlFileNode extends FileNode {

	// the BCnodes created from this file in the constructor
    private HierarchicalNode[] bclr;

    XmlFileNode(String s) {
    	this(s, null);
    }
    
    XmlFileNode(String s, CorSesBCnode parent) {
	super(s);
	
	if(Browser.debug) System.out.println("XmlFileNode:constr; Entering" + s);

	_expand = true;

	// isAccessible is called only for its effect before the nodes are built; its result is
	// discarded.
	isAccessible(null);

	// We use BCLR to construct a hierarchy from XML files
	bclr = BCNodeFromXMLFactorySAX.createBCnodes(this, parent);
	
	// A null result marks the file with the illegal-BCLR icon; hasChildren and getCorporaNodes
	// then report no children.
	if(bclr == null)
		setNodeIcon(BCnode._Illegal_BCLR_icon);
	
	if(Browser.debug) System.out.println("XmlFileNode:constr; Leaving");
    }

    public String getCorpusStructureService() {
    	if (bclr == null || bclr.length == 0) {
    		System.out.println("bclr == null");
    		return null;
    	}
    	// Only the first created node is consulted for the structure service.
    	if(bclr[0] instanceof CorSesBCnode) {
    		return ((CorSesBCnode)bclr[0]).getCorpusStructureService();
    	} else {
    		System.out.println("Unexpected child of XmlFileNode: "+bclr[0]+" - "+bclr[0].getClass().getName());
    	}
    	return null;
    }

    public void createActions() {
	
	if(Browser.debug) System.out.println("XmlFileNode:createActions; ; file " + getURLString());
     
	super.createActions();

	// Printing via lp is offered only on UNIX and in debug mode.
	if(BCApp.OS.startsWith("UNIX") && Browser.debugMode) {
	    String[] args = new String[1];
	    	args[0] = "lp "+ getURL().getFile();
	    
	    actions.add(new NodeAction("Print", "exec", args));
	}
	
	if(Browser.debug) System.out.println("XmlFileNode:createActions; leaving");
    }
    
    public int getPrune() {	
	// Pruned automatically only when XML pruning is on.
	if(!Browser.pruneXML) return NO_PRUNE;
	return AUTO_PRUNE;
    }
    
    static SelectableIcon _XMLFile_icon = new SelectableIcon("xml-file.xbm", Color.blue);
	protected void setDefaultNodeIcon(){
	  setNodeIcon(_XMLFile_icon);
	}
	
	public String getDescription(Identity identity) {
		return "CorpusFile description";
	}
	
	public boolean hasChildren(Identity identity) {
		return (bclr != null && bclr.length != 0);
	}
	
	public HierarchicalNode[] getCorporaNodes(Identity identity) {
		// An empty array is returned as null, so callers see a single no-children value.
		if (bclr != null && bclr.length != 0) {
	          return bclr;
	    }
		
		return null;		
	}
    
    /**
     * Returns the URL corresponding to the normalized version of the specified 
     * <tt>spec</tt> string within the context of this node.
     * @param spec the uri to be normalized
     * @return URL for normalized version of "spec" within the context of this node
     */
    public URL getURLinContext(String spec) {
    	String nspec = null;
    	try {
    		// The spec is normalized by the current corpus, backslashes become slashes, double
    		// slashes are collapsed, and the result is resolved against this node's URL; a
    		// malformed URL yields null.
    		nspec =CorpusStructure.getCurrent().getCorpus().normalize(spec);
    		// use / as separator
    		nspec = nspec.replace('\\', '/');
    		// Take care of double //
    		nspec = CORPUS.remDoubleSlash(nspec);
    		OurURL url = new OurURL(getURL(), nspec);
    		return url.toURL();
    	} catch (MalformedURLException me) {
    		System.out.println("XmlFileNode:getURLinContext: MalformedURLException for: "+spec+" -> "+nspec);
    	}
    	return null;
    }
    
}
