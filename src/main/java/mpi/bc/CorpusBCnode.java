/*
 * Corpus-level node that registers itself as the last corpus seen and keeps its corpus registered
 * in a corpus structure. updateCorpusStructure either links the corpus's own structure service
 * into the chosen structure or adds the corpus with its child corpora. createActions extends the
 * inherited actions with creating or deleting local service files and a metadata search. The
 * search script file and the two corpus icons are class-wide statics shared by all instances.
 */
package mpi.bc;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JOptionPane;

import mpi.metadata.search.MDSearchConfig;
import mpi.metadata.search.MDSearchTool;

class CorpusBCnode extends CorSesBCnode {

	CorpusBCnode(FileNode context, CorSesBCnode lastCorpus) {
		super(context, lastCorpus);
		// Set after the superclass constructor returns, so this node itself is the last corpus
		// from here on.
		_lastCorpus = this;
	}

	protected CorpusBCnode(FileNode context, CorSesBCnode lastCorpus, String searchService, String corpusStructureService) {
		super(context, lastCorpus, searchService, corpusStructureService);
		_lastCorpus = this;
	}

	/**
	 * Chooses the parent's structure when the parent has a non-empty service; otherwise it uses
	 * the default structure and adopts it as this node's service if it has none. Then adds this corpus if it is
	 * not yet in that structure.
	 */
	void updateCorpusStructure() {
		System.out.println("CorpusBCnode:updateCorpusStructure(): ");
		CorpusStructure cs;
		if (parent != null && parent.getCorpusStructureService() != null &&
		        !parent.getCorpusStructureService().equals(""))
			cs = CorpusStructure.get(parent.getCorpusStructureService());
		else {
			cs = Browser.defCorpusStructure;
			// A node without a service adopts the default structure's string form as its service,
			// which makes the comparison below equal and leads to the plain corpus registration.
			if (corpusStructureService == null || corpusStructureService.equals("")) setCorpusStructureService(cs.toString());
		}
		// first make sure that the corpus is added
		if (!cs.isCorpusInStructure(getFullPath())) {
			// A service of its own that differs from the chosen structure is linked as a
			// sub-structure. This happens only when the parent uses the global structure URL, so
			// only top-level corpora get linked and deeper ones are skipped.
			if (corpusStructureService != null && !corpusStructureService.equals("") && !corpusStructureService.equals(cs.toString())) {
				if (parent != null && parent.getCorpusStructureService() != null &&
				        parent.getCorpusStructureService().equals(Browser.corpusStructureURL)
				   ) { // making sure that only top level is registered
					cs.addCorpusStructure(getFullPath(), corpusStructureService);
					System.out.println("CorpusBCnode:updateCorpusStructure(): added CS "+
					                       corpusStructureService+" to "+cs);
				}
			} else {
				// The corpus is added with the paths of its direct child corpora, so a corpus with
				// children A and B is stored as its path with [A, B].
				Vector corpora = new Vector(10);
				HierarchicalNode[] ca = getCorporaNodes(null);
				for (int i = 0; i < ca.length; i++) {
					corpora.add(ca[i].getFullPath());
				}
				cs.addCorpus(getFullPath(), corpora);
				System.out.println("CorpusBCnode:updateCorpusStructure(): added C "+
				                       getFullPath()+": "+corpora+" to "+cs);
			}
		}
	}

	public void createActions() {
		if (Browser.debug) System.out.println("CorpusBCnode:createActions; Entering "+this);

		super.createActions();

		if (!Browser.corexMode)
		{
			// only for local corpora
			if (CCSSFile != null && Browser.manipulateServices && !getFullPath().startsWith("http:")) {
				final CorSesBCnode thisNode = this;
				actions.add(new NodeAction("Create Service Files", "showInfo", null,
				                           new Action() {
					                           public String execute(Object co) {
						                           URL url = null;
						                           // Any answer other than yes, including cancel,
						                           // returns an empty result without running anything.
						                           int answer = JOptionPane.showConfirmDialog(null,
						                                                "Calculating the Service Files\n can take a long time. Continue?");
						                           if (answer == JOptionPane.YES_OPTION) {
							                           try {
								                           url = new URL(getFullPath());
							                           } catch (Exception e) {
							                           }
							                           ;
							                           // The last path segment keeps its leading slash, so
							                           // "file:/d/corp.imdi" yields "/corp.imdi", and
							                           // outputs go to searchDir plus "/corp.imdi.hry" and
							                           // ".dbf".
							                           final String fn = url.getFile().substring(url.getFile().lastIndexOf('/'));
							                           String dbfile = url.toString();
							                           // Cutting five characters removes "file:" and keeps
							                           // the path that follows.
							                           if (dbfile.startsWith("file"))
								                           dbfile = dbfile.substring(5);

							                           final String cmd;
							                           // The command differs by OS. The WINDOWS branch
							                           // quotes each path. The empty quoted strings hold
							                           // empty positional arguments in place.
							                           if (BCApp.OS.startsWith("UNIX")) {
								                           // Arguments are: script, corpus path, empty,
								                           // structure output, search output, empty, empty; the
								                           // order must match the script's positional
								                           // parameters.
								                           cmd = "perl "+CorpusBCnode.CCSSFile.toString()+" "+dbfile+" "+"\"\" "+
								                               BCApp.searchDir+fn+".hry"+" "+
								                               BCApp.searchDir+fn+".dbf"+" "+ "\"\"" +" "+"\"\"";
							                           } else if (BCApp.OS.startsWith("WINDOWS")) {
								                           cmd = "perl "+
								                               "\""+CorpusBCnode.CCSSFile.toString()+"\""+" "+
								                               "\""+dbfile+"\""+" "+"\"\" "+
								                               "\""+BCApp.searchDir+fn+".hry"+"\""+" "+
								                               "\""+BCApp.searchDir+fn+".dbf"+"\""+" "+"\"\"" + " "+"\"\"";
							                           } else if (BCApp.OS.startsWith("MACOSX")) {
								                           cmd = "perl "+CorpusBCnode.CCSSFile.toString()+" "+dbfile+" "+"\"\" "+
								                               BCApp.searchDir+fn+".hry"+" "+
								                               BCApp.searchDir+fn+".dbf"+" "+ "\"\"" + " "+"\"\"";
							                           } else { // try windows version
								                           cmd = "perl "+CorpusBCnode.CCSSFile.toString()+" "+dbfile+" "+"\"\" "+
								                               "\""+BCApp.searchDir+fn+".hry"+"\""+" "+
								                               "\""+BCApp.searchDir+fn+".dbf"+"\""+" "+"\"\"" + " "+"\"\"";
							                           }
							                           // The callback points both services at the generated
							                           // files, switches to the services icon and rebuilds
							                           // the actions so the menu matches the new state,
							                           // then repaints the browser.
							                           new ProcessTextWindow(cmd, 400, 600,
							                                                 new Action() {
								                                                 public String execute(Object co) {
									                                                 setCorpusStructureService(BCApp.searchDir+fn+".hry");
									                                                 setSearchService(BCApp.searchDir+fn+".dbf");
									                                                 setNodeIcon(CorpusBCnode._corpus_with_services);
									                                                 thisNode.resetActions();
									                                                 thisNode.createActions();
									                                                 BrowseTool.getCurrentBrowseTool().repaint();
									                                                 return "";
								                                                 };
							                                                 },
							                                                 null// no Action when exiting
							                                                );

						                           }
						                           return "";
					                           }
				                           }
				                          )
				          );
			} else if (CCSSFile == null) {
				// Reported each time createActions runs while the script is missing.
				String message = "Script CreateCorpusStructures.pl unavailable";
				System.err.println(message);
				JOptionPane.showMessageDialog(null, message);
			}
			// Offered only when a local search service file exists for this node and service
			// manipulation is enabled.
			if (CorpusStructure.getLocalSearchService(this) != null && Browser.manipulateServices) {
				final CorSesBCnode thisNode = this;
				actions.add(new NodeAction("Delete Local Service Files", "showInfo", null,
				                           new Action() {
					                           public String execute(Object co) {
						                           // Each file is deleted in its own try block, so a
						                           // failure on the search file does not prevent
						                           // deleting the structure file. The services revert
						                           // to the parent's values, or to null without a
						                           // parent.
						                           final File ssFile = CorpusStructure.getLocalSearchService(thisNode);
						                           try {
							                           ssFile.delete();
							                           if (getParent() != null)
								                           setSearchService(getParent().getSearchService());
							                           else
								                           setSearchService(null);
						                           } catch (Exception e) {
							                           JOptionPane.showMessageDialog(null,
							                                                         "Error deleting\n"+ssFile.toString()+"\n"+
							                                                         e.getMessage());
						                           }
						                           final File csFile = CorpusStructure.getLocalCorpusStructureService(
						                                                   thisNode);
						                           try {
							                           csFile.delete();
							                           if (getParent() != null)
								                           setCorpusStructureService(getParent().getCorpusStructureService());
							                           else
								                           setCorpusStructureService(null);
							                           // The icon reset and action rebuild happen only when
							                           // the structure file step completes.
							                           thisNode.setNodeIcon(_corpus_icon);
							                           thisNode.resetActions();
							                           thisNode.createActions();
							                           BrowseTool.getCurrentBrowseTool().repaint();
						                           } catch (Exception e) {
							                           JOptionPane.showMessageDialog(null,
							                                                         "Error deleting\n"+csFile.toString()+"\n"+
							                                                         e.getMessage());
						                           }
						                           return "";
					                           }
				                           }
				                          )
				          );
			}
		}

		if (!Browser.corexMode) {
			actions.add(new NodeAction("MetaData Search", "showInfo", null,
			                           new Action() {
				                           public String execute(Object ctxt) {
					                           // The action's context is cast to BrowseTool and the
					                           // tool opens on this node's current search service.
					                           if (getSearchService() != null) {
						                           new MDSearchTool((BrowseTool) ctxt,
						                               MDSearchConfig.get(), getSearchService());
						                           return "";
					                           } else
						                           return "No Search Service available";
				                           }
			                           })
			           );
		}
	}

	/* STATE ------------------------------------------------------------------------------------ */
	static File CCSSFile = BCApp.checkScript("CreateCorpusStructures.pl", "",
	                                         "/mpi/metadata/search/CreateCorpusStructures.pl");

	/* NodeIcon management
	*/
	static SelectableIcon _corpus_icon = new SelectableIcon("corpus.xbm", Color.blue);
	/**
	 * Black marks corpora that have service files; blue is the default corpus icon.
	 */
	static SelectableIcon _corpus_with_services = new SelectableIcon("corpus.xbm", Color.black);
	/**
	 * Restores the plain corpus icon, replacing the services variant.
	 */
	protected void setDefaultNodeIcon() {
		setNodeIcon(_corpus_icon);
	}
}
