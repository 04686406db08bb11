/*
 * Resolves where a corpus or session node finds its search service and its corpus structure
 * service, and offers node actions that depend on them. Each constructor prefers the service files
 * found locally for the node. Failing that, the first constructor inherits from the parent corpus
 * node or, with no parent, falls back to application-wide defaults. createActions registers menu
 * actions whose callbacks read these services only when run, so later setter calls change what
 * they do. getSessions asks the node's own corpus structure for sessions, or else the top node's
 * structure, and returns null when neither can answer.
 */
package mpi.bc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import mpi.metadata.search.MDSearchTool;
import mpi.metadata.tools.mdeditor.app.imdi.IMDIEditor;

/** Abstract class for BCnodes that can participate in Corpus/Session approach to operations on the corpus as a whole,
 * such as searches. */
abstract class CorSesBCnode extends BCnode implements RemovableNode {

	CorSesBCnode(FileNode context, CorSesBCnode lastCorpus) {
		super(context, lastCorpus);
		// The cast means lastCorpus must be null or a CorpusBCnode, otherwise construction fails
		// with a ClassCastException.
		parent = (CorpusBCnode) lastCorpus;
		if (parent != null) {
			// A local search service file overrides the inherited one, and its presence switches
			// the icon to the variant for corpora with services.
			File lss = CorpusStructure.getLocalSearchService(this);
			if (lss == null) {
				searchService = parent.getSearchService();
			} else {
				searchService = lss.toString();
				setNodeIcon(CorpusBCnode._corpus_with_services);
			}
			File lcss = CorpusStructure.getLocalCorpusStructureService(this);
			if (lcss == null) {
				corpusStructureService = parent.getCorpusStructureService();
			} else {
				corpusStructureService = lcss.toString();
			}
		} else {
			File lss = CorpusStructure.getLocalSearchService(this);
			if (lss == null) {
				// With no parent and no local file, the search tool's default file is used only if
				// the tool class is available. Otherwise the service is null, which the metadata
				// search action reports as having no search service.
				if (BCApp.toolAvailable("mpi.metadata.search.MDSearchTool"))
					searchService = MDSearchTool.mdDefSearchFile;
				else
					searchService = null;
			} else {
				searchService = lss.toString();
				setNodeIcon(CorpusBCnode._corpus_with_services);
			}
			File lcss = CorpusStructure.getLocalCorpusStructureService(this);
			if (lcss == null) {
				// With no parent and no local structure file, the global corpus structure URL is
				// used.
				corpusStructureService = Browser.corpusStructureURL;
			} else {
				corpusStructureService = lcss.toString();
			}
		}
		System.out.println("CorSesBCnode:constr()1: "+context+", "+lastCorpus+
		                       ", "+_topNode+", "+searchService+", "+corpusStructureService);
	}
	// a protected constructor for use in subclasses
	protected CorSesBCnode(FileNode context, CorSesBCnode lastCorpus, String searchService, String corpusStructureService) {
		// This constructor never assigns parent, so getParent returns null for nodes built this
		// way, and no icon change is made for local service files.
		super(context, lastCorpus);
		System.out.println("CorSesBCnode:constr()2: "+context+", "+lastCorpus+
		                       ", "+_topNode+", "+searchService+", "+corpusStructureService);
		// local service files override the given services
		File lcss = CorpusStructure.getLocalCorpusStructureService(this);
		// The parameters, not the fields, are overwritten, so the copies into the fields below
		// pick up a local file when one exists. For example, a local structure file replaces
		// whatever structure service string was passed in.
		if (lcss != null)
			corpusStructureService = lcss.toString();
		File lss = CorpusStructure.getLocalSearchService(this);
		if (lss != null)
			searchService = lss.toString();
		this.corpusStructureService = corpusStructureService;
		this.searchService = searchService;
	}

	/**
	 * Subclasses register this node in a corpus structure; the corpus node implementation uses the
	 * parent's or the default structure.
	 */
	abstract void updateCorpusStructure();


	public void createActions() {
		if (Browser.debug) System.out.println("CorpusBCnode:createActions; Entering "+this);

		super.createActions();

		if (BCApp.toolAvailable("mpi.metadata.tools.mdeditor.app.imdi.IMDIEditor")) {
			// The editor action is offered only for accessible nodes, and in corex mode only when
			// debug mode is also on.
			if (isAccessible(null) && (Browser.debugMode || !Browser.corexMode)) {
				actions.add(new NodeAction("IMDI-BCEditor", "showInfo", null,
				                           new Action() {
					                           public String execute(Object obj) {
						                           // BCnode's own getFullPath is called explicitly, and
						                           // a leading "file:" is cut so that
						                           // "file:/data/c.imdi" becomes "/data/c.imdi" before
						                           // it reaches the editor.
						                           String path = CorSesBCnode.super.getFullPath();
						                           try {
							                           if (path.startsWith("file:")) path = path.substring(5);
							                           System.out.println("Starting IMDIEditor for: "+path);
							                           IMDIEditor.getIMDIEditor(path, true);
							                           return "";
						                           } catch (MalformedURLException e) {
							                           return "Illegal URL ref. "+path;
						                           } catch (Exception e) {
							                           e.printStackTrace();
							                           return "Error starting editor for "+path+"\n"+e;
						                           }
					                           }
				                           }
				                          ));
			}
		} else {
			System.out.println("CorSesBCnode:createActions(): no editor available");
		}


		// Basket actions need a structure service, except for the special search result corpus,
		// which qualifies even without one.
		if (getCorpusStructureService() != null || CorpusStructure.isSpecialSearchResultCorpus(getFullPath())) {
			actions.add(new NodeAction("Add to basket", "addSelNode", null, null));

			actions.add(new NodeAction("Remove from basket", "removeSelNode", null, null));
		}

		if (isRemovable()) {
			actions.add(new NodeAction("Remove", "showInfo", null,
			                           new Action() {
				                           public String execute(Object co) {
					                           CorSesBCnode.this.remove();
					                           return "REMOVING NODE";
				                           }
			                           })
			           );
		}

		// The services are copied when the actions are built, so a later service change is not
		// reflected in this bookmark until the actions are rebuilt.
		String[] args = new String[4]; // url, tag, searchservice, corpusstructureservice
		args[0] = _context.getURL().toString();
		args[1] = getTag();
		args[2] = getSearchService();
		args[3] = getCorpusStructureService();
		actions.add(new NodeAction("Add to Bookmarks", "addToBookmarks", args));

		actions.add(new NodeAction("List Sessions", "showInfo", null,
		                           new Action() {
			                           public String execute(Object co) {
				                           // Each element is cast to String, and each name ends
				                           // with a newline, so sessions "a" and "b" give
				                           // "a\nb\n". A null result means getSessions could not
				                           // resolve a structure.
				                           Vector sessions = getSessions();
				                           if (sessions != null) {
					                           StringBuffer sb = new StringBuffer();
					                           for (int i = 0; i < sessions.size(); i++) {
						                           sb.append((String) sessions.get(i) + '\n');
					                           }
					                           return new String(sb);
				                           } else
					                           return "Error getting corpus structure from: "+
					                           getCorpusStructureService();
			                           }
		                           }
		                          ));

		actions.add(new NodeAction("Session Count", "showInfo", null,
		                           new Action() {
			                           public String execute(Object co) {
				                           Vector sessions = getSessions();
				                           if (sessions != null) {
					                           return getTag()+" contains "+
					                               String.valueOf(sessions.size())+
					                               " sessions";
				                           } else
					                           return "Error getting corpus structure from: "+
					                               getCorpusStructureService();
			                           }
		                           }
		                          ));

		if (Browser.debugMode) {
			actions.add(new NodeAction("Print CorpusStructure", "showInfo", null,
			                           new Action() {
				                           public String execute(Object ctxt) {
					                           CorpusStructure cs =
					                               CorpusStructure.get(getCorpusStructureService());
					                           return cs.print();
				                           }
			                           })
			           );
		}

		if (!Browser.corexMode) {
			actions.add(new NodeAction("Show Services", "showInfo", null,
			                           new Action() {
				                           public String execute(Object ctxt) {
					                           // Null services are shown as empty and a "file:"
					                           // prefix is removed. Values starting with "http" are
					                           // not checked on disk. Any other value is treated as
					                           // a local path and followed by its modification
					                           // date, or by " does not exist".
					                           String ss = getSearchService();
					                           String cs = getCorpusStructureService();
					                           if (ss == null) ss = "";
					                           if (cs == null) cs = "";
					                           if (ss.startsWith("file:"))
						                           ss = ss.substring(5);
					                           if (cs.startsWith("file:"))
						                           cs = cs.substring(5);
					                           String str = "SearchService: "+ss;
					                           if (!ss.startsWith("http")) {
						                           File ssFile = new File(ss);
						                           if (ssFile.exists()) {
							                           Date d = new Date(ssFile.lastModified());
							                           str = str + "\n" + d.toString();
						                           } else
							                           str = str + " does not exist";
					                           }
					                           str = str + "\nCorpusStructureService: "+cs;
					                           if (!cs.startsWith("http")) {
						                           File csFile = new File(cs);
						                           if (csFile.exists()) {
							                           Date d = new Date(csFile.lastModified());
							                           str = str + "\n" + d.toString();
						                           } else
							                           str = str + " does not exist";
					                           }
					                           return str;
				                           }
			                           })
			           );
		}
	}

	/* STATE ------------------------------------------------------------------------------------ */
	protected CorSesBCnode parent = null;
	/**
	 * Location of the metadata search database as a path or URL string; null when none could be
	 * resolved.
	 */
	protected String searchService = null;

	public String getSearchService() {
		return searchService;
	}

	public void setSearchService(String searchService) {
		this.searchService = searchService;
	}

	/**
	 * Location of the corpus structure used to find sessions; null or empty makes getSessions fall
	 * back to the top node's structure.
	 */
	protected String corpusStructureService = null;

	public String getCorpusStructureService() {
		return corpusStructureService;
	}

	public void setCorpusStructureService(String corpusStructureService) {
		System.out.println("CorSesBCnode:setCorpusStructureService "+getFullPath()+" "+corpusStructureService);
		this.corpusStructureService = corpusStructureService;
	}

	private boolean _removable = false;
	private boolean _wasRemoved = false;

	public void setRemovable(boolean r) {
		_removable = r;
	}

	public boolean isRemovable() {
		return _removable;
	}

	/**
	 * Only nodes whose context is a file URL are removed: the file is deleted and the node's
	 * content fields are cleared. For any other protocol only an error is printed. Any exception,
	 * including a malformed URL, is caught and printed, and the fields stay unchanged.
	 */
	public void remove() { // impl of RemovableNode
		try {
			URL url = new URL(_context.getFullPath());
			if (url.getProtocol().equals("file")) {
				File file = new File(url.getPath());
				file.delete();

                                    // The result of delete is not checked, so the node is cleared
                                    // even if the file remains on disk.
                                    _status = false;
				    _context = null;
				    _corpora = null;
				    _metadata = null;
				    _lrs = null;
				    _lrset = null;
			} else {
				System.err.println("BCnode: wrong protocol for remove resource "+url.toString());
			}
		} catch (Exception e) {
			System.err.println("BCnode: error removing "+getFullPath());
		}
	}

	/* BEHAVIOR ---------------------------------------------------------------------------- */
	public Vector getSessions() { // session names
		// getSessionsFromCorpora takes a collection, so this single path is wrapped in a
		// one-element Vector.
		Vector corpora = new Vector(); // actually, single corpus
		corpora.add(getFullPath());
		// The top node's structure is fetched here but used only when this node has no usable
		// structure service of its own.
		CorpusStructure tncs = CorpusStructure.get(getTopNode().getCorpusStructureService());
		if ((getCorpusStructureService() != null && !getCorpusStructureService().equals(""))||
			    CorpusStructure.isSpecialSearchResultCorpus(getFullPath())) {
			System.out.println("CorSesBCnode: getCorpusStructureService(): "+getCorpusStructureService());
			System.out.println("CorSesBCnode: isSpecialSearchResultCorpus: "+CorpusStructure.isSpecialSearchResultCorpus(getFullPath()));
			CorpusStructure cs = CorpusStructure.get(getCorpusStructureService());
			if (cs != null) {
				// The path is added to the structure before querying, so a corpus unknown to the
				// structure can still yield sessions.
				cs.addToCorpusStructure(getFullPath());
				return cs.getSessionsFromCorpora(corpora);
			} else
				return null;
		} else
			// tcs used to get sessions of this corpus
			if (tncs != null)
				{
				System.out.println("CorSesBCnode: getTopNode(): "+getTopNode()+
				                       ", tnode cs ="+tncs);
				// The top node's structure answers only for corpora it already holds. Unlike the
				// branch above, this one does not add the path, and it returns null instead.
				if (tncs.isCorpusInStructure(getFullPath())) {
					System.out.println("CorSesBCnode: getCorpusStructureService()==null, use topnode cs "+tncs);
					return tncs.getSessionsFromCorpora(corpora);
				} else {
					System.out.println("CorSesBCnode: getCorpusStructureService()==null, node "+getFullPath()+
					                       " not in top node CS "+tncs);
					return null;
				}
			} else {
				System.out.println("CorSesBCnode: getCorpusStructureService()==null, topnode cs == null");
				return null;
			}
	}

	/**
	 * Null for the top corpus and for nodes made through the protected constructor.
	 */
	public CorSesBCnode getParent() {
		return parent;
	}

}
