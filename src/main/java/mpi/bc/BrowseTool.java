/*
 * Builds the Swing main window for browsing a hierarchy of corpus nodes. It holds a bookmark list
 * above a tree panel on the left, optional description and info panels on the right, and a menu
 * bar whose items all report to one actionPerformed that dispatches on the command string.
 * Double-clicking a bookmark asks the shared static node factory for a root node and hands it to
 * DirBrowsPanel, which replaces the tree. The constructor first records itself as the current
 * window, then builds the menu, lays out the panels according to Browser flags, loads any cached
 * corpus selection, and only then shows the window. The display methods write to the panels and
 * skip quietly when a panel was not created.
 */
package mpi.bc;

import ims.tiger.gui.tigersearch.StartTIGERSearch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import mpi.eudico.search.advanced.CGNSearchFrame;
import mpi.eudico.search.advanced.StatisticsPanel;
import mpi.eudico.search.advanced.SubsetXMLSpecifier;
import mpi.lexicon.search.cgn.LexiconTool;
import mpi.metadata.search.MDSearchConfig;
import mpi.metadata.search.MDSearchTool;
import mpi.metadata.util.PreferencesDialog;

public class BrowseTool extends GBJFrame implements ActionListener, ItemListener, SubsetXMLSpecifier {

    /**
     * Created once in the static initialiser and shared by every window; the URL constructors,
     * bookmark double-clicks and Open File all build their root nodes through it.
     */
    static protected HierarchicalNodeFromURLFactory nodeFactory;

    /**
     * Assigned at the very start of each constructor, so it names the latest window before any of
     * that window's panels exist.
     */
    static protected BrowseTool currentBrowseTool;

    /**
     * Holds the bookmark label and list; itemStateChanged removes it from and re-adds it to
     * _leftPanel to hide or show the bookmarks.
     */
    GBJPanel _actionPanel;
    GBJPanel _leftPanel;

    DirBrowsPanel _dirBrowsPanel;
    TextPanel _descriptionPanel;
    HTMLTextPanel _infoPanel;
    /**
     * The split panes are created only when at least one optional right-hand panel is enabled;
     * otherwise they stay null.
     */
    JSplitPane _right_split_pane;
    JSplitPane _main_split_pane;
    JList bookmarkList;

    MDSearchTool mdsgui;

    JMenuBar menuBar;

    JCheckBoxMenuItem checkCVMenuItem;

    JCheckBoxMenuItem bookmarkMenuItem;

    /**
     * Initialised before the constructor body runs, so bookmarkList can be filled from it. List
     * positions are used as indices into getBookmarkEntries(), so the list data must be reset
     * after every add or remove to keep the two in step.
     */
    Bookmarks bookmarks = Bookmarks.getBookmarks();
    /**
     * Returns the reference to the Bookmarks object
     */
    Bookmarks getBookmarks() {
		return bookmarks;
    }

    public void addBookmark(String url, String name, String searchService,
                               String corpusStructureService,
                               String type, String desc, boolean save) {

        System.out.println("addBookmark: " + url + " " + name);
        // ask the user for the bookmark name
		name = JOptionPane.showInputDialog(this, "Name for Bookmark");
		if (name == null) return;
		bookmarks.add(url,name,searchService,corpusStructureService,type,null,desc,save);
		// Replaces the list data with the updated entries and queues the list for revalidation so
		// the new bookmark appears.
		bookmarkList.setListData(bookmarks.getBookmarkEntries());
		RepaintManager.currentManager(bookmarkList).addInvalidComponent(bookmarkList);
    }

    /**
     * Double-click opens the bookmark as a new tree; a press with the right button or with Shift
     * held opens a popup menu for that bookmark.
     */
    MouseListener bookmarkMouseListener = new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {

			if (e.getClickCount() == 1) {
				int index = bookmarkList.locationToIndex(e.getPoint());
			}

			if (e.getClickCount() == 2) {
				int index = bookmarkList.locationToIndex(e.getPoint());
				// locationToIndex gives -1 only when the list is empty; a click below the last row
				// maps to the nearest (last) entry.
				if (index < 0) {
					return;
				}

				Bookmark bm = (Bookmark)bookmarks.getBookmarkEntries().get(index);
	    		System.out.println("BrowseTool: new HierarchicalNode: " + bm.url
					+ " " +bm.searchService+ " " + bm.corpusStructureService);

	    		// The wait cursor covers both building the node and rebuilding the tree, which run
	    		// here on the event thread.
	    		showWaitCursor(true);
				// Uses the three-argument factory call, so the bookmark's own search and
				// corpus-structure services go with the URL.
				HierarchicalNode hn = nodeFactory.createHierarchicalNode(bm.url,
					bm.searchService,bm.corpusStructureService);

				_dirBrowsPanel.newtree(hn);

				RepaintManager.currentManager(_dirBrowsPanel).addInvalidComponent(_dirBrowsPanel);
				showWaitCursor(false);
			}
		}

		public void mousePressed(MouseEvent e){
			int mod = e.getModifiers();
			// Final because the popup actions capture it; Delete removes whatever entry is at this
			// position when the action runs.
			final int index = bookmarkList.locationToIndex(e.getPoint());
			if (index < 0) {
				return;
			}
			final Bookmark bm = (Bookmark)bookmarks.getBookmarkEntries().get(index);

			// Every press arrives here, including those of a double-click; the popup opens only
			// when the right-button or Shift bit is set in the modifiers.
			if((mod & InputEvent.BUTTON3_MASK) != 0 || (mod & InputEvent.SHIFT_MASK) != 0){
				JPopupMenu pm = new JPopupMenu("Actions");
				pm.add(new AbstractAction("Bookmark Info"){
					public void actionPerformed(ActionEvent e){
				    	// The first call erases the info panel and the later calls append, so the
				    	// panel ends up holding just these lines; nothing shows when there is no
				    	// info panel.
				    	showInfo("Bookmark Info:\n",true);
						showInfo("Name: " + bm.name + '\n',false);
						showInfo("URL: " + bm.url + '\n',false);
						showInfo("Search Service: " + bm.searchService + '\n',false);
						showInfo("Corpus Structure Service: " + bm.corpusStructureService + '\n',false);
						showInfo("Description: " + bm.description + '\n',false);
					}
				});
				// Delete is offered only for bookmarks whose saveInFile flag is set; the others
				// get only the Info action.
				if(bm.saveInFile){
					pm.add(new AbstractAction("Delete Bookmark"){
						public void actionPerformed(ActionEvent e){
						 	bookmarks.remove(index);
						 	bookmarkList.setListData(bookmarks.getBookmarkEntries());
							RepaintManager.currentManager(bookmarkList).addInvalidComponent(bookmarkList);
						}
					});
				}
				pm.show(bookmarkList, e.getX(), e.getY());
			}
		}
	};

    HierarchicalNode topNode;
    HierarchicalNode selNode;

    String _corpusStructureService = "";

    /**
     * Takes the service name from topNode when it is an XmlFileNode or CorSesBCnode; a null
     * topNode, another node type, or a null or empty name all fall back to
     * Browser.defCorpusStructure.
     */
    public CorpusStructure getTopNodeCorpusStructure(){
       	String csname = null;
		if (topNode != null) {
		    if (topNode instanceof XmlFileNode) {
				csname = ((XmlFileNode)topNode).getCorpusStructureService();
		    } else if (topNode instanceof CorSesBCnode) {
				csname = ((CorSesBCnode)topNode).getCorpusStructureService();
		    }
		}
		if (csname != null && !csname.equals("")) {
		    return CorpusStructure.get(csname);
		}
		return Browser.defCorpusStructure;
    }

    public String getCurrentCorpusStructureService(){
       	return _corpusStructureService;
    }

    /**
     * Starts empty; the constructor replaces an empty value with the current corpus structure's
     * search service, and MD Search passes it to MDSearchTool.
     */
    String _searchService = "";

    public String getCurrentSearchService(){
       	return _searchService;
    }

    static {
		if (BCApp.debug) System.out.println("BrowseTool: static initialiser");
		// Runs once when the class is initialised, so the factory exists before any constructor or
		// listener uses it.
		nodeFactory = new HierarchicalNodeFromURLFactory();
    }

    /**
     * Returns the most recently created BrowseTool instance or null.
     *
     * @return The most recently created BrowseTool or null
     */
    public static BrowseTool getCurrentBrowseTool() {
        return currentBrowseTool;
    }

    public BrowseTool() {
		// The tree panel is created with a null root node in this case.
		this((HierarchicalNode) null);
    }

    /**
     * @param url
     */
    public BrowseTool(String url) {
        // The factory turns the URL string into the root node before the main constructor runs.
        this(nodeFactory.createHierarchicalNode(url));
    }

    /**
     * @param context
     * @param url
     */
    public BrowseTool(OurURL context, String url) {
        this(nodeFactory.createHierarchicalNode(context, url));
    }


    /**
     * @param hnode
     */
    public BrowseTool(HierarchicalNode hnode) {
		// Note: hnode may be null!
		System.out.println("BrowseTool constructor: " + hnode);

		// Set first so that code run during construction and calling getCurrentBrowseTool sees
		// this window.
		currentBrowseTool = this;

		// createMenuBar checks Browser.browseTools, so whether this window gets Exit or Close
		// depends on that registry's state at construction time; it also attaches the matching
		// window listener.
		setJMenuBar(createMenuBar());

		_actionPanel = new GBJPanel();
		_leftPanel = new GBJPanel();

		// Bookmarks in the actionPanel
		JLabel archive_history_label = new JLabel("Bookmarks");

		// set data
		bookmarkList = new JList(bookmarks.getBookmarkEntries());

		JScrollPane historyPane = new JScrollPane(bookmarkList);
		historyPane.setPreferredSize(new Dimension(150, 150));
		historyPane.setMinimumSize(new Dimension(150, 100));

		bookmarkList.addMouseListener(bookmarkMouseListener);

		// setCellRenderer to color the bookmark list
		bookmarkList.setCellRenderer(new BookmarkListCellRenderer());

		//add MouseMotionListener for Tooltip of every ListCell
		bookmarkList.addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent e){
				int index = bookmarkList.locationToIndex(e.getPoint());
				if (index>-1){
					Bookmark bm = (Bookmark)bookmarks.getBookmarkEntries().get(index);
					bookmarkList.setToolTipText(bm.name);
				}
			}
		});

		// Bookmarks
		_actionPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		// Corpora
		_dirBrowsPanel = new DirBrowsPanel(this, hnode);
		_dirBrowsPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		// The label sits in row 0 with no vertical weight and the list in row 1 with weight 100;
		// in the left panel the bookmarks take row 0 with vertical weight 0 and the tree row 1
		// with weight 20, so extra height goes to the tree. Layout exceptions are printed and
		// construction goes on.
		try {
			_actionPanel.addComponent(archive_history_label, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0);
			_actionPanel.addComponent(historyPane, 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 100, 100);
			_leftPanel.addComponent(_actionPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);
			_leftPanel.addComponent(_dirBrowsPanel, 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 2, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}

	    if (Browser.useDescriptionPanel) {
			_descriptionPanel = new TextPanel("Description",0,0);
			_descriptionPanel.setBorder(BorderFactory.createLineBorder(Color.black));
	    }

	    if (Browser.useInfoPanel) {
			_infoPanel = new HTMLTextPanel("Info/Content", this);
			_infoPanel.setBorder(BorderFactory.createLineBorder(Color.black));
	    }

		// the menubar is added to the frame with setJMenuBar above

		try {
	        // Chooses one of four layouts from the two flags; the fields for disabled panels stay
	        // null, which the show methods check for.
	        if (Browser.useInfoPanel && Browser.useDescriptionPanel) {
				_right_split_pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _descriptionPanel, _infoPanel);
				_main_split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _leftPanel, _right_split_pane);
				addComponent(_main_split_pane, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
	        } else if (Browser.useDescriptionPanel) {
	            _main_split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _leftPanel, _descriptionPanel);
				addComponent(_main_split_pane, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
	        } else if (Browser.useInfoPanel) {
	            _main_split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _leftPanel, _infoPanel);
				addComponent(_main_split_pane, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
	        } else {
				addComponent(_leftPanel, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
	        }
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    // Fills the search service only when it is still empty.
	    if (_searchService.equals("")) {
	   		_searchService = CorpusStructure.getCurrent().getSearchService();
	    }

		// If the host name cannot be resolved it stays empty, giving a title like "<application>
		// on ".
		String localhost = "";
	    try {
			localhost = InetAddress.getLocalHost().getHostName();
	    }
		catch(UnknownHostException e) {
		}

		this.setTitle(Browser.applicationName + " on " + localhost);

	    // selected nodes
	    // load a previously saved selection of corpora, if any

	    File scf = new File(BCApp.cacheDir, Browser.selectedCorporaFileName);
	    // Loaded after _dirBrowsPanel exists, so the saved selection can be applied to the tree.
	    if (scf.exists()) {
	    	loadSelectedSet(scf);
	    }

		// Sized and shown only after every panel is in place.
		setSize(Browser.width,Browser.height);
	    setVisible(true);
    }

    /**
     * Creates the menubar for this BrowseTool;
     *
     * @return the menubar
     */
    protected JMenuBar createMenuBar() {
		menuBar = new JMenuBar();

		//Build the first menu.
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');

		// CorEx mode drops Open File, Preferences and Check CV's, and instead adds the content,
		// syntax, statistics and lexicon entries to the Search menu.
		if (!Browser.corexMode) {
			JMenuItem openFileMenuItem = new JMenuItem("Open File");
			openFileMenuItem.setMnemonic('O');
			openFileMenuItem.setActionCommand("Open File");
			openFileMenuItem.addActionListener(this);
			fileMenu.add(openFileMenuItem);
	    }

		// When the registry is empty this window gets Exit, which ends the JVM; otherwise it gets
		// Close, which disposes only this window. The window's close button follows the same
		// choice through WindowController.
		if (Browser.browseTools.size() == 0) {

			JMenuItem exitMenuItem = new JMenuItem("Exit");
			exitMenuItem.setMnemonic('E');
			exitMenuItem.setActionCommand("Exit");
			exitMenuItem.addActionListener(this);
			fileMenu.add(exitMenuItem);

	        // catch the windowClosing event
	        this.addWindowListener(new WindowController(this, true));
		} else {
			JMenuItem closeMenuItem = new JMenuItem("Close");
			closeMenuItem.setMnemonic('C');
			closeMenuItem.setActionCommand("Close");
			closeMenuItem.addActionListener(this);
			fileMenu.add(closeMenuItem);

	        // catch the windowClosing event
	        this.addWindowListener(new WindowController(this, false));
		}

		// options menu
		JMenu optionsMenu = new JMenu("Options");
		optionsMenu.setMnemonic('O');

		if (!Browser.corexMode) {
			JMenuItem prefsMenuItem= new JMenuItem("Preferences");
			prefsMenuItem.setMnemonic('P');
			prefsMenuItem.setActionCommand("Preferences");
			prefsMenuItem.addActionListener(this);
			optionsMenu.add(prefsMenuItem);
		}

		JMenuItem confMenuItem = new JMenuItem("Configuration info");
		confMenuItem.setMnemonic('C');
		// The command string differs from the label; actionPerformed matches command strings, so
		// the two places must stay in step (likewise "MD Search", "Search" and "Syntax").
		confMenuItem.setActionCommand("Config");
		confMenuItem.addActionListener(this);
		optionsMenu.add(confMenuItem);

	    if (!Browser.corexMode) {
	    	// Starts from the shared BCApp.checkCV flag, which itemStateChanged writes back; in
	    	// CorEx mode this item stays null.
	    	checkCVMenuItem = new JCheckBoxMenuItem("Check CV's", BCApp.checkCV);
	    	checkCVMenuItem.setMnemonic('e');
	    	checkCVMenuItem.addItemListener(this);
	    	optionsMenu.add(checkCVMenuItem);
	    }

	    // add CheckboxItem to show/hide bookmarks
		bookmarkMenuItem = new JCheckBoxMenuItem("Show/Hide bookmarks",true);
		bookmarkMenuItem.setMnemonic('b');
		bookmarkMenuItem.addItemListener(this);
		optionsMenu.addSeparator();
	    optionsMenu.add(bookmarkMenuItem);

	    // add search menu (for both main and corex modes)
	    JMenu searchMenu = new JMenu("Search");
	    searchMenu.setMnemonic('S');

	    if (Browser.mdSearchMode) {

			JMenuItem mdSearchMenuItem= new JMenuItem("Metadata Search");
			mdSearchMenuItem.setMnemonic('M');
			mdSearchMenuItem.setActionCommand("MD Search");
			mdSearchMenuItem.addActionListener(this);
			searchMenu.add(mdSearchMenuItem);

	    }

	    // in CorEx mode add entries for content, syntax, statistics and lexicon
	    if (Browser.corexMode) {
			JMenuItem conSearchMenuItem = new JMenuItem("Content Search");
			conSearchMenuItem.setMnemonic('C');
			conSearchMenuItem.setActionCommand("Search");
			conSearchMenuItem.addActionListener(this);
			searchMenu.add(conSearchMenuItem);

			JMenuItem synSearchMenuItem = new JMenuItem("Syntax Search");
			synSearchMenuItem.setMnemonic('T');
			synSearchMenuItem.setActionCommand("Syntax");
			synSearchMenuItem.addActionListener(this);
			searchMenu.add(synSearchMenuItem);

			JMenuItem statsMenuItem = new JMenuItem("Statistics");
			statsMenuItem.setMnemonic('t');
			statsMenuItem.setActionCommand("Statistics");
			statsMenuItem.addActionListener(this);
			searchMenu.add(statsMenuItem);

		    // The lexicon entry is added only when the class is available; actionPerformed checks
		    // again before opening it.
		    if (BCApp.toolAvailable("mpi.lexicon.search.cgn.LexiconTool")){
				String appName = "Lexicon Tool";
				JMenuItem lexMenuItem = new JMenuItem(appName);
				lexMenuItem.setMnemonic('l');
				lexMenuItem.setActionCommand("Lexicon");
				lexMenuItem.addActionListener(this);
				searchMenu.add(lexMenuItem);
		    }else{
				System.out.println("No lexicon tool available");
			}
	    }

		// Help menu
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');
		JMenuItem aboutMenuItem = new JMenuItem("About");
		aboutMenuItem.setMnemonic('A');
		aboutMenuItem.setActionCommand("About");
		aboutMenuItem.addActionListener(this);
		helpMenu.add(aboutMenuItem);

		//Add menus to menubar

		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);
		menuBar.add(searchMenu);
		menuBar.add(helpMenu);

		return menuBar;
    }


    /*
     * Get the text panel to show
     */
    public TextPanel getDescriptionPanel() {
		return _descriptionPanel;
    }

    /**
     * The info and content accessors read and write the same field, so showInputStream and
     * showInfo/showHtmlString overwrite each other's output.
     */
    public HTMLTextPanel getInfoPanel() {
		return _infoPanel;
    }

    public HTMLTextPanel getContPanel() {
		return _infoPanel;
    }

    public void setDescriptionPanel( TextPanel tp) {
		_descriptionPanel = tp;
    }

    public void setInfoPanel( HTMLTextPanel tp) {
		_infoPanel = tp;
    }

    public void setContPanel( HTMLTextPanel tp) {
		_infoPanel = tp;
    }

    public DirBrowsPanel getDirBrowsPanel() {
		return _dirBrowsPanel;
    }

	public void newtree(HierarchicalNode node)
	{
		getDirBrowsPanel().newtree(node);
	}

    /**
     * Display InputStream
     *
     * @param in
     * @param mimetype
     */
    public boolean showInputStream(InputStream in, String mimetype) {

		if (BCApp.debug) System.out.println("showInputStream: " +mimetype);
		System.out.println("showInputStream: " +mimetype);

		if (getContPanel() != null) {
	    	getContPanel().clear();

		try {
				getContPanel().read(in, mimetype);

		getContPanel().showPosition(0);	// show start
	    } catch (IOException e) {
		getContPanel().setText("Error reading inputstream: " +e);
		System.err.println("showInputStream: Error IOException: " +e);
		return false;
	    }
		}
		return true;
    }

    /**
     * Displays the passed info in the infopanel.
     * If you set "erase" true, the info panel is cleared first.
     */
    public void showInfo(String info, boolean erase) {
		// Null and empty input both become the placeholder text. Appending works by reading the
		// whole current text and setting it back with the new text added.
		if (info == null) {
	    	info = "<No Info>";
		}
		if ( info.equals("") ) {
	    	info = "<No Info>";
		}

		if (getInfoPanel() != null) {
			if (erase) {
			getInfoPanel().setText(info);
			}
			else {
			// just append new text
			String old = getInfoPanel().getText();
			getInfoPanel().setText(old + info);
			}
		}
    }

	/**
     * Displays the passed HTML string in the infopanel.
     */
    public void showHtmlString(String html) {
		System.out.println("Browsetool->ShowHtmlString");
		// Null and empty input are both replaced by a minimal HTML page saying No Info.
		if (html == null) {
	    	html = "<html><head></head><body><h1>No Info</h1></body></html>";
		}
		if ( html.equals("") ) {
	    	html = "<html><head></head><body><h1>No Info</h1></body></html>";
		}

		if (getInfoPanel() != null) {
			getInfoPanel().setHTMLText(html);
		} else {
			System.out.println("Error displaying HTML (BrowseTool)");
		}
    }

    /**
     * Displays the passed description in the description panel.
     * If you set "erase" true, the description panel is cleared first.
     */
    public void showDescription(String description, boolean erase) {
		// Placeholder substitution happens before the panel check; when no description panel
		// exists the call does nothing.
		if (description == null) {
		    description = "<No Description>";
		}
		if ( description.equals("") ) {
		    description = "<No Description>";
		}
		if (getDescriptionPanel() == null) {
		    return;
		}
		if (erase) {
		    getDescriptionPanel().setText(description);
		}
		else {
		    getDescriptionPanel().append(description);
		}
    }

    /**
     * Repainting this window repaints only the tree panel.
     */
    public void repaint() {
		_dirBrowsPanel.repaint();
    }

    public void actionPerformed(ActionEvent e) {
		if (BCApp.debug) System.out.println("Innerclass; Command: " + e.getActionCommand());

		// Each command is tested in its own if; since the strings all differ, one event runs at
		// most one branch.
		if (e.getActionCommand().equals("Open File")) {
	    	JFileChooser chooser = new JFileChooser();
	    	chooser.setDialogType(JFileChooser.SAVE_DIALOG);
	    	int rv = chooser.showOpenDialog(this);
	    	if (rv == JFileChooser.APPROVE_OPTION) {
				// The chosen file's path goes through the same factory call as the URL constructor
				// and becomes the new tree root.
				newtree(nodeFactory.createHierarchicalNode(chooser.getSelectedFile().toString()));
				_dirBrowsPanel.repaint();
			}
		}

		if (e.getActionCommand().equals("Exit")) {
			exit();
		}

		if (e.getActionCommand().equals("Close")) {
			close();
		}

		if (e.getActionCommand().equals("About")) {
			if (BCApp.debug) System.out.println("About");
			JOptionPane.showMessageDialog(null, Browser.applicationName + '\n' +
				       		" Version " + Browser.version
				       		+ " Build " + Browser.build
				       		+ " Date " + Browser.date + '\n' + BCApp.AUTHOR + '\n' + BCApp.AUTHOR_2 + '\n' + BCApp.AUTHOR_3 + '\n',
			   		"Info",JOptionPane.INFORMATION_MESSAGE);
		}

		if (e.getActionCommand().equals("Preferences")) {
			if (BCApp.debug) System.out.println("Preferences");
			PreferencesDialog dialog = Browser.getPreferencesDialog(this);
			dialog.setVisible(true);
		}

		if (e.getActionCommand().equals("Config")) {
			if (BCApp.debug) System.out.println("Configuration info");
			JOptionPane.showMessageDialog(this, Browser.getConfigurationInfoPanel(),
			"Info", JOptionPane.INFORMATION_MESSAGE);
		}

		if ( e.getActionCommand().equals("Search") ) {
			if (BCApp.debug) System.out.println("Search");
			CGNSearchFrame sap = CGNSearchFrame.getInstance(this);
			sap.setVisible(true);
		}

		if ( e.getActionCommand().equals("Syntax") ) {
			if (BCApp.debug) System.out.println("Syntax Search");
			// Deferred with invokeLater so TIGERSearch starts after this event is handled; the
			// corpus root is the SyntaxCorpusRoot system property, which is null when unset.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					BrowseTool.currentBrowseTool.getTopNodeCorpusStructure();
					StartTIGERSearch.start(System.getProperty("SyntaxCorpusRoot"), BrowseTool.this);
				}
			});
		}

		if ( e.getActionCommand().equals("MD Search") ) {		// Metadata Search
			if (BCApp.debug) System.out.println("MD Search");

	    	// A new MDSearchTool is created on every selection, and the field then points at the
	    	// newest one; each is given the current search service.
	    	mdsgui = new MDSearchTool(this, MDSearchConfig.get());

	    	mdsgui.setSearchService(_searchService);
		}

		if ( e.getActionCommand().equals("Statistics") ) {
			if (BCApp.debug) System.out.println("Statistics");
	   		// The returned instance is not kept here.
	   		StatisticsPanel.getInstance(this);
		}
		if ( e.getActionCommand().equals("Lexicon") ) {
			if (BCApp.debug) System.out.println("Lexicon");
		    // Checked again here as well as when the menu was built.
		    if (BCApp.toolAvailable("mpi.lexicon.search.cgn.LexiconTool")){
				LexiconTool ltool = LexiconTool.getInstance();
				ltool.setVisible(true);
	    	}
	    	else System.err.println("Cannot find LexiconTool class");
		}
	} // method actionPerformed


    public void itemStateChanged( ItemEvent e ) {

		// BCApp.checkCV is a class-level flag, so toggling it in one window changes it for all
		// windows.
		if ( e.getItemSelectable() == checkCVMenuItem ) {
	    	if (BCApp.debug) System.out.println("Check CV changed");
	    	if ( e.getStateChange() == ItemEvent.SELECTED ) {
				BCApp.checkCV = true;
	    	}
	    	else {
				BCApp.checkCV = false;
	    	}
		}
		// for bookmarks
		else if ( e.getItemSelectable() == bookmarkMenuItem ) {
			if (BCApp.debug) System.out.println("Show/Hide bookmarks changed");
			if ( e.getStateChange() == ItemEvent.SELECTED ) {
				try {
					// Re-adds the bookmarks in grid row 0 with the same constraints as the
					// constructor; revalidate then lays out the left panel again.
					_leftPanel.addComponent(_actionPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);
					_leftPanel.revalidate();
				} catch (Exception ee) {
				 	ee.printStackTrace();
				}
	    	}
	    	else {
				_leftPanel.remove(_actionPanel);
				_leftPanel.revalidate();
	    	}
		}
    }


    /**
     * Saves bookmarks and user properties, and in CorEx mode ends TIGERSearch, all before
     * System.exit, which does not return.
     */
    protected void exit() {
		if (BCApp.debug) System.out.println("Exit");
	    Bookmarks.getBookmarks().save();
		// save changes in preferences
		BCApp.saveUserProperties(BCApp.userPropertiesFileName);
		if (Browser.corexMode) {
			StartTIGERSearch.endTIGERSearch();
		}
		System.exit(0);
    }


    /**
     * Removes this window from the Browser registry and disposes it; unlike exit, it saves
     * nothing.
     */
    protected void close() {
		if (BCApp.debug) System.out.println("Close");
		Browser.removeBrowseTool(this);
		this.dispose();
    }


    //
    // Dealing with cached CorpusLists
    //


    /**
     * loads a cached previously selected set of corpora.
     */
    public int loadSelectedSet(File file) {

    	CorpusList cl = null;

    	try {
    		cl = new CorpusList(new OurURL("file", "", file.getPath()));
    	}
    	catch (Exception e) {
    	}

    	if (cl == null) {
    		return 0;
    	}

    	if (_dirBrowsPanel != null) {
			_dirBrowsPanel.setSelectedNodes(cl.getEntries());
    	}

    	return cl.size();
    }


    /**
     *
     * @return Vector a vector with HierarchicalNodes
     */
    public Vector getSelectedNodes() {
    	System.out.println("BrowseTool: getSelectedNodes() called");
    	// Delegates to the tree panel, which the constructor always creates.
    	return _dirBrowsPanel.getSelectedNodes();
    }

    /**
     * Returns an XML string with selected nodes
     *
     * @return String
     */
	public String getSelectedNodesXmlSpec() {
    	System.out.println("BrowseTool: getSelectedNodesXmlSpec() called");
    	return _dirBrowsPanel.getSelectedNodesXmlSpec();
	}

    /**
     * Returns a list of the selected search files.
     */
    public Vector getSelectedSearchFiles() {
    	System.out.println("BrowseTool: getSelectedSearchFiles() called");
    	return _dirBrowsPanel.getSelectedSearchFiles();
    }


    /**
     * Makes an array of arguments for the passed object; the object should be a string
     * (has a toString method). Tries to separate a string at spaces or tabs outside of quotes.
     *
     * @param obj
     * @return the separated arguments
     */
    static public String[] getCMDArguments(Object obj) {
    	// first rewrite to String
    	String str;
    	Vector varg;
    	// Throws NullPointerException for a null obj. An empty or all-blank string gives an empty
    	// array.
    	str = obj.toString();
    	int idx = 0;
    	int isp = 0, isq1 = 0, isq2 = 0;
    	varg = new Vector(2);
    	while (idx < str.length()) {
    		while (idx < str.length() && (str.charAt(idx) == ' ' || str.charAt(idx) == '\t')) idx++;
    		if (idx == str.length()) break;
    		isp = str.indexOf(' ', idx);
    		isq1 = str.indexOf('\"',idx);
    		// Because && binds tighter than ||, this reads as: a space exists and comes before the
    		// next quote, or a space exists and no quote remains. Example: for run "a b" c, idx 0
    		// takes "run" (space at 3, quote at 4). At idx 4 the space at 6 lies after the quote,
    		// so the quoted "a b" is taken. At idx 10 neither a space nor a quote remains, so c
    		// takes the rest: run, a b, c.
    		if (isp > -1 && isp < isq1 || isp > -1 && isq1 == -1) {
    			varg.add(str.substring(idx, isp));
    			idx = isp+1;
    		}
    		else {
    			if (isq1 != -1) {
    				isq2 = str.indexOf('\"',isq1+1);
    				if (isq2 != -1) {
    					// Text right before a quote becomes its own argument, so x"y z" gives x
    					// and y z.
    					if (idx < isq1) varg.add(str.substring(idx,isq1));
    					varg.add(str.substring(isq1+1,isq2));
    					idx = isq2+1;
    				}
    				else {
    					// unmatched quote: take the rest as one argument
    					varg.add(str.substring(idx));
    					idx = str.length();
    				}
    			}
    			else {
    				varg.add(str.substring(idx));
    				idx = str.length();
    			}
    		}
    	}
    	return (String[])varg.toArray(new String[0]);
    }

	
	
	
    /**
     * Handles window closing (the exit button of the window).
     * Overrides the windowClosing method only.
     * 
     */
    private static class WindowController extends WindowAdapter {

		/**
		 * Set when the menu is built: true for the window that got Exit, false for windows that
		 * got Close.
		 */
		boolean canExit;
		private final BrowseTool browseTool;

		/**
		 * Constructor takes the BrowseTool to which the WindowListener is added.
		 *
		 * @param browseTool
		 * @param exit
		 */
		WindowController(BrowseTool browseTool, boolean exit) {
		    this.browseTool = browseTool;
		    canExit = exit;
		}

		/**
		 *  overrides the windowClosing event
		 *
		 * @param e
		 */
		public void windowClosing(WindowEvent e) {
		// The close button does the same as the File menu entry this window received, either
		// exiting the application or closing just this window.
		if (canExit) {
		    browseTool.exit();
		}
		else {
		    browseTool.close();
		}
    }
}

} // class BrowseTool
