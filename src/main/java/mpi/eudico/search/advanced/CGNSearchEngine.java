/*
 * Runs a corpus query through an external perl script and collects the hits that come back through
 * addResult. execute may first narrow the selected files with index files, asking the user only
 * once per engine whether to use them. It then starts the script and writes the query, one path
 * per file, and the word READY to the script's standard input. Each new run moves the current hits
 * into previousResults. A restricted query therefore searches only the files that had hits before,
 * and keeps only hits within a word or sentence range of an earlier hit in the same file.
 */
package mpi.eudico.search.advanced;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import mpi.bc.BCApp;
import mpi.bc.CGN_CORPUS;
import mpi.bc.CorpusStructure;
import mpi.bc.DialogProgressBar;
import mpi.bc.OurURL;
import mpi.eudico.util.CommandLine;
import mpi.metadata.util.SwingWorker;

/**
 * This is an interface to the CGN search engine, implemented by the cgn-search.pl
 * perl script.
 * The SearchEngine takes the corpus root and the list of selected search files
 * from the searchable data set. The query and the files to search are sent to
 * the perl script.
 */
public class CGNSearchEngine implements SearchEngine, SearchListener {

    protected SearchableDataSet searchableDataSet;
    private Query query;
    private String querySpec;
    /**
     * Static, so corpusRoot and indexDir are shared by every instance and reset by each
     * constructor that succeeds.
     */
    private static String corpusRoot;
    Set availableIndices;
    static String indexDir;

    protected final ResultHandler resultHandler;
    protected Vector searchFiles = null;
    protected final CommandLine cl;
    /**
     * These two fields and unitMnemonic are set from the external range of a restricted query.
     * isCompatibleWithPreviousResults uses them when checking later hits.
     */
    private int externalLowerBoundary;
    private int externalUpperBoundary;
    private String unitMnemonic;
    private Vector resultVector = new Vector();
    /**
     * Hits of the run before the current one. resetResults fills them, and restricted queries are
     * checked against them.
     */
    private Result[] previousResults;
    /**
     * File names that produced accepted hits in the current run. A following restricted query
     * keeps only these files.
     */
    private Vector resultFiles = new Vector();

    private long startTime;
	private boolean userWantsIndexes = false;
	private boolean askedUserAboutIndices = false;

    public CGNSearchEngine(final ResultHandler resultHandler, final SearchableDataSet searchableDataSet) {
        this.resultHandler           = resultHandler;
        this.searchableDataSet = searchableDataSet;

        cl = new CommandLine();

        try {
            // A root that is neither a file: nor an http: URL is turned into a file: URL. If the
            // root cannot be obtained, the constructor returns early, leaving no command line
            // listener set and indexDir unchanged.
            corpusRoot = CorpusStructure.getCurrent().getCorpusRoot();
            if (!corpusRoot.startsWith("file:") && !corpusRoot.startsWith("http:")) {
                corpusRoot = "file:" + corpusRoot;
            }
            System.out.println("CGNSearchEngine: corpusRoot=" +corpusRoot);
        } catch (NullPointerException npe) {
            System.err.println("Error: couldn't get CorpusRoot!");
			return;
        }
        setCommandLineListener();
        // The index directory is built under the corpus root and is given a trailing slash.
        indexDir = corpusRoot + File.separatorChar + CGN_CORPUS.SEARCH_DIR;

        if (!indexDir.startsWith("file:") && !indexDir.startsWith("http:")) {
            indexDir = indexDir + "file:";
        }
        if (!indexDir.endsWith("/") || !indexDir.endsWith("\\")) {
            indexDir = indexDir + "/";//end on slash
        }
    }

    /**
     * Set the inner CommandLineListener. Derived classes can override this method
     * to supply customized inner command line listeners.
     *
     */
    protected void setCommandLineListener() {
        // The listener gets this engine as a reference, along with the result panel.
        cl.setCommandLineListener(new PerlSearchCommandLineListener(this, resultHandler.getResultPanel()));
    }
	private void askUserAboutIndexes(){
		int confirmation = JOptionPane.showConfirmDialog(resultHandler.getResultPanel(),
														 "Do you want to use indexed search?\nThe reading of the index files takes about 60 sec. each",
														 "Indexed search dialog", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// The answer is stored for the engine's lifetime, so later queries reuse it without asking
		// again.
		userWantsIndexes = confirmation == JOptionPane.YES_OPTION;
		askedUserAboutIndices = true;
	}
    /**
     * This method actually executes the query string.
     * This is where the query string is "translated" in the native query "language"
     * of the search engine.
     *
     * @param query the query
     */
    public void execute(final Query query) {

		//
		//  check if index files are available
		//  if yes present a dialog asking for using
		//  of indexes
		//
		availableIndices = CGNIndexFilter.checkForIndexFiles(indexDir,query);
		// Index files are only read when some exist for this query and the user agreed to use
		// them.
		if(availableIndices.size() > 0){
			if(!askedUserAboutIndices){
				askUserAboutIndexes();
			}
			if(userWantsIndexes){
                String messageString = "";
                Iterator iter = availableIndices.iterator();
                while(iter.hasNext()){
                    messageString = messageString +CGNType.getTypeFor((String)iter.next())+ "\n";

                }
                final DialogProgressBar progress =
					new DialogProgressBar("Reading Indices: " + messageString);
                // The indices are read on a worker thread while the progress dialog is shown. The
                // dialog is hidden when construct returns, even after an exception, because the
                // exception is caught there.
                SwingWorker worker = new SwingWorker(){
                    public Object construct(){
                        try{
                            CGNIndexFilter.readIndexedTracks(indexDir,availableIndices);
                        }catch(Exception e){e.printStackTrace();}
                        return new Boolean("true");
                    }
                    public void finished(){
                        progress.setVisible(false);
                    }
                };
                worker.start();
                progress.setLocation(400,300);
                progress.setVisible(true);
            }
		}
        this.query     = query;
        querySpec = query.toString();

        if(query.isRestricted()){
            // The external range holds three tokens: lower offset, upper offset and unit. For
            // example, "-2 3 w" gives -2, 3 and "w". A missing token or a non-numeric offset makes
            // this throw.
            StringTokenizer range = new StringTokenizer(query.getExternalRange());
            externalLowerBoundary = Integer.parseInt(range.nextToken());
            externalUpperBoundary = Integer.parseInt(range.nextToken());
            unitMnemonic = range.nextToken();
        }

        //change to a debug-option
        System.out.println("Query-String:\n" + querySpec);

        if (resultHandler.getResultPanel() != null) {resultHandler.getResultPanel().reset();}

        // The selected files are fetched only when no list is pending. Each path through execute
        // sets searchFiles back to null when it finishes, so the next query fetches them again.
        if (searchFiles == null) {searchFiles = searchableDataSet.getSelectedSearchFiles();}
        System.out.println("Getting " + searchFiles.size() +
                           " from Imdi-Browser to search.");

            // a restricted search only searches the files of the previous results
            if (query.isRestricted()) {
                // Narrows the search to files that produced hits in the previous run.
                searchFiles.retainAll(resultFiles);
                System.out.println("Restricted search on " +
                                   searchFiles.size() + " files.");
            }

		// report the minimal result number of a single constraint
		int minimalNumber = CGNIndexFilter.getMinimalResultNumber(query);
		if(minimalNumber != -1){
			System.out.println("Minimal result number of a single constraint: " + minimalNumber);
		}

        System.out.println("CGNSEarchEngine: before index search, " +
                           "number of search files = " + searchFiles.size());
		// A false result only triggers the warning. The search then continues with whatever
		// searchFiles now holds.
		if(!CGNIndexFilter.retainIndexedFiles(query,searchFiles)){
			JOptionPane.showMessageDialog(resultHandler.getResultPanel(),"Error with indexed search. " +
										  "Indexes are probably not up to date.\nSearch will be done without indexes",
										  "Indexes search error", JOptionPane.WARNING_MESSAGE);
		}
		System.out.println("CGNSearchEngine: after index search,  " +
                           "number of search files = " + searchFiles.size());
        // The script name is taken from the first searchable data type.
        String perlScript = ((SearchableType)searchableDataSet.getSearchableDataTypes().firstElement()).getPerlScript();
        // This must run before the script starts: it moves the last run's hits into
        // previousResults, which restricted queries check new hits against.
        resetResults();
        startTime = System.currentTimeMillis();

        // the script we should use and the perl module it needs
        if (BCApp.checkScript("cgn-search.pl", null,
                              "/perl/cgn-search.pl") != null &&
            BCApp.checkScript("findFiles.pm", null,
                              "/perl/findFiles.pm") != null) {

            File scriptDirFile = new File(BCApp.scriptDir);

            String corpusRootFile;
            try {
                // The script receives the corpus root as a local path, not as a URL.
                corpusRootFile = new OurURL(corpusRoot).getFile();
            } catch (Exception e) {
                System.err.println("CGNSearchEngine: error creating URL from: " +
                                   corpusRoot);
                searchReady();
				return;
            }
            // With no files to search, progress is set to complete and the run ends without
            // starting the script.
            if (searchFiles.size() == 0) {
                if (resultHandler.getResultPanel() != null) {
                    resultHandler.getResultPanel().setProgress(1f);
                }
                searchReady();
                searchFiles = null;

                return;
            }

            // The script starts in the script directory, with the corpus path passed after -cp.
            cl.exec("perl " + perlScript + " -s -cp " +
                     corpusRootFile, null, scriptDirFile); //execute the perl script

            System.out.println("CGNSEarchEngine (subset): perl " + perlScript + " -s -cp " + corpusRootFile);
        } else {
            searchReady();
            searchFiles = null;
            return;
        }

        // send the query, followed by the files to search
        cl.stdIn(querySpec);
        System.out.println(querySpec);
        int i = 0;

        Iterator sIter = searchFiles.iterator();

        while (sIter.hasNext()) {
            String urlstr = (String)sIter.next();
            if (urlstr.startsWith("file:")) {
                OurURL url = null;

                try {
                    url = new OurURL(urlstr);
                    cl.stdIn(url.getFile());
                    // Only the first file path is logged, so the output stays short for large
                    // selections.
                    if (i++ == 0) {
                        System.out.println("SearchFiles: adding " +
                                           url.getFile());
                    }

                } catch (MalformedURLException e) {
                    // A file that cannot be parsed as a URL is left out, and the remaining files
                    // are still sent.
                    System.err.println("CGNSearchEngine: error creating url from: " +
                                       urlstr);
                }
            } else {
                // Entries that are not file: URLs are sent exactly as given.
                cl.stdIn(urlstr);
            }
        }

        // READY follows the last file path. The query and the file list are written in that order.
        cl.stdIn("READY");
        searchFiles = null;
    }

    public void stopExecution() {
        // Stops the running script process, then reports the search as finished so the handler is
        // notified.
        cl.destroy();
        System.out.println("Search stopped by user.");
        searchReady();
    }

    public void searchReady() {
        System.out.println("Search took " +
                           (System.currentTimeMillis() - startTime) + " ms");
        // Elapsed time is measured from the start of the last search. Before any search has run,
        // startTime is 0.
        resultHandler.searchReady();
    }

    public Vector getResults() {
        return resultVector;
    }

    public void resetResults() {
        if (resultHandler.getResultPanel() != null) {
            resultHandler.getResultPanel().reset();
        }
        if(resultVector != null) {
            // resultVector is never null in this class, so previousResults always becomes a
            // possibly empty array here. This is why isCompatibleWithPreviousResults can loop over
            // it without a null check.
            previousResults = (Result[])resultVector.toArray(new Result[0]);
        }
        resultFiles = new Vector();
        resultVector = new Vector();
    }

    /**
     * Checks internal external match of the new hit with the hits of the previous query.
     *
     * @param result A hit object of the current search
     * @return True if the hit is in range of the previous result, false otherwise
     */
    private boolean isCompatibleWithPreviousResults(Result result){
        boolean matched = false;

        // A hit is accepted as soon as any previous hit in the same file matches it.
        for(int i = 0; !matched && i < previousResults.length; i++){
            if (previousResults[i].getFileName().equals( // if the file of old and new hit match
                result.fileName)){

                String oldUtteranceID = previousResults[i].getUtteranceID();
                // With unit "w", both hits must be in the same utterance. For example, a previous
                // hit at word 5 with range -2 3 accepts new word numbers from 3 to 8.
                if(unitMnemonic.equals("w")){
                    if(result.getUtteranceID().equals(oldUtteranceID)){ // and they are in the same utterance
                        int[] hitWordNrs = previousResults[i].getHitWordNrs();
                        for(int k = 0; k < hitWordNrs.length; k++){
                            if(result.getHitWordNr() >= hitWordNrs[k]+externalLowerBoundary &&
                               result.getHitWordNr() <= hitWordNrs[k]+externalUpperBoundary){
                                matched = true;
                                break;
                            }
                        }
                    }
                }
                else{ // for sentence external map CGN-sentence format
                    try{
                        // Any other unit compares the number after the last '.' of the utterance
                        // IDs, and requires only the same file. For example, old "x.12" and new
                        // "x.14" with range 0 2 match, because 14 lies in 12..14. An ID whose tail
                        // is not a number is printed and does not match.
                        int newQueryResultSentenceNr = Integer.parseInt(result.getUtteranceID().substring(result.getUtteranceID().lastIndexOf('.') + 1));
                        int oldQueryResultSentenceNr = Integer.parseInt(oldUtteranceID.substring(oldUtteranceID.lastIndexOf('.') + 1));

                        if (newQueryResultSentenceNr >=
                            oldQueryResultSentenceNr + externalLowerBoundary &&
                            newQueryResultSentenceNr <=
                            oldQueryResultSentenceNr + externalUpperBoundary) {
                            matched = true;
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return matched;
    }

    public void addResult(Result result) {
        // Adding of results is restricted by external search range. Because
        // this is only available as string, it has to be parsed in order
        // to use the numbers.
        if ((query == null) || !query.isRestricted() ||
            isCompatibleWithPreviousResults(result)) {

                resultVector.add(result);
                // Each file name is recorded once. This list is what the next restricted search is
                // narrowed to.
                if (!resultFiles.contains(result.fileName)) {
                    resultFiles.add(result.fileName);
                }
                showHit(result);
        }
    }

    private void showHit(Result result) {
        if (resultHandler.getResultPanel() != null) {
            resultHandler.getResultPanel().setNumberOfHits(resultVector.size());
            resultHandler.getResultPanel().addResult(result);
        }
    }

    public Result getResult(int hitNr) {
        // Out-of-range numbers make the Vector throw ArrayIndexOutOfBoundsException.
        return (Result)resultVector.elementAt(hitNr);
    }

    public int getNumberOfResults() {
        return (resultVector != null) ? resultVector.size() : 0;
    }

    public String getNativeQuerySpec() {
        return querySpec;
    }

    public void setNativeQuerySpec(final String qs) {
        querySpec = qs;
    }

    public boolean hasPreviousResult(){
        return previousResults != null && previousResults.length > 0;
    }

    public void returnToPreviousResult(){
        // Swaps the current and previous hits. Suppose the previous hits are P and the current
        // hits are C. After this call the current hits are P and the previous hits are C, so
        // calling it again switches back.
        Result[] oldResults = previousResults;
        resetResults();
        Query temp = this.query;
        // Clearing the query disables range filtering in addResult while the old hits are
        // re-added. The query is restored afterwards.
        this.query = null;
        for(int i = 0; i < oldResults.length; i++){
            addResult(oldResults[i]);
        }
        this.query = temp;
    }

}
