/*
 * Sends a metadata query to one of several search backends and turns the backend's output lines
 * into stored and displayed hits. execute() first normalises the selected session names against
 * the corpus root of the chosen CorpusStructure, then picks a backend from the form of the search
 * service string: an existing file, http:, xmldb or jdbc. The backend reports back through the
 * CommandLine listener, so stdUnsyncedOut receives every line. Lines starting with $ reset the
 * search root or current service, # lines drive the progress GUI or are ignored, and all other
 * lines are parsed as results. The search root set in the constructor can later be overridden by
 * the backend and is used to make every result path absolute.
 */
package mpi.metadata.search;

import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import mpi.bc.BCApp;
import mpi.bc.CORPUS;
import mpi.bc.CorpusStructure;
import mpi.eudico.search.advanced.SearchResultPanel;
import mpi.eudico.util.CommandLine;
import mpi.eudico.util.SyncCommandLineListener;

class MDSearchEngine extends SyncCommandLineListener {

	/**
	 * Command line shared with the backend; this engine is registered as its listener, and
	 * stopExecution destroys it.
	 */
	private CommandLine cl;
	private String querySpec;
	private String searchService;
	private String corpusStructureService;

	// the actual service currently in use
	private String currentSearchService;

	private IMDISearch imdiSearch  = null;
	/**
	 * Session names as selected by the caller; execute() turns them into normSessions, which is
	 * null until then and stays null when this is null or empty.
	 */
	private Vector sessions = null;
	private Vector normSessions = null;

	private Vector _results = null;
	/**
	 * Static, so it counts parsed hits across all engine instances, not per search.
	 */
	private static int nresults = 0;
	private SearchResultPanel _resultPanel = null;
	private MDSearchTool searchGUI;
	private MDSearchResults searchResults;

	// root location of corpus
	private String searchroot;

	/**
	 * Only stores its arguments and computes the initial search root; no search starts until
	 * execute() is called.
	 */
	public MDSearchEngine(MDSearchTool searchGUI, String searchService, String corpusStructureService, String qs, Vector sessions, SearchResultPanel rp, MDSearchResults searchResults) {
		super(rp);
		if (sessions!=null && sessions.size()>0) {
			System.out.println("MDSearchEngine: constr "+searchService+", "+corpusStructureService+", "+sessions.get(0));
		} else {
			System.out.println("MDSearchEngine: constr "+searchService+", "+corpusStructureService);
		}

		this.querySpec = qs;
		this.searchGUI = searchGUI;
		this.searchService = searchService;
		this.corpusStructureService = corpusStructureService;
		this.sessions = sessions;
		this.searchResults = searchResults;
		cl = new CommandLine();
		cl.setCommandLineListener(this);
		_resultPanel = rp;

		if (BCApp.toolAvailable("mpi.bc.Browser")) {
			searchroot = CorpusStructure.getCurrent().getCorpusRoot();
		}
		// Normalises the root so results can simply be appended to it, e.g. "/data/corpus" becomes
		// "/data/corpus/" and a missing root becomes "".
		if (searchroot==null)
			searchroot = "";
		else if (!searchroot.endsWith("/"))
			searchroot += "/";

		System.out.println("MDSearchEngine: searchroot="+searchroot);
    }


	/**
	 * Returns false, after showing a dialog, when the corpus structure is unknown, a backend
	 * library is missing or the service matches no case; true means a query was handed to a
	 * backend.
	 */
	public boolean execute() {
		StringBuffer sb = new StringBuffer("");
		CorpusStructure cs;

		if (sessions != null && sessions.size() != 0) {
			cs = null;

			// find the corpus structure
			if (corpusStructureService == null || corpusStructureService.equals("") ||
				(cs = CorpusStructure.get(corpusStructureService)) == null) {
				System.err.println("MDSearchEngine: cannot execute unknown corpusStructureService: "+corpusStructureService);
				javax.swing.JOptionPane.showMessageDialog(null, "Unknown CorpusStructure service: "+corpusStructureService, "Error", javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			normSessions = new Vector();

			// first retrieve the corpus root for this CS
			String cr = cs.getCorpusRoot();
			boolean cr_exists=false;
			if (cr!=null && !cr.equals("")) {
				cr_exists=true;
				// A root starting with "/" or with a drive letter such as "C:" is turned into a
				// file: URL so it can be compared with the absolute session names.
				if (cr.startsWith("/") || cr.charAt(1)==':')
					cr = "file:"+cr;
			}
			// now normalize all session names against the CorpusRoot or webserver root
			// this assumes that sessionnames of selected sessions are by default relative to the CR or webserver root
			for (int j=0; j<sessions.size(); j++) {
				String s1 = (String)sessions.get(j);
				if (s1.startsWith("file:")) {s1 = s1.substring(5);} // strip file:
				String s2 = cs.getCorpus().toAbsoluteName(s1);
				if (cr_exists) {
					// For example, with cr "file:/data/corpus" and s2
					// "file:/data/corpus/a/b.imdi", this leaves "/a/b.imdi" and the next line
					// gives "a/b.imdi".
					if (s2.startsWith(cr)) {s2 = s2.substring(cr.length());}
					if (s2.startsWith("/")) {s2 = s2.substring(1);} // strip leading /
				}
				normSessions.add(s2);
				// sb collects each normalised session in brackets, one per line; only the http
				// backend sends this list as part of its message.
				sb.append('[').append(s2).append("]\n");
			}
		}
		// Starts from the configured service; a $SEARCHSERVICE line from the backend may replace
		// it, and later relative roots resolve against it.
		currentSearchService = searchService;

		File sf;
		if (searchService.startsWith("file:")) {
			sf = new File(searchService.substring(5));
		} else {
			sf = new File(searchService);
		}

		// An existing file takes priority, so an http: or jdbc string is tested against the file
		// system first.
		if (sf.exists()) { // local file, just use db
			imdiSearch = new IMDILocalSearch();
			imdiSearch.setCommandLineListener(cl, this);
			imdiSearch.setSearchService(searchService);
			// The local backend gets directive lines after the query, one per line; "!Code" is
			// added only when the query mentions Participant or an Actor(n).
			StringBuffer message = new StringBuffer(querySpec.trim());
			message.append("\n");
			message.append("!URL");
			message.append("\n");
			if (querySpec.indexOf("Participant")!=-1 || querySpec.indexOf("Actor(")!=-1) {
				message.append("!Code");
				message.append("\n");
			}
			imdiSearch.setSelectedSessions(normSessions);
			imdiSearch.SearchQuery(message.toString());
		} else if (searchService.startsWith("http:")) {
			imdiSearch = new IMDIRemoteSearch(null);
			imdiSearch.setSearchService(searchService);
			imdiSearch.setCommandLineListener(cl, this);
			StringBuffer message = new StringBuffer(querySpec.trim());
			message.append("\n");
			if (sb != null) { // might be empty if !(existing CorpusStructure service)
				message.append(sb.toString());
			}
			message.append("\n");
			imdiSearch.setSelectedSessions(normSessions);
			imdiSearch.SearchQuery(message.toString());
		} else if (searchService.startsWith("xmldb")) {
			if (BCApp.toolAvailable("org.exist.xmldb.DatabaseImpl")) {
				imdiSearch = new IMDIXMLDBSearch(null);
				imdiSearch.setSearchService(searchService);
				imdiSearch.setCommandLineListener(cl, this);
				imdiSearch.setSelectedSessions(normSessions);
				imdiSearch.SearchQuery(querySpec.trim());
			} else {
				javax.swing.JOptionPane.showMessageDialog(null, "No xmldb:exist support was included in this version", "Info", javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		} else if (searchService.startsWith("jdbc")) {
			if (BCApp.toolAvailable("org.hsqldb.jdbcDriver")) {
				imdiSearch = new IMDIJDBSearch(null);
				imdiSearch.setSearchService(searchService);
				imdiSearch.setCommandLineListener(cl, this);
				// This branch passes the caller's sessions as given, not the normalised list.
				imdiSearch.setSelectedSessions(sessions);
				imdiSearch.SearchQuery(querySpec.trim());
			} else {
				javax.swing.JOptionPane.showMessageDialog(null, "No hsqldb support was included in this version", "Info", javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		} else {
			System.err.println("MDSearchEngine: Error search data file "+searchService+" does not exist");
			javax.swing.JOptionPane.showMessageDialog(null, "Error: search data file "+sf.toString()+" does not exist", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Stops the backend if one was created and always destroys the command line, so the engine
	 * cannot be reused afterwards.
	 */
	public void stopExecution() {
		if (imdiSearch!=null) {
			imdiSearch.stopExecution();
		}
		System.out.println("IMDIJDBSearch: stopExecution() called");
		cl.destroy();
	}

	public CommandLine getSearchCommand() {
		return cl;
	}

	/**
	 * Code string and URL of the most recently parsed result line; both are overwritten on each
	 * line.
	 */
	String codes = "";
	String urlstr="";
	String old_urlstr="";
	/**
	 * Timing fields set by #PROGRESS 0 or a negative value and read at #PROGRESS 1 to report the
	 * duration.
	 */
	long start, end;

	/*
	 *  catches the command line stdout
	 */
	public void stdUnsyncedOut(String output)
	{
		// meta-command: set root of corpus or search service
		if (output.startsWith("$")) {
			// Each $ line is consumed here; the local root is only accepted for non-http services
			// and the remote root only for http ones.
			System.out.println("MDSearchEngine: got: "+output);
			if (!searchService.startsWith("http:") && output.startsWith("$LOCAL_CORPUSROOT")) { // local root
				// This local start is the index of "=", not the timing field. For
				// "$LOCAL_CORPUSROOT='data'" the value becomes "data", which is then resolved
				// against the current service.
				int start = output.indexOf("=");
				searchroot = output.substring(start+1);
				if (searchroot.charAt(0)=='\'' || searchroot.charAt(0)=='"') { // strip quotes
					searchroot = searchroot.substring(1,searchroot.length()-1);
				}
				searchroot = toAbsolutePath(currentSearchService, searchroot);
				if (!searchroot.endsWith("/")) { searchroot += "/"; }
				System.out.println("MDSearchEngine: local search root to: "+searchroot);
			}
			if (searchService.startsWith("http:") && output.startsWith("$REMOTE_CORPUSROOT")) { // remote root
				int start = output.indexOf("=");
				searchroot = output.substring(start+1);
				if (searchroot.charAt(0)=='\'' || searchroot.charAt(0)=='"') { // strip quotes
					searchroot = searchroot.substring(1,searchroot.length()-1);
				}
				searchroot = toAbsolutePath(currentSearchService, searchroot);
				if (!searchroot.endsWith("/")) { searchroot += "/"; }
				System.out.println("MDSearchEngine: local search root to: "+searchroot);
			}
			if (output.startsWith("$SEARCHSERVICE")) { // search service
				int start = output.indexOf("=");
				String csstr = output.substring(start+1);
				if (csstr.charAt(0)=='\'' || csstr.charAt(0)=='"') { // strip quotes
					csstr = csstr.substring(1,csstr.length()-1);
				}
				currentSearchService = toAbsolutePath(currentSearchService, csstr);
				System.out.println("MDSearchEngine: current search service to: "+currentSearchService);
			}
			return;
		}

		// displayed search tool message
		if (output.startsWith("#DISPLAY")) {
			// "#DISPLAY" is 8 characters, so substring(9) also skips the separator after it.
			searchGUI.progressText(output.substring(9));
			return;
		}

		if (output.startsWith("#PROGRESS")) {
			// A negative value switches to indeterminate progress, 0 starts timing, 1 ends it and
			// shows e.g. "Finished in 420 ms", and anything else only moves the bar.
			float p = Float.parseFloat(output.substring(9));
			if (p<0.0) {
				searchGUI.indeterminateProgress(true);
				start = System.currentTimeMillis();
				searchGUI.progressText("");
			} else if (p==0.0) {
				start = System.currentTimeMillis();
				searchGUI.progressText("");
			} else if (p==1.0) {
				searchGUI.indeterminateProgress(false);
				end = System.currentTimeMillis();
				searchGUI.progress(p);
				long duration = end-start;
				searchGUI.progressText("Finished in "+duration+" ms");
			} else {
				searchGUI.progress(p);
			}
			return;
		}
		if (output.startsWith("#SEARCHSERVICE")) {
			// "#SEARCHSERVICE" is 14 characters; substring(15) skips the separator before the
			// value.
			searchGUI.setSearchService(output.substring(15));
			return;
		}
		if (output.startsWith("#")) { // comment
			System.out.println("MDSearchEngine: comment="+output);
			// ignoring all comments
			return;
		}
		// A result line is a session spec followed by optional ";"-separated code fields, e.g.
		// "\"$CORPUSROOT/s1.imdi\";{A1};{B2}" yields the URL from between the quotes and codes "
		// A1 B2".
		StringTokenizer st = new StringTokenizer(output, ";");
		String sessionSpec = null;
		String codesSpec = null;
		if (st.hasMoreTokens()) {
			sessionSpec = st.nextToken();
			try {
				if (sessionSpec.indexOf('"')!=-1) {
					urlstr = sessionSpec.substring(sessionSpec.indexOf('"')+1,sessionSpec.lastIndexOf('"'));
				} else {
					urlstr = sessionSpec;
				}

				// Replace $CORPUSROOT by search root
				urlstr = replaceRoot(urlstr,searchroot);
				// remove double slashes
				urlstr = CORPUS.remDoubleSlash(urlstr);
				// Paths that are not http:, file: or drive-letter paths are taken as relative to
				// the search root and prefixed with it.
				if (!urlstr.startsWith("http:") && !urlstr.startsWith("file:") && urlstr.charAt(1)!=':') {
					urlstr = searchroot+urlstr;
				}
				codes = "";
				while (st.hasMoreTokens()) {
					codesSpec = st.nextToken();
					if (codesSpec!=null && !codesSpec.equals("") && (codesSpec.indexOf('{')>=0)) {
						codes += " "+codesSpec.substring(codesSpec.indexOf('{')+1,codesSpec.lastIndexOf('}'));
					}
				}

				searchResults.add(urlstr, codes, searchService, corpusStructureService);
				_resultPanel.addResult(urlstr+" "+codes+'\n');
				_resultPanel.setNumberOfHits(searchResults.size());
				nresults++;
			} catch (Exception e) {
				System.err.println("SearchEngine: ILLEGAL RESULT: "+sessionSpec+"" +e);
			}
		}
	}

    /**
     * Resolves relpath against abspath as URLs. For example, "/db/search.db" with "corpus" gives
     * "file:/db/corpus". http:, file:, "/" and drive-letter paths are returned unchanged, and so
     * is relpath when URL construction fails.
     */
    private String toAbsolutePath(String abspath, String relpath) {
		if (abspath.startsWith("/")) {abspath = "file:"+abspath;} // not containing colon, needed by URL
		if (!relpath.startsWith("http:") && !relpath.startsWith("file:") && !relpath.startsWith("/") && relpath.indexOf(":")!=1) {
			URL url;
			// resolve the relative path against the absolute one
			try {
				url = new URL(new URL(abspath),relpath);
				return url.toString();
			} catch (Exception e) {
				System.err.println("CorpusStructure:createAbsolutePath: error creating url from: "+abspath+" "+relpath);
			}
		}
		return relpath;
	}

	/**
	 * Replaces only the first "$CORPUSROOT", whose length of 11 gives the offset. For example,
	 * "$CORPUSROOT/x.imdi" with "file:/c/" becomes "file:/c//x.imdi", and the doubled slash is
	 * left for the caller to clean up.
	 */
	public String replaceRoot(String s, String r) {
		int start = 0;
		if ((start=s.indexOf("$CORPUSROOT")) != -1) {
			return s.substring(0, start) + r + s.substring(start+11);
		}
		return s;
	}

	/*
	 *  catches the command error
	 */
	public void stdErr(String error) {
		// Backend errors are only logged; they do not stop the search or reach the GUI.
		System.err.println("Command line error: "+error);
	}

}
