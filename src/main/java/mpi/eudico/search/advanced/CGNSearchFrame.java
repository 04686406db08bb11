package mpi.eudico.search.advanced;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import mpi.bc.BCApp;
import mpi.bc.Browser;
import mpi.bc.CGN_CORPUS;
import mpi.bc.CorpusStructure;
import mpi.eudico.client.tool.viewer.corex.CorexViewer;
import mpi.eudico.server.corpora.clomimpl.cgn.CGNTranscription;
import mpi.metadata.util.SwingWorker;

/**
 * CGNSearchFrame implements the user interface when the search is run as
 * a stand-alone application.
 */
public class CGNSearchFrame extends JFrame
implements ResultHandler {

    private static boolean standalone = false;

    /** 
     * The SearchEngine that this instance of the index is connected to.
     */
    protected static SearchEngine searchEngine;

    /** 
     * JPanel displaying the matches 
     */
    protected SearchResultPanel resultPanel;



    public static String OPEN_TRANSCRIPTION = "Open Transcription";    


    /**
     * The specifier that allows only target files to be searched.
     * Default is null, i.e. all files can be searched.
     */
    private SubsetXMLSpecifier subsetXMLspecifier;

    /** 
     * Toolbar shown on top of main window.
     */
    private final JToolBar toolBar = new JToolBar();

    /** 
     * Panel where the query that is currently being built up
     * is shown.
     */
    QueryPanel queryPanel;

    /** 
     * Panel holding the toolbar and the QueryPanel
     */
    private final JPanel toolAndQueryPanel = new JPanel(new BorderLayout());

    /** Used to take the search button while a search query is prepared
     * and the stop button while the search is being done
     */
    private final CardLayout startPanelLayout = new CardLayout(1, 1);

    /** 
     * For holding the search button and the stop button
     */
    private final JPanel startPanel = new JPanel(startPanelLayout);

    /** 
     * The main menu bar, containing the various menu's
     */
    private final JMenuBar menuBar;

    /** 
     * The file menu
     */
    private final JMenu fileMenu;

    /** 
     * The query menu
     */
    private final JMenu queryMenu;

    /** The option menu
     */
    private final JMenu optionMenu;

    /** 
     * The help menu
     */
    private final JMenu helpMenu;

    /**
     * The 'Restrict search on current result' menu item
     */
    final JMenuItem restrictItem;

    /** 
     * Renders information about some user-selected option
     * visible in the toolbar
     */
    final JLabel optionInfoLabel = new JLabel();

    /**
     * The action for closing, stopping the search engine,
     * dismissing the window, etcetera
     */
    private final Action closeAction;

    /**
     * The action for starting the search
     */
    private final Action searchAction;

    /**
     * The action for stopping the search
     */
    private final Action stopAction;

    /**
     * The action for saving the search result
     */
    final Action saveAction;

    /**
     * The action for reading a search result from file
     */
    private final Action readAction;

    /**
     * The action for saving the search result as corpus
     */
    final Action saveAsCorpusAction;

    /** The action 'restrict search on current result'
     */
    final Action restrictAction;

    /** The action for showing the previous result
     */
    final Action backAction;

    /** The action for showing the next result 
     */
    final Action forwardAction;

    /**
     * Only one instance of this window.
     */
    private static CGNSearchFrame searchFrame = null;

    /** The SearchableDataSet associated with this CGNSearchFrame
     */
    private SearchableDataSet searchableDataSet;

    private static final FileFilter resFileFilter =
        new FileNameExtensionFilter("Search result files", "res");



    /**
     * Only the first call creates the frame. Its specifier is kept and later arguments are
     * ignored.
     */
    public static CGNSearchFrame getInstance(SubsetXMLSpecifier subsetXMLspecifier) {
        if (searchFrame == null) {
            searchFrame = new CGNSearchFrame(subsetXMLspecifier);
        }

        return searchFrame;
    }

    /**
     * Returns null until the one-argument getInstance has been called.
     */
    public static CGNSearchFrame getInstance() {
        return searchFrame;
    }

    private CGNSearchFrame(SubsetXMLSpecifier subsetXMLSpecifier) {
        this.subsetXMLspecifier = subsetXMLSpecifier;

        SearchableType searchableType = new CGNType();

        searchableDataSet = new SearchableDataSet(searchableType);

        if (subsetXMLspecifier != null) {
            System.out.println("CGNSearchApp: subsetXMLspecifier != null");
            searchableDataSet.setSubsetXMLSpecifier(subsetXMLspecifier);
        } else {
            System.out.println("CGNSearchApp: subsetXMLspecifier == null");
            System.out.println("No SubsetXMLspecifier set.");
        }

        setTitle(searchableType.getFrameTitle());

        Icon corpusIcon = null;

        Icon searchIcon = null;

        Icon stopIcon = null;

        Icon saveIcon = null;

        Icon readIcon = null;

        Icon exportIcon = null;

        Icon backIcon = null;

        Icon forwardIcon = null;

        try {
            // Any exception stops this block, so the icon that failed and every icon after it stay
            // null and their actions show text only.
            corpusIcon = new ImageIcon(CGNSearchFrame.class.getResource(
                                "/ims/tiger/images/corpus_open.gif"));

            searchIcon = new ImageIcon(CGNSearchFrame.class.getResource(
                                "/toolbarButtonGraphics/media/Play16.gif"));

            stopIcon = new ImageIcon(
                        CGNSearchFrame.class.getResource(
                                "/toolbarButtonGraphics/media/Stop16.gif"));
            saveIcon = new ImageIcon(
                        CGNSearchFrame.class.getResource(
                                "/toolbarButtonGraphics/general/SaveAs16.gif"));
            readIcon = new ImageIcon(
                        CGNSearchFrame.class.getResource(
                                "/toolbarButtonGraphics/general/Open16.gif"));
            exportIcon = new ImageIcon(
                        CGNSearchFrame.class.getResource("/toolbarButtonGraphics/general/Export16.gif"));

            backIcon = new ImageIcon(CGNSearchFrame.class.getResource(
                                "/toolbarButtonGraphics/navigation/Back16.gif"));

            forwardIcon = new ImageIcon(
                        CGNSearchFrame.class.getResource(
                                "/toolbarButtonGraphics/navigation/Forward16.gif"));
        } catch (Exception e) { e.printStackTrace(); }

        //-----------------------------------------------------------
        // Define the actions that can be performed.
        //-----------------------------------------------------------

        // Search action
        searchAction = new AbstractAction("Search", searchIcon) {

                    public void actionPerformed(ActionEvent e) {
                        // make sure gui isn't blocked
                        new SwingWorker() {

                            public Object construct() {
                                startSearch(); // sets the halt-button visible
                                return new Boolean(true);
                            }

                        } // new SwingWorker
                        .start();
                    } // public void actionPerformd(ActionEvent )

                }; // new AbstractAction

        searchAction.putValue(Action.NAME, "Search");
        searchAction.putValue(Action.SHORT_DESCRIPTION, "Start searching");

        KeyStroke ks = KeyStroke
                    .getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK);
        searchAction.putValue(Action.ACCELERATOR_KEY, ks);

        // Stop action
        stopAction = new AbstractAction("Stop", stopIcon) {

                    public void actionPerformed(ActionEvent e) {
                        stopSearch();
                    }
                }; // new AbstractAction

        stopAction.putValue(Action.SHORT_DESCRIPTION, "Stop searching");
        // Start and stop share Ctrl+S. Only one of the two actions is enabled at a time, so the
        // same key starts a search when idle and stops it while running.
        stopAction.putValue(Action.ACCELERATOR_KEY, ks);

        // Save action
        saveAction =
                    new AbstractAction("Save result", saveIcon) {

                        public void actionPerformed(ActionEvent e) {
                            saveMatches();
                        }
                    }; // new AbstractAction
        saveAction.putValue(Action.SHORT_DESCRIPTION,
                    "Save found matches to file");

        // Restrict search action
        restrictAction =
                    new AbstractAction("Restrict search on current result") {

                        // restrictItem was built from this action, so its selected state has
                        // already toggled when this runs. The red toolbar label mirrors that
                        // state.
                        public void actionPerformed(ActionEvent e) {
                            CGNSearchFrame.this.queryPanel.setRestrictedSearch(
                                        CGNSearchFrame.this.restrictItem.isSelected());
                            CGNSearchFrame.this.optionInfoLabel.setText(
                                        CGNSearchFrame.this.restrictItem.isSelected()
                                        ? "Search on current results"
                                        : "");
                        }
                    };

        // Read action
        readAction =
                    new AbstractAction("Read result", readIcon) {

                        // Read enables save, export and restrict as if a result were now loaded.
                        public void actionPerformed(ActionEvent e) {
                            readMatches();
                            saveAction.setEnabled(true);
                            saveAsCorpusAction.setEnabled(true);
                            restrictAction.setEnabled(true);
                            if (searchEngine.hasPreviousResult())
                                backAction.setEnabled(true);
                        }
                    };
        readAction.putValue(Action.SHORT_DESCRIPTION, "Read result from file");

        // Save as corpus action
        saveAsCorpusAction = new AbstractAction("Save result as corpus", exportIcon) {

                    public void actionPerformed(ActionEvent e) {
                        saveMatchesAsCorpus();
                    }
                };
        saveAsCorpusAction.putValue(Action.SHORT_DESCRIPTION,
                    "Save matches as corpus");

        closeAction = new AbstractAction("Close") {

                    public void actionPerformed(ActionEvent e) {
                        userQuit();
                    }
                };

        backAction = new AbstractAction("Back", backIcon) {

                    // Only one step of history is kept, so going back disables back and offers
                    // forward.
                    public void actionPerformed(ActionEvent e) {
                        searchEngine.returnToPreviousResult();
                        this.setEnabled(false);
                        forwardAction.setEnabled(true);
                        saveAction.setEnabled(true);
                        saveAsCorpusAction.setEnabled(true);
                    }
                };
        backAction.putValue(Action.SHORT_DESCRIPTION, "Back to previous result");

        forwardAction = new AbstractAction("Forward", forwardIcon) {

                    public void actionPerformed(ActionEvent e) {
                        searchEngine.returnToPreviousResult();
                        this.setEnabled(false);
                        backAction.setEnabled(true);
                    }
                };
        forwardAction.putValue(Action.SHORT_DESCRIPTION, "Forward to next result");

        // enable/disable controls that should be
        stopAction.setEnabled(false);
        saveAction.setEnabled(false);
        saveAsCorpusAction.setEnabled(false);
        restrictAction.setEnabled(false);
        backAction.setEnabled(false);
        forwardAction.setEnabled(false);

        //-----------------------------------------------------------
        // Menus
        //-----------------------------------------------------------
        // menu bar
        menuBar = new JMenuBar();

        // file menu
        fileMenu = new JMenu("File");
        fileMenu.add(closeAction);

        menuBar.add(fileMenu);

        // query menu
        queryMenu = new JMenu("Query");
        queryMenu.add(searchAction);
        queryMenu.addSeparator();
        queryMenu.add(saveAction);
        queryMenu.add(readAction);
        queryMenu.add(saveAsCorpusAction);

        menuBar.add(queryMenu);

        // option menu
        optionMenu = new JMenu("Options");
        restrictItem = new JCheckBoxMenuItem(restrictAction);
        optionMenu.add(restrictItem);
        menuBar.add(optionMenu);

        // help menu
        helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        //-----------------------------------------------------------
        // Toolbar
        //-----------------------------------------------------------

        optionInfoLabel.setForeground(Color.RED);
        toolBar.add(new JLabel("CGN                  ", corpusIcon, SwingConstants.CENTER));
        toolBar.addSeparator();
        toolBar.add(searchAction);
        toolBar.add(stopAction);
        toolBar.addSeparator();
        toolBar.add(saveAction);
        toolBar.add(readAction);
        toolBar.add(saveAsCorpusAction);
        toolBar.addSeparator();
        toolBar.add(backAction);
        toolBar.add(forwardAction);
        toolBar.addSeparator();
        toolBar.add(optionInfoLabel);
        toolBar.setBorderPainted(true);
        toolBar.setBorder(new LineBorder(Color.gray));
        toolBar.putClientProperty("JToolBar.isRollover", new Boolean(true));

        //-----------------------------------------------------------
        // Search window panels
        //-----------------------------------------------------------
        queryPanel = new QueryPanel(this, searchableDataSet);
        resultPanel = new SearchResultPanel(this, new String[] { OPEN_TRANSCRIPTION }) {

                    // A fixed preferred size stops pack() from sizing the window by the contents
                    // of the result list.
                    public Dimension getPreferredSize() {
                        return new Dimension(100, 200);
                    }
                };

        //------------------------ toolbar and queryPanel
        toolAndQueryPanel.add(toolBar, BorderLayout.NORTH);
        toolAndQueryPanel.add(queryPanel, BorderLayout.CENTER);

        toolAndQueryPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        //--------------------------- start-stop panel
        JButton searchButton = new JButton(searchAction);
        searchButton.setText("Search");
        startPanel.add("SearchButton", searchButton);

        JButton stopButton = new JButton(stopAction);
        stopButton.setText("Stop");
        startPanel.add("StopButton", stopButton);

        //---------------------
        getContentPane().add(toolAndQueryPanel, BorderLayout.NORTH);
        getContentPane().add(resultPanel, BorderLayout.CENTER);
        getContentPane().add(startPanel, BorderLayout.SOUTH);

        // pack() must follow adding all three panels so the frame is sized to them.
        pack();

        addWindowListener(
                new WindowAdapter() {


                    public void windowClosing(WindowEvent e) {
                        userQuit();
                    }
                } );

        //-----------------------------------------------------------
        // Create the search engine
        //-----------------------------------------------------------
        searchEngine = new CGNSearchEngine(this, searchableDataSet);

    }

    final void startSearch() {
        // get query
        Query query = queryPanel.getQuery();
        // A query that is not well specified changes no controls and never reaches the engine.
        if (query.isWellSpecified()) {
            // Saving, exporting and going back are disabled before execute so they cannot act on a
            // result set the engine is still filling. searchReady enables them again.
            searchAction.setEnabled(false);
            saveAction.setEnabled(false);
            saveAsCorpusAction.setEnabled(false);
            backAction.setEnabled(false);
            stopAction.setEnabled(true);
            // "StopButton" was added second, so last() shows it. searchReady calls first() to
            // bring back "SearchButton". Changing the add order swaps the two cards.
            this.startPanelLayout.last(this.startPanel);
            searchEngine.execute(query);
        } else {
            JOptionPane.showMessageDialog(this, "Query is not well specified.");
        }
    }

    final void stopSearch() {
        searchEngine.stopExecution();
    }

    final void saveMatches() {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(resFileFilter);

        int retValue = fc.showSaveDialog(this);

        if (retValue == JFileChooser.APPROVE_OPTION) {
            String selectedFile = fc.getSelectedFile().toString();
            // Appends the extension when it is missing, so "matches" is saved as "matches.res".
            // The read dialog does the same, so both sides agree on the name.
            if (!selectedFile.endsWith(".res"))
                selectedFile = selectedFile + ".res";
            System.out.println("export to file: " + selectedFile);
            Result2Xml.exportMatchesToXml(selectedFile, searchEngine);
        } // if
           
    } // saveMatches()




    final void readMatches() {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(resFileFilter);

        int retValue = fc.showOpenDialog(this);

        if (retValue == JFileChooser.APPROVE_OPTION) {
            String selectedFile = fc.getSelectedFile().toString();
            if (!selectedFile.endsWith(".res"))
                selectedFile = selectedFile + ".res";
            System.out.println("import from file: " + selectedFile);
            Xml2Result.importResultFromXml(selectedFile,
                    (SearchListener) searchEngine);
        } // if

    } // readMatches()



    /**
     * Each result's file path becomes an id with the directory and the last four characters
     * removed. For example "data\fn000123.xml" becomes "data/fn000123.xml", then "fn000123". The
     * id is mapped to its session file.
     */
    static void saveMatchesAsCorpus() {
        // TreeSet keeps each session once and in sorted order, however many results share it.
        TreeSet sessions = new TreeSet();
        int numOfResults = searchEngine.getNumberOfResults();
        for (int i = 0; i < numOfResults; i++) {
            Result result = searchEngine.getResult(i);
            String path = result.fileName;
            path = path.replace('\\', '/');
            int pos = path.lastIndexOf("/");
            String id = path.substring(pos + 1, path.length() - 4);
            String sessionFile;
            // Without a current corpus no session is collected, so no corpus is written and no
            // name is asked for.
            if (CorpusStructure.getCurrent().getCorpus() != null) {
                sessionFile = ((CGN_CORPUS) CorpusStructure.getCurrent().getCorpus()).getSessionFileFromId( id);
                sessions.add(sessionFile);
            }
        } // for

        // The user is asked for a corpus name only when at least one session was found.
        if (sessions.size() > 0) {
            String corpus = JOptionPane.showInputDialog("Please specify a name for your result corpus:");
            String corpusName = Result2Corpus.createSearchResultCorpus(corpus, new Vector(sessions), searchEngine);
            System.out.println("Wrote corpus to :" + corpusName);
        } // if
    } /* saveMatchesAsCorpus() */


    public void searchReady() {
        System.out.println("CGNSearchApp: searchReady()");
        // Restores the idle state set up in the constructor: search enabled, stop disabled and the
        // search card visible.
        stopAction.setEnabled(false);
        searchAction.setEnabled(true);
        this.startPanelLayout.first(this.startPanel);
        // Save, export and restrict are enabled only when the search produced at least one match.
        if (searchEngine.getNumberOfResults() > 0) {
            saveAction.setEnabled(true);
            saveAsCorpusAction.setEnabled(true);
            restrictAction.setEnabled(true);
        }
        if (searchEngine.hasPreviousResult())
            backAction.setEnabled(true);

    }



    /**
     * The frame is hidden and its panels are cleared rather than disposed, so getInstance can show
     * the same frame again. The process exits only when started through main.
     */
    final void userQuit() {
        if (searchEngine != null) {
            searchEngine.stopExecution();
            // Indices are dropped on close only in economy mode. Otherwise they stay loaded for
            // the next search.
            if (BCApp.economyMemoryUse)
                CGNIndexFilter.destroyIndices();
        }
        setVisible(false);
        queryPanel.reinitialize();
        resultPanel.reset();
        if (standalone)
            System.exit(0);
    }


    /** 
     * Gives the SearchEngine that is associated with this SearchFrame.
     */
    public static SearchEngine getSearchEngine() {
        return searchEngine;
    }

    /** 
     * Gives the ResultPanel that is associated with this SearchFrame.
     */
    public SearchResultPanel getResultPanel() {
        return resultPanel;
    }


    /** 
     * It allows another application to specify the identifier of an
     * annotation that is used as the ID feature in the first element 
     * of the query panel. Any existing content in the query panel is erased.
     */
    public void specifyIDinFirstConstraint(FieldType indexFieldType, String id) {
        // The new query holds this single constraint and replaces whatever the query panel showed.
        Query query = new Query();
        Constraint constraint =
                    new Constraint(0, new CGNType(), indexFieldType, id, "0", "0", "w",
                    null, false, true, null);
        query.addConstraint(constraint);
        queryPanel.setQuery(query);
        // The result panel is cleared so matches from the earlier query are not shown next to the
        // new one.
        resultPanel.reset();
    }

    /** 
     * Carries out action when the user selects a specific result.
     */
    public void handleResult(int queryResultNumber, String function) {

        /* This is not general; ideally we should also record the corpus
         * a fragment is part of. However for the moment this is not a problem.
         */
        Result result = searchEngine.getResult(queryResultNumber);
        // Backslashes are normalised so lastIndexOf("/") finds the directory on any platform.
        String nfilename = result.fileName.replace('\\', '/');

        // fragment name: file name without directory and last extension
        String fragmentName = nfilename.substring(nfilename.lastIndexOf("/") + 1, nfilename.lastIndexOf("."));

        // The current corpus must be a CGN_CORPUS, or the cast throws ClassCastException.
        CGN_CORPUS cgn = (CGN_CORPUS)CorpusStructure.getCurrent().getCorpus();
        CGNTranscription tr = cgn.getTranscriptionFromId(fragmentName);
        if (tr == null) { // its .pri file could not be read
            JOptionPane.showMessageDialog(this, "No transcription found for " + fragmentName + ".");
            return;
        }
        CorexViewer viewer = new CorexViewer(tr, null);
        viewer.showTag(result.utteranceNr);
    }


    public static void main(String[] args) {
        // Marks the run as stand-alone, so that closing the window ends the process.
        standalone = true;
        BCApp.init();
        if (args.length > 0) CorpusStructure.get(args[0]);
        else Browser.initSt();
        getInstance(null).setVisible(true);
    }

}
