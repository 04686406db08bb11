/*
 * Models a session node that stands for a session metadata file and builds the right-click menu
 * actions from the language resources in its inherited _lrset. The node registers its own path in
 * a corpus structure and can turn its URL into a local file path. createActions first calls the
 * superclass version, then adds actions that depend on which mime types and access rights the
 * resources have: LR listing, local tools, Authenticate, ELAN, Media Synchronized Viewers, Show As
 * HTML, Tiger and COREX. Authenticate re-initialises every resource and rebuilds this node's
 * actions.
 */
package mpi.bc;

import ims.tiger.gui.tigergraphviewer.SyntaxViewer;

import java.awt.Color;
import java.net.URL;
import java.util.Vector;

import mpi.bc.eudico.EudicoNodeProxy;
import mpi.eudico.client.tool.viewer.DisplayState;
import mpi.eudico.client.tool.viewer.MediaAlignmentTool;
import mpi.eudico.client.tool.viewer.corex.CorexViewer;
import mpi.eudico.server.corpora.clomimpl.abstr.IdentityImpl;
import mpi.eudico.server.corpora.clomimpl.cgn.CGNTranscription;
import mpi.eudico.server.corpora.clomimpl.dobes.DobesTranscription;

/**
 * Handles nodes for references to session metadata imdi files.
 *
 *
 */
class SessionBCnode extends CorSesBCnode {

    /**
     * Creates new SessionBCnode
     */
    SessionBCnode(FileNode context, CorSesBCnode lastCorpus) {
        super(context, lastCorpus);
        // Overwrites the _lastCorpus the superclass stored from the lastCorpus argument, so this
        // session node counts as its own last corpus.
        _lastCorpus = this; 
        // Possibly differentiate between different types of Session
        setDefaultNodeIcon();
        // Starts with no recording date, so getInfo leaves the date line out until setDate is
        // called.
        _date = null;
    }

    void updateCorpusStructure() {
    	CorpusStructure cs;
    	// Uses the parent's corpus structure service when it names one (not null and not empty);
    	// otherwise the browser's default structure is used.
    	if (parent!=null && parent.getCorpusStructureService()!=null && !parent.getCorpusStructureService().equals("")){
    		cs = CorpusStructure.get(parent.getCorpusStructureService());
    	}else{
    		cs = Browser.defCorpusStructure;
    	}
        // The membership check keeps repeated calls from adding the same session path twice.
        if (!cs.isSessionInStructure(getFullPath())) {
            cs.addSession(getFullPath(), "");
            System.out.println(
                "CorSesBCnode:updateCorpusStructure(): added S " + getFullPath() + " to " + cs);
        }
    }
    /**
     * Returns the full path; for file URLs it is turned into a local file path.
     * @throws Exception
     * @return the path
     */
    private String getFilePath() throws Exception {
        String path = getFullPath();
        URL url = new URL(path);
        // Only file URLs are rewritten; http and any other protocol return the full path
        // unchanged, and a path that is not a URL makes new URL throw.
        if (url.getProtocol().equals("http")){
            // http paths are returned as they are
        }
        else if (url.getProtocol().equals("file")) {
            if (BCApp.OS.startsWith("WINDOWS") && url.getHost()!=null && !url.getHost().equals("")){
                path = "//"+url.getHost()+url.getPath();
            }else{
                path = url.getPath();
                if (path.startsWith("/") && path.length() > 2 && path.charAt(2) == ':'){
                    path = path.substring(1);
                }
            }
        }
        return path;
    }
        
    private EudicoNodeProxy eudicoResource = null;
    private String _date;

	public void setDate(String d){
    	_date = d;
    }
    
    @Override
	public String getInfo(){
    	// Joins the inherited info and the date with a newline when both exist, e.g. "Corpus
    	// X\nRecording date: 2001-05-03"; with neither it returns an empty string, never null.
    	if(super.getInfo() != null && _date != null){
    		return super.getInfo() + '\n' + "Recording date: "+ _date;
    	}else if (_date != null) {
    		return "Recording date: "+ _date;
    	}else if (super.getInfo() != null) {
    		return super.getInfo();
    	}
    	return "";
    }
    
    
    private boolean some_resources_protected(){
	// True as soon as one resource both exists and is protected; createActions uses this to decide
	// whether to offer Authenticate.
	for(int i=0;i<_lrset.size();i++){
	    LanguageResourceNode lr = (LanguageResourceNode)_lrset.get(i);
	    if(lr.exists()&&lr.isProtected())return true;
	}
	return false;
    }
    private void reinitialiseLRs(){
	for(int i=0;i<_lrset.size();i++){
	    LanguageResourceNode lr = (LanguageResourceNode)_lrset.get(i);
	    // Each resource is initialised again before its actions are reset and rebuilt, so the new
	    // actions reflect the state after initialisation.
	    lr.initialise(false);
	    lr.resetActions();
	    lr.createActions();
	}
    }


    /**
     * create the NodeActions available to menu via right mouse click.
     */
    public void createActions() {
        if (Browser.debug) System.out.println("SessionBCnode:createActions; Entering");
        // A transcript whose mime type starts with text/ort or text/x-pri marks the session as
        // CGN, which enables the Tiger and COREX actions even when corexMode is off.
        boolean CGN_SESSION = false;
        if (getTranscriptFileNode("text/ort") != null ||
            getTranscriptFileNode("text/x-pri") != null) {
            CGN_SESSION = true;
        }
        // Adds the actions that belong to a CorSesBCnode
        super.createActions();
        if(_lrset.size()!=0){
            String[] args = new String[1];
            // Builds one line per resource into a single string, "path: mimetype" followed by a
            // newline, which the Show LR's action passes to showInfo.
            args[0] = "";

            for(int i=0;i<_lrset.size();i++){
                args[0]+=((LanguageResourceNode)_lrset.get(i)).getFullPath()+
                    ": "+((LanguageResourceNode)_lrset.get(i)).getMimeType().toString() + '\n';
            }
            actions.add(new NodeAction("Show LR's",
                                       "showInfo", args));

        }
        // collect the mime types and paths of the accessible resources for the local tools
        Vector mtypes = new Vector(2);
        Vector resources = new Vector(2);
        
        // mtypes and resources are filled in parallel, so index i in both refers to the same
        // accessible resource; inaccessible resources are left out of the local tools.
        for (int i = 0; i < _lrset.size(); i++) {
            LanguageResourceNode lr = (LanguageResourceNode) _lrset.get(i);
        	if (lr.isAccessible(null)) {
        		mtypes.add(lr.getMimeType().toString());
        		resources.add(lr.getFullPath());
        	}
        }
        addLocalTools(mtypes, resources);
        
        if(some_resources_protected()){
        	// Inside the anonymous Action "this" is the Action itself, so the node is captured
        	// here for the callback.
        	final SessionBCnode thisNode = this;
                   
	    actions.add( new NodeAction("Authenticate", "showInfo", null,
        	new Action(){
		    public String execute(Object co){
		    	// Re-initialises the resources before the node rebuilds its own actions, so the
		    	// access checks in createActions see the post-authentication state; the repaint
		    	// then shows the new menu.
		    	reinitialiseLRs();
		    	thisNode.resetActions();
		    	thisNode.createActions();
		    	
		    	BrowseTool.getCurrentBrowseTool().repaint();
			return "";
		    }
		})
                                       );

	}

        TranscriptFileNode tfn = getTranscriptFileNode("text/eaf");
        // An EAF transcript is preferred; a plain XML transcript is only used when no EAF one
        // exists.
        if(tfn == null) tfn = getTranscriptFileNode("text/xml"); // fall back to plain XML transcripts
        final TranscriptFileNode tfn2 = tfn; // finalized copy for inner class
        // ELAN and the synchronized viewers are offered only when the tool class is available, a
        // transcript was found and is accessible, and its URL is not an http URL.
        if (BCApp.toolAvailable("mpi.eudico.client.tool.viewer.MediaAlignmentTool") && tfn2 != null && tfn2.isAccessible(null)&& !tfn2.getURLString().startsWith("http:")) {
            actions.add(new NodeAction("ELAN",
                                       "showInfo", null,
                                       new Action() {
                                               public String execute(Object co) {
            try {
               
                String dtfname = tfn2.getURLString();
                // The tag is the file name without its extension, e.g. .../sess1.eaf gives sess1;
                // a name with no dot after the last slash makes substring throw, and the catch
                // below reports it.
                String tag = dtfname.substring(dtfname.lastIndexOf('/')+1, dtfname.lastIndexOf('.'));
                System.out.println("Trying ELAN on: "+
                                   dtfname);
            	DobesTranscription dt = new DobesTranscription(tag,dtfname, null);
            	System.out.println("1");
                // These static flags are set before the tool is constructed so that this instance
                // starts read-only.
                MediaAlignmentTool.readOnly = true;
                MediaAlignmentTool.startedByMAT = true;
    			new MediaAlignmentTool(dt,null);
    			System.out.println("2");
            } catch (Exception e) {
                System.err.println("Error starting ELAN "+ e); 
            }
            return "";
        }
    }
            )
             );

            actions.add(new NodeAction("Media Synchronized Viewers","showInfo", null,
            new Action() {public String execute(Object co) {
                try {
        	String dtfname = tfn2.getURLString();
        	String tag = dtfname.substring(dtfname.lastIndexOf('/')+1, dtfname.lastIndexOf('.'));
        	System.out.println("Trying Media Synchronized Viewers on: "+ dtfname);
        	DobesTranscription dt = new DobesTranscription(tag,dtfname, null);
    		DisplayState msv = new DisplayState(dt, null);
    		msv.execute();
                } catch (Exception e) {
                    System.err.println( "Error starting Media Synchronized Viewers "+ e);
                }
                return "";
            }
            }
            )
            );
        }


        actions.add(new NodeAction("Show As HTML",
            "showHTML", null, new Action(){String url;
            public String execute(Object co) {
                        try {
                            url = getFullPath();
                            System.out.println("Starting HTMLDisplay for: "+ url);
                        } catch (Exception e) { e.printStackTrace();
                        }
                        return(url);}
        }
        )
         );


        if (Browser.corexMode || CGN_SESSION) {
            TranscriptFileNode tigerfilenode =
                getTranscriptFileNode("text/tig");
            if (tigerfilenode == null) {
                // A text/tig transcript is preferred, with text/x-tig as the fallback; the action
                // is added only if the file is accessible.
                tigerfilenode = getTranscriptFileNode("text/x-tig");
            }
            if (tigerfilenode != null &&
                tigerfilenode.isAccessible(null)) {
            	final TranscriptFileNode filenode = tigerfilenode;           	
                actions.add(new NodeAction("Tiger",
                                           "showInfo", null,
                                           new Action(){
                                           public String execute(Object co) {
                                           try {
                                           // Selects the last corpus's structure service as
                                           // current before the transcription is built.
                                           CorpusStructure.setCurrent(getLastCorpus().getCorpusStructureService());
                                           TranscriptFileNode pri = getTranscriptFileNode("text/ort");
                                           if (pri == null) {
                                           pri = getTranscriptFileNode("text/x-pri");
                                           }
                                           if (pri != null && !"".equals(pri.getFullPath())) {
                                           String prifile = pri.getFullPath();
                                           // Cuts the path at the last ".gz", e.g. a/s1.ort.gz
                                           // becomes a/s1.ort; idx > 0 leaves a path that starts
                                           // with ".gz" unchanged.
                                           int idx = prifile.lastIndexOf(".gz");
                                           if (idx > 0) {
                                           prifile = prifile.substring(0, idx);
                                           }
                                           CGNTranscription cgnt =
                                           new CGNTranscription(getTag(), prifile, null);

                                           OurURL corpusURI = filenode.getURL();
                                           // The syntax viewer gets the Tiger file's URL together
                                           // with the CGN transcription read from the ort/pri
                                           // file.
                                           new SyntaxViewer(corpusURI.toURL(), cgnt, new IdentityImpl("nop", "nop"));
                                           }
                                           else {    
                                           System.err.println("Error finding pri file for this session\n" + pri);
                                           }
                                           } catch (Exception e) {
                                           System.err.println("Error starting syntax viewer\n" +e); e.printStackTrace();
                                           }
			                   return("");}}));
                     }
        }

        // COREX uses the same gate as Tiger but needs no Tiger file, only an ort/pri transcript at
        // run time.
        if (Browser.corexMode || CGN_SESSION) {
            actions.add(new NodeAction("COREX viewer",
                                           "showInfo", null, new Action(){
                                           public String execute(Object co) {
                                           try {
                                           CorpusStructure.setCurrent(getLastCorpus().getCorpusStructureService());
                                           TranscriptFileNode pri = getTranscriptFileNode("text/ort");
                                           if (pri == null) {
                                           pri = getTranscriptFileNode("text/x-pri");
                                           }
                                           if (pri != null && !"".equals(pri.getFullPath())) {
                                           String prifile = pri.getFullPath();
                                           int idx = prifile.lastIndexOf(".gz");
                                           if (idx > 0) {
                                           prifile = prifile.substring(0, idx);
                                           }
                                           CGNTranscription cgnt =
                                           new CGNTranscription(getTag(), prifile, null);
                                           new CorexViewer(cgnt, new IdentityImpl("nop", "nop"));
                                           }
                                           else {
                                           System.err.println(
                                                   "Error finding pri file for this session\n" + pri);
                                           }
                                           } catch (Exception e) {
                                           System.err.println("Error starting COREX viewer\n" +e); e.printStackTrace();
                                           }
			                   return("");}}));
            // Marks COREX as the node's preferred action whenever it is offered.
            preferedNodeActionName = "COREX viewer";
        }

        if (Browser.debug) System.out.println("SessionBCnode:createActions; Leaving");



    } // createActions


    TranscriptFileNode getTranscriptFileNode(String fmt) {
    	// Matching is case-insensitive and by prefix, so "text/tig" also matches a type such as
    	// "text/tiger"; the first match in _lrset order wins and is cast to TranscriptFileNode,
    	// and null means none.
    	fmt = fmt.toLowerCase();
        for (int i = 0; i < _lrset.size(); i++) {
        	String lrfmt = ((LanguageResourceNode) _lrset.get(i)).getMimeType().
                toString().toLowerCase();
            if (lrfmt.startsWith(fmt)) {
                return (TranscriptFileNode) _lrset.get(i);
            }
        }
        return null;
    }

    TranscriptFileNode[] getTranscriptFileNodes(String fmt) {
    	fmt = fmt.toLowerCase();
        Vector tfn = new Vector();
        for (int i = 0; i < _lrset.size(); i++) {
            // Compares the exact class name, so subclasses of TranscriptFileNode are excluded; all
            // matches are kept in _lrset order, giving an empty array when there are none.
            if (_lrset.get(i).getClass().getName().equals(
                "mpi.bc.TranscriptFileNode")) {
            	String lrfmt = ((LanguageResourceNode) _lrset.get(i)).getMimeType().
                    toString().toLowerCase();
                if (lrfmt.startsWith(fmt)) {
                    tfn.add(_lrset.get(i));
                }
            }
        }
        return (TranscriptFileNode[]) tfn.toArray(new TranscriptFileNode[0]);
    }

    SoundFileNode getSoundFileNode() {
        for (int i = 0; i < _lrset.size(); i++) {
            // Returns the first resource whose major mime type is audio, cast to SoundFileNode, or
            // null if there is none.
            if ( ( (LanguageResourceNode) _lrset.get(i)).getMimeType().getType().equals("audio")) { 
                return (SoundFileNode) _lrset.get(i);
            }
        }
        return null;
    }

    /**
     * One icon instance, drawn from session.xbm with a green foreground, is created when the class
     * loads and shared by all session nodes.
     */
    static SelectableIcon _session_icon =
        new SelectableIcon("session.xbm", Color.green);
    protected void setDefaultNodeIcon() {
        setNodeIcon(_session_icon);
    }

}
