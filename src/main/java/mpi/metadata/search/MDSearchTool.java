/*
 * Provides a Swing window in which metadata queries are built row by row, sent to one or more
 * search services and saved as a corpus file. Each row in qitems is a QueryUIitem. Its cascading
 * path combo boxes are built recursively by createCBs from the active MDSearchConfig, and they end
 * in a value field whose class depends on the selected item's type. After every edit,
 * writeQueryString rewrites the editable text panel with one path=value line per row, and
 * startSearch hands that text to each MDSearchEngine together with a session domain and a corpus
 * structure service. Engines report back through progress(), which uses the shared counters n_ss
 * and ss_finished to drive the progress bar and re-enable Search, while results collect in the
 * shared searchResults that handleResult and createSearchResultCorpus read.
 */
package mpi.metadata.search;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import mpi.bc.BCApp;
import mpi.bc.BCNodeId;
import mpi.bc.BrowseTool;
import mpi.bc.Browser;
import mpi.bc.CorpusStructure;
import mpi.bc.GBJFrame;
import mpi.bc.GBJPanel;
import mpi.bc.HierarchicalNode;
import mpi.bc.HierarchicalNodeFromURLFactory;
import mpi.bc.PropertiesWithSystemPrecedence;
import mpi.bc.TextPanel;
import mpi.bc.XMLUtil;
import mpi.eudico.search.advanced.ResultHandler;
import mpi.eudico.search.advanced.SearchResultPanel;
import mpi.metadata.tools.mdeditor.app.imdi.IMDIEditor;

/**
 * Associated with a BrowseTool
 */

public class MDSearchTool extends GBJFrame
    implements ResultHandler, ActionListener {
    
    /**
     * Size of the separate frame made by createFrame; the search window itself is sized to 700 by
     * 400 in the constructor.
     */
    public static int width = 400;
    public static int height = 300;
    // define height of (some of the) view's components 
    public static int maxHeight = 36;
    /**
     * Maximum width given to every value field; maxHeight caps both the value fields and the
     * New/Delete button column.
     */
    public static int maxWidth = 200;
    
    /**
     * In this class only main sets it, and createFrame uses it as the frame title.
     */
    public static String applicationName;
    public static String version;
    public static String build;
    public static Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 11);

    /**
     * Filled by init() from BCApp.myProperties; only the two MDSearchTool keys read there are
     * taken from it.
     */
    public static PropertiesWithSystemPrecedence myProperties;
    // default profile
    public static String defSearchProfile = "SESSION.Profile.xml";
    // default searchservice
    public static String mdDefSearchFile = "";
    /**
     * Created by the constructor only when the Browser tool is available; while it is null,
     * handleResult ignores Show actions.
     */
    protected static HierarchicalNodeFromURLFactory nodeFactory = null;
    /**
     * Relative resource folder for the row button icons, resolved against the OptionButtonPanel
     * class.
     */
    private static String iconpath = "resources/";
    /**
     * True only after main has run; createMenuBar reads it to choose between an Exit item that
     * ends the JVM and a Close item that only disposes this window.
     */
    private static boolean standalone = false;
    /**
     * Raised by the Stop action and cleared at the start of each search; startSearch consults it
     * before creating each engine.
     */
    private static boolean stop_execution = false;
    
    /**
     * Overrides the two static defaults with the MDSearchTool.mdDefSearchFile and
     * MDSearchTool.defSearchProfile properties when those keys are present, and keeps the defaults
     * otherwise. It reads BCApp.myProperties, so main calls BCApp.init() first, and it must
     * precede MDSearchConfig.set, which receives the resulting values.
     */
    public static void init()  {
    	myProperties = BCApp.myProperties;        
	    System.out.println("MDSearchTool:init() called");
   	    if (myProperties.getProperty("MDSearchTool.mdDefSearchFile") != null) {
   	        mdDefSearchFile = myProperties.getProperty("MDSearchTool.mdDefSearchFile");
            }
   	    if (myProperties.getProperty("MDSearchTool.defSearchProfile") != null) {
   	        defSearchProfile = myProperties.getProperty("MDSearchTool.defSearchProfile");
            }
        System.out.println("defSearchProfile = "+defSearchProfile);
        System.out.println("mdDefSearchFile = "+mdDefSearchFile);
	}
    
    /**
     * Applications entry point (standalone application)
     */    
    public static void main (String[] args) {
        // Must be set before the constructor runs, because createMenuBar reads it to build the
        // Exit item and the exiting window listener.
        standalone = true;
        BCApp.init();
        BCApp.AUTHOR="(C) MPI";
	    applicationName = "IMDI-BCSearchTool";
        init();
        // Uses the values init() just read, so the order of these two calls matters.
        MDSearchConfig.set(BCApp.cacheDir, defSearchProfile, mdDefSearchFile);
	    if (BCApp.toolAvailable("mpi.bc.Browser")) {
	        Browser.initSt();
	        CorpusStructure.get("", "mpi", "", ""); // Initialize the corpus structure
	    }
	    MDSearchTool.createFrame();
        MDSearchConfig scfg = MDSearchConfig.get();
        // Without a loaded profile there is nothing to build rows from, so the application ends
        // without opening a search window.
        if (scfg != null && scfg.getStatus()) {
            MDSearchTool thisSearchTool = new MDSearchTool(null, scfg);
            // The constructor has already filled the field with the profile's default search file
            // path; this replaces it with mdDefSearchFile, which stays empty unless the property
            // was set.
            thisSearchTool.setSearchService(mdDefSearchFile);
        } else {
            System.exit(0);
        }
    }

    /**
     * Builds the File menu whose action commands are dispatched by actionPerformed, leaving out
     * Change Profile in corex mode. The last item and the window listener are chosen together from
     * standalone, so the title-bar close button behaves like the menu item: exit in standalone
     * mode, dispose otherwise.
     */
    protected JMenuBar createMenuBar() {	
        menuBar = new JMenuBar();
        JMenuItem anItem;
        JMenu aMenu = new JMenu("File");
        aMenu.setMnemonic('F');
        if (! Browser.corexMode) { 
            anItem = new JMenuItem("Change Profile");
            anItem.setMnemonic('P');
            anItem.setActionCommand("Change Profile");
            anItem.addActionListener(this);
            aMenu.add(anItem);
        }
        if (standalone) {
            anItem = new JMenuItem("Exit");
            anItem.setMnemonic('X');
            anItem.setActionCommand("Exit");
            addWindowListener(new WindowController(this, true));
        } else {
            anItem = new JMenuItem("Close");
            anItem.setMnemonic('C');
            anItem.setActionCommand("Close");
            addWindowListener(new WindowController(this, false));
        }
        anItem.addActionListener(this);
        aMenu.add(anItem);
        menuBar.add(aMenu);
        return menuBar;
    }

    /**
     * The text may name several services separated by semicolons; startSearch splits it and
     * creates one engine per service.
     */
    public String getSearchService() {
        return _searchFileField.getText();
    }
    public void setSearchService(String fn) {
        _searchFileField.setText(fn);
    }

    /**
     * idx and n do not affect the result; this behaves like the one-argument form.
     */
    public void setSearchService(String fn, int idx, int n) {
        _searchFileField.setText(fn);
    }

    /**
     * Used as the base file name, with .imdi appended, when results are saved.
     */
    String getResultCorpusName() { return _nameField.getText();};
    
    /**
     * Holds the widgets of one query row. comboBoxes index 0 is the fixed Session combo and each
     * later index is one deeper path level. glue sits between the last combo and valueField so the
     * value field is pushed to the right. The constructor places opPanel first in the row panel,
     * before any combo.
     */
    class QueryUIitem {
        OptionButtonPanel opPanel;
        Vector comboBoxes;
        IMDIValueField valueField;
        JPanel qPanel;
        Component glue;
        
        QueryUIitem (Vector cbs, IMDIValueField vf, JPanel qp) {
            opPanel = new OptionButtonPanel(this);
            comboBoxes = cbs;
            valueField = vf;
            qPanel = qp;
            qp.add(opPanel);
        }
    }
    
    /**
     * Rows in display order; a row's position here is the vidx used by all listeners and lookups,
     * so inserting or removing a row shifts the indices of the rows after it.
     */
    LinkedList qitems = new LinkedList();
    
    BrowseTool _browsetool=null;
    MDSearchConfig _mdSearchConfig;
    GBJPanel _searchPanel;
    TextPanel _textPanel;
    private JMenuBar menuBar;
    /**
     * The constructor replaces this instance with a new empty field before adding it to the
     * window, so this initial text is never shown.
     */
    JTextField _searchFileField = new JTextField("dbx.txt");
    JLabel _searchFileLabel = new JLabel("Search Service: ");
    SearchResultPanel _resultPanel;
    /**
     * Its text names the results file written by the Create action.
     */
    JTextField _nameField = new JTextField("results");
    JSplitPane _split_pane_outer = null;
    JSplitPane _split_pane_inner = null;
    // maximun vertical index
    int _max_vidx = 0;
    // maximun horizontal index
    int _max_hidx = 0;

    /**
     * startSearch overwrites this for each service, so only the most recently created engine is
     * kept, and Stop calls stopExecution on that one.
     */
    MDSearchEngine sEngine;
    // a vector of metadata paths (and role, value, etc) and the filename (filename,offsets,codes)
    MDSearchResults searchResults;
    int _nresults = 0;
    
    /**
     * Disabled while a search runs; progress() re-enables it when every started service has
     * finished, and Stop re-enables it at once.
     */
    JButton _search_button = null;
    JButton _stop_button = null;
    
    // clean up all UI-components starting from hidx in a query-row
    private void cleanup(int hidx, int vidx) {
        QueryUIitem qi = (QueryUIitem)qitems.get(vidx);
        // Removes from the end down to hidx so the Vector indices of the remaining combos stay
        // valid; e.g. a row with combos 0 to 4 and hidx 2 loses 4, 3 and 2, keeping Session and
        // level 1.
        for (int i=qi.comboBoxes.size()-1; i>=hidx; i--) {
            qi.qPanel.remove(((MDPathItemComponent)qi.comboBoxes.get(i)));
            qi.comboBoxes.remove(i);
        }
        // The glue and value field always follow the combos, so they go too and the caller
        // rebuilds them.
        if (qi.glue != null) {
            qi.qPanel.remove(qi.glue);
            qi.glue = null;
        }
        if (qi.valueField != null) {
            // The field's own remove() runs before the field leaves the panel.
            qi.valueField.remove();
            qi.qPanel.remove(qi.valueField);
            qi.valueField=null;
        }
    }
    
    /**
     * Column of New and Delete buttons at the start of a row. New disables this panel and inserts
     * a row just below; Delete re-enables the row above and removes this one. Starting from a
     * single row, only the last row's buttons therefore stay enabled, and rows are added and
     * removed only at the end. Row 0 cannot be deleted.
     */
    class OptionButtonPanel extends JPanel implements ActionListener {
        JButton _newQueryButton;
        JButton _deleteQueryButton;
        QueryUIitem _qi;
        
        OptionButtonPanel(QueryUIitem qi) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            _qi = qi;
            _newQueryButton = new JButton(new ImageIcon(this.getClass().getResource(iconpath+"newQuery.xbm")));
            _newQueryButton.setMargin(new Insets(0,0,0,0));
            _newQueryButton.setActionCommand("New");
            _deleteQueryButton = new JButton(new ImageIcon(this.getClass().getResource(iconpath+"deleteQuery.xbm")));
            _deleteQueryButton.setMargin(new Insets(0,0,0,0));
            _deleteQueryButton.setActionCommand("Delete");
            _newQueryButton.addActionListener(this);
            _deleteQueryButton.addActionListener(this);
            add(_newQueryButton);
            add(_deleteQueryButton);
            setMaximumSize(new Dimension(16, MDSearchTool.maxHeight));
        }
        
        /**
         * Toggles only the two buttons; the panel's own enabled state is left unchanged because
         * super is not called.
         */
        public void setEnabled(boolean sw) {
            _newQueryButton.setEnabled(sw);
            _deleteQueryButton.setEnabled(sw);
        }
        
        public void actionPerformed(ActionEvent e) {
            // The index is looked up on each click because rows shift; -1 means this row is
            // already gone, and the click is then ignored.
            int vidx = qitems.indexOf(_qi);
            if (vidx >= 0) {
                if (e.getActionCommand().equals("Delete")) {
                    if (vidx != 0) {
                        QueryUIitem qi = (QueryUIitem)qitems.get(vidx-1);
                        qi.opPanel.setEnabled(true);
                        deleteRow(vidx);
                    }
                } else if (e.getActionCommand().equals("New")) {
                    setEnabled(false);
                    newRow(vidx + 1);
                } else {
                    System.out.println("Unexpected action command: "+e.getActionCommand());
                }
            }
        }
    }

    /**
     * Starts with the profile's default search file as the search service.
     */
    public MDSearchTool(BrowseTool theBrowseTool, MDSearchConfig cfg) {
        this(theBrowseTool, cfg, MDSearchConfig.getDefaultSearchFile().getPath());
    }
    
    /**
     * Builds the window. The search panel holds one row panel per query line in a single-column
     * grid, above an inner split of the query text panel and the result panel; the search service
     * row and the button row follow. The first query row is created last, because newRow needs
     * _searchPanel and _split_pane_outer to exist.
     */
    public MDSearchTool(BrowseTool theBrowseTool, MDSearchConfig cfg, String searchService) {
	    super ("IMDI Metadata Search");
        
        setJMenuBar(createMenuBar());
        
        // Without the Browser tool nodeFactory is not created here, and result rows cannot be
        // opened in a BrowseTool.
        if (BCApp.toolAvailable("mpi.bc.Browser")) {
            nodeFactory = new HierarchicalNodeFromURLFactory();
        }

        _browsetool = theBrowseTool;
        _mdSearchConfig = cfg;
        GBJPanel _buttonPanel = new GBJPanel();

        _textPanel = new TextPanel("Query specification and results", 0, 0);
        _textPanel.setEditable(true);
        _searchPanel = new GBJPanel();
        _searchPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        _searchPanel.setLayout(new GridLayout(0,1));

        // Search, Stop and Browse get no explicit action command, so their labels serve as the
        // commands that actionPerformed compares against.
        _search_button = new JButton("Search");
        _search_button.addActionListener(this);
        _stop_button = new JButton("Stop");
        _stop_button.addActionListener(this);
        // This button's label differs from the command actionPerformed expects, hence the explicit
        // Create command.
        JButton _create_button = new JButton ("Save results in:");
        _create_button.setActionCommand("Create");
        _create_button.addActionListener(this);
          
         _nameField.setColumns(16);

        JPanel _searchFilePanel = new JPanel();
	_searchFilePanel.setLayout(new BoxLayout(_searchFilePanel, BoxLayout.X_AXIS));

        _searchFileLabel = new JLabel("Search Service: ");
         // Replaces the field created at construction; setSearchService below writes into this new
         // instance, so it must come after this line.
         _searchFileField = new JTextField();
        _searchFileField.setColumns(16);
        setSearchService(searchService);
        JButton _searchFileButton = new JButton ("Browse");
        _searchFileButton.addActionListener(this);
        
        // An entry stays null when the matching tool is missing. handleResult later tells the
        // actions apart by their Show and Edit prefixes.
        String[] actionNames={null, null};
	    if (BCApp.toolAvailable("mpi.bc.Browser")) {
            actionNames[0]="Show Session";
	        if (!Browser.corexMode &&
	                BCApp.toolAvailable("mpi.metadata.tools.mdeditor.app.imdi.IMDIEditor")) {
                actionNames[1]="Edit Session";
            }
        }
        _resultPanel = new SearchResultPanel(this, actionNames);

        try {
            _split_pane_inner = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _textPanel, _resultPanel);
            _split_pane_outer = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _searchPanel, _split_pane_inner);
            addComponent(_split_pane_outer, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);

            _buttonPanel.add(_search_button);
            _buttonPanel.add(_stop_button);
            _buttonPanel.add(_create_button);
            _buttonPanel.add(_nameField);
            _buttonPanel.add(Box.createHorizontalGlue());
            _searchFilePanel.add(_searchFileLabel);
            _searchFilePanel.add(_searchFileField);
            _searchFilePanel.add(_searchFileButton);
            _searchFilePanel.add(Box.createHorizontalGlue());
            addComponent(_searchFilePanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
            addComponent(_buttonPanel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the first row from the profile root, then writes its path=value line into the
        // text panel.
        newRow(0);
        writeQueryString();
        setSize(700, 400);
        show();
    }

    
    /**
     * Rows are deleted from the highest index down so that each deleteRow call still finds its
     * index valid; one fresh row is then built from the new profile's root.
     */
    private void changeSearchConfig(MDSearchConfig scfg) {
        _mdSearchConfig = scfg;
        for (int i=_max_vidx; i>=0; i--) {
            deleteRow(i);
        }
        newRow(0);
    }
    
    /**
     * Drives row creation and deletion from a combo box. An item starting with New inserts a row
     * below _vidx, and one starting with Delete removes row _vidx. The combo is then put back on
     * index 0 so the same option can be chosen again.
     */
    class OptionMenuItemListener implements ItemListener {
        private int _vidx;
        OptionMenuItemListener(int vidx) {
            _vidx=vidx;
        }
        public void itemStateChanged(ItemEvent e) {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                if (e.getItem().toString().startsWith("New")) {
                    newRow(_vidx+1);
                }
                if (e.getItem().toString().startsWith("Delete")) {
		    deleteRow(_vidx);
                }
                // Reset option menu on each instance
                if (((JComboBox)e.getItemSelectable()).getSelectedIndex() != 0) {
                    ((JComboBox)e.getItemSelectable()).setSelectedIndex(0);
                }
            }
        }
    }
        
    
    
    /**
     * Inserts a row at qitems position vidx. The row gets the fixed Session combo, then one combo
     * per level from createCBs following the first sub-item at each level, then glue and a value
     * field for the deepest selection. The row panel is appended at the bottom of _searchPanel, so
     * screen order matches qitems only when vidx is the last position, as the New button ensures.
     */
    public void newRow(int vidx) {

        // The profile's first item is the root whose sub-items fill the first selectable combo.
        MDPathItem root = (MDPathItem) (_mdSearchConfig.getItems().get(0));

        JPanel qp = new JPanel();
        qp.setLayout(new BoxLayout(qp, BoxLayout.X_AXIS));

        // Assumes the new row is the last one; writeQueryString stops at this index.
        _max_vidx = vidx;
        QueryUIitem qi = null;
        try {
            // the Root of the query !
            MDPathItem sessionItem = new MDPathItem("Session", "Session", false);
            Vector siv = new Vector(1);
            siv.add(sessionItem);
            MDPathItemComponent cb = new MDPathItemComponent(false, siv);
            Vector cbs = new Vector(20);
            cbs.add(0, cb);
            qi = new QueryUIitem(cbs, null, qp);
            qp.add(cb);
            qitems.add(vidx, qi);           
            _searchPanel.add(qp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createCBs returns the index one past the last combo it added. E.g. if the root's first
        // sub-item has children and its first child has none, combos go to 1 and 2 and it returns
        // 3.
        int _max_hidx = createCBs(root, 1, vidx);
        // Glue sits between the combos and the value field; cleanup removes it before a rebuild.
        qp.add(qi.glue = Box.createHorizontalGlue());
	createValueField(_max_hidx+1, vidx);
        _split_pane_outer.resetToPreferredSizes();
        writeQueryString();
        show();
    }
    
    /**
     * Removes the row's panel and entry; later rows move up by one index, and _max_vidx is
     * recomputed from the list size.
     */
    public void deleteRow(int vidx) {
        QueryUIitem qi = (QueryUIitem)qitems.get(vidx);
        if (qi.qPanel!=null) {
            _searchPanel.remove(qi.qPanel);
        }
        qitems.remove(vidx);
        _max_vidx = qitems.size()-1;
        writeQueryString();
        _split_pane_outer.resetToPreferredSizes();
        show();
    }

    /**
     * The deepest combo's selection is the path element the value field applies to.
     */
    private MDPathItem getCurrentItem(int vidx) {
        // the current item at the end of a query-row
        // shalower defined items in query-rows
        // have their previous selected value
        QueryUIitem qi = (QueryUIitem)qitems.get(vidx);
        int lastItemIndex = qi.comboBoxes.size()-1;
        return (MDPathItem)(((MDPathItemComponent)qi.comboBoxes.get(lastItemIndex)).getSelectedItem());
    }
    
    /**
     * Adds a combo for item's sub-items at position hidx of row vidx, then recurses into the first
     * sub-item, so a row always reaches a leaf along first choices. Returns the index after the
     * last added combo. When item has no sub-items (null or empty), nothing is added and hidx
     * itself is returned. Each combo gets a MyItemListener bound to its own hidx and vidx.
     */
    protected int createCBs(MDPathItem item, int hidx, int vidx) {

        QueryUIitem qi = (QueryUIitem)qitems.get(vidx);
        int new_hidx = hidx;
        if (item.getSubItems() != null) {
            if (item.getSubItems().size() != 0) {

                MDPathItemComponent cb = new MDPathItemComponent(item.isMultiple(), item.getSubItems());
                cb.addItemListener(new MyItemListener(hidx, vidx));
                qi.comboBoxes.add(hidx, cb);
                try {
                    qi.qPanel.add(cb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MDPathItem fst = (MDPathItem)(item.getSubItems().get(0));
		        new_hidx = createCBs(fst, hidx+1, vidx);
            }
        }        
	    return new_hidx;
    }

    /**
     * Chooses the value field class from the type of the row's deepest selection. The checks run
     * in order: exact String, then the prefixes CV:, DependCV:, FixedKeyValuePair,
     * FreeKeyValuePair, Age, Date and Boolean, and Numeric, Number or Percentage for the number
     * field. A null or unrecognised type gets a text field typed Unknown. The field is appended at
     * the end of the row panel whatever hidx is.
     */
    protected void createValueField(int hidx, int vidx) {

        QueryUIitem qi = (QueryUIitem)qitems.get(vidx);

	    String type = getCurrentItem(vidx).getType();
        String name = getCurrentItem(vidx).getName();
        // For Key items the tag, not the generic name, labels the field.
        if (name.equals("Key")) { name = getCurrentItem(vidx).getTag(); }
        // Only the fixed key/value field receives the default value.
        String value = getCurrentItem(vidx).getDefaultValue();
	    getCurrentItem(vidx).print();
        // The row index is handed to the field as its callback object.
        Object cbobj = new Integer(vidx);
        if (type != null && type.equals("String")) {
            qi.valueField = new IMDITextValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("CV:")) {
            qi.valueField = new IMDICVValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("DependCV:")) {
            qi.valueField = new IMDIDependCVValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("FixedKeyValuePair")) {
            qi.valueField = new IMDIFixedKVPValueField(name, value, type, cbobj);
	    } else if (type!=null && type.startsWith("FreeKeyValuePair")) {
            qi.valueField = new IMDIFreeKVPValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("Age")) {
            qi.valueField = new IMDIAgeValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("Date")) {
            qi.valueField = new IMDIDateValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("Boolean")) {
            qi.valueField = new IMDIBooleanValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("Numeric")) {
            qi.valueField = new IMDINumberValueField(name, type, cbobj);
	    } else if (type!=null && type.startsWith("Number")) {
            qi.valueField = new IMDINumberValueField(name, type, cbobj);
            } else if (type!=null && type.startsWith("Percentage")) {
            qi.valueField = new IMDINumberValueField(name, type, cbobj);
            } else {
            type = "Unknown";
            qi.valueField = new IMDITextValueField(name, type, cbobj);
        }
        // Caps the size so the BoxLayout row does not stretch the field over the free space.
        qi.valueField.setMaximumSize(new Dimension(maxWidth, maxHeight));
        try {
            qi.qPanel.add(qi.valueField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each change in the field rewrites the query text, which is what the search sends.
        qi.valueField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    writeQueryString();
                }
            });
    }
    
    /**
     * Rebuilds the editable query text with one path=value line per row, from 0 to _max_vidx.
     * startSearch sends this text as the query, so manual edits in the panel are searched until
     * the next rebuild overwrites them.
     */
    void writeQueryString() {
        _textPanel.setText("");
        for (int i=0; i<_max_vidx+1; i++) {            
            _textPanel.append(getTotalPath(i) + "=" + getCurrentValue(i) +'\n');
        }
    }
    
    /**
     * Starts with Session and appends each combo's getPath() from index 1, since index 0 is the
     * fixed Session combo itself.
     */
    public String getTotalPath(int vidx) {
        QueryUIitem qi = (QueryUIitem)qitems.get(vidx);
        StringBuffer sb = new StringBuffer("Session");
        for(int i=1; i<qi.comboBoxes.size(); i++) {
            sb.append(((MDPathItemComponent)qi.comboBoxes.get(i)).getPath());
        }
        return sb.toString();
    }
    
    /**
     * Returns two double-quote characters when the row has no value field yet, e.g. between
     * cleanup and rebuilding.
     */
    String getCurrentValue(int vidx) {
        QueryUIitem qi = (QueryUIitem)qitems.get(vidx);
        if (qi.valueField != null) {
            return qi.valueField.getValue();
        }
        return "\"\"";
    }
  
    // the number of SearchServices
    private int n_ss = 1;
    /**
     * Count of services that have reported full progress in the current search; progress()
     * compares it with n_ss.
     */
    private int ss_finished = 0;
    
    /**
     * Dispatches menu items and buttons by their action command strings.
     */
    public void actionPerformed(ActionEvent e) { 

        if (e.getActionCommand().equals("Change Profile")) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setCurrentDirectory(MDSearchConfig.getProfileDir());
            int rv=chooser.showOpenDialog(this);
            if (rv == JFileChooser.APPROVE_OPTION) {
                // A profile that fails to load leaves the current rows untouched and only shows an
                // error.
                MDSearchConfig scfg = MDSearchConfig.get(chooser.getSelectedFile().toString(), false);
                if (scfg != null && scfg.getStatus()) {
                    changeSearchConfig(scfg);
                } else {
                    JOptionPane.showMessageDialog(null, "Error changing search profile");
                }
            }
        } else if (e.getActionCommand().equals("Exit")) {
            exit();
        } else if (e.getActionCommand().equals("Close")) {
            close();
        
        } else if (e.getActionCommand().equals("Search")) {
            // Search stays enabled when no engine started, so the user can retry at once.
            if (startSearch()>0) {
                _search_button.setEnabled(false);
            }
        } else if (e.getActionCommand().equals("Stop")) {
            // Keeps startSearch from creating further engines and stops the most recent one.
            stop_execution = true;
            if (sEngine != null) {
                sEngine.stopExecution();
            }
            _search_button.setEnabled(true);
        } else if (e.getActionCommand().equals("Create")) {
            createSearchResultCorpus(getResultCorpusName());
        } else if (e.getActionCommand().equals("Browse")) {
            // Browse starts in the search database folder and replaces the whole service field
            // with the chosen path.
            JFileChooser chooser = new JFileChooser(MDSearchConfig.getSearchDBdir());
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            int rv=chooser.showOpenDialog(this);
            if (rv == JFileChooser.APPROVE_OPTION) {
                String filename = chooser.getSelectedFile().getPath();
                setSearchService(filename);
            }
        }
    }
  
  /**
   * Returns the number of engines whose execute() succeeded; 0 means nothing runs. It first builds
   * two tables keyed by single search service names: ssHash maps each name to its session domain,
   * and csHash maps it to its corpus structure service. It then starts one MDSearchEngine per key
   * with the current query text. Hashtable key order is unspecified, so services start in no fixed
   * order.
   */
  private int startSearch() {
      // A fresh container shared with every engine of this search; handleResult and the Create
      // action read it by result index.
      searchResults = new MDSearchResults();
      _resultPanel.reset();
      n_ss=0;
      System.out.println("MDSearchTool: SearchService="+getSearchService());
      stop_execution = false;
      // Any engine still running from a previous search is stopped before new ones start.
      if (sEngine != null) {
          sEngine.stopExecution();
      }
      stop_execution = false;

      // if no CorpusStructureService (and no SearchService either) given & no nodes are selected
      if ((_browsetool != null) && 
          (_browsetool.getSelectedNodes() == null) &&
          (getSearchService() == null || getSearchService().equals(""))) {
          // This check applies only with a BrowseTool. Standalone, an empty field yields no
          // service tokens below, and the method returns 0 without a message.
          JOptionPane.showMessageDialog(null, "No SearchService specified\nSelect corpus first!", "Info", JOptionPane.INFORMATION_MESSAGE);
          return 0;               // error: no search service
      }
   
      Hashtable ssHash = new Hashtable();
      Hashtable csHash = new Hashtable();
      // Selected nodes define the search domain: each node's sessions are merged under every
      // search service that node names.
      if ((_browsetool != null) && (_browsetool.getSelectedNodes() != null) && _browsetool.getSelectedNodes().size() != 0) {
          System.out.println("MDSearchTool: nodes were selected: "+_browsetool.getSelectedNodes());
          Vector selectedCorporaId = _browsetool.getSelectedNodes();
	        // make a distinct set of corpora search services
          for (int i =  0; i < selectedCorporaId.size(); i++) {
              String searchservice = "";
              BCNodeId nid = (BCNodeId) selectedCorporaId.get(i);
              Vector corpora = new Vector();
              Vector sessions = new Vector();
              Vector oldsessions = null;
              corpora.add(nid.path);  // only one
              if (nid.corpusStructureService == null) { // not set
                  // The node object itself is changed, so it keeps this fallback afterwards.
                  nid.corpusStructureService = "/default.hry";
              }
              CorpusStructure cs = CorpusStructure.get(nid.corpusStructureService);
              if (cs != null) {
                  // this computes a domain of session files because we search a searchservice only once
                  System.out.println("MDSearchTool: computing domain of session files for "+nid.path);
                  // Sessions under the node's path form its part of the domain.
                  sessions = cs.getSessionsFromCorpora(corpora);
                  String s = nid.searchService;
                  if (s == null) { // use standard service as backup
                      s = getSearchService();
                      System.out.println("MDSearchTool: selected nodes have no search service, take current: "+ getSearchService());
                  } else {
                      System.out.println("MDSearchTool: selected nodes have search service: "+ s);
                  }
                  // With several nodes, the field ends up showing the service of the last node
                  // whose corpus structure was found.
                  setSearchService(s);
                  // you may combine more SearchServices with ";" for the same set of sessions domain
                  StringTokenizer tokenizer = new StringTokenizer(s, ";");
                  // E.g. node A naming s1;s2 and node B naming s2 give s1 with A's sessions and s2
                  // with A's plus B's sessions. csHash keeps the corpus structure service of the
                  // first node that named each service.
                  while (tokenizer.hasMoreTokens()) {
                      String ss = tokenizer.nextToken();
                      // for each corpus/sessions unique combination a search service is called
                      // the name of the search service is key in the hash
                      // add the nodes sessions the list for this simple search service
                      if ((oldsessions = (Vector)ssHash.get(ss)) == null) {
                          // A copy, so later merges into this entry do not change this node's
                          // sessions vector.
                          ssHash.put(ss, new Vector(sessions)); // a domain of its own for each service
                          // corpus structure service used for setting the session pathes
                          // is used for getting additional nodes for the search result
                          csHash.put(ss, nid.corpusStructureService);
                      } else {
                          // Sessions are appended as they are, so overlapping nodes can add the
                          // same session twice.
                          oldsessions.addAll(sessions);
                          ssHash.put(ss, oldsessions);
                      }
                  }
              } else {
                  System.err.println ("MDSearchTool: error getting CorpusStructureService: "+ nid.corpusStructureService);
              }
          } // for all (selected) nodes
      } else {    
          // no selected nodes, e.g. Search tool alone
          // for each search service a search is called with an empty domain
          StringTokenizer tokenizer = new StringTokenizer(getSearchService(), ";");
          while (tokenizer.hasMoreTokens()) {
              String ss = tokenizer.nextToken();
              // The empty vector is the empty domain handed to the engine.
              ssHash.put(ss, new Vector());
              if (_browsetool != null) {
                  // Prefers the BrowseTool's current corpus structure service and falls back to
                  // the Browser default when it is null or empty.
                  String csname = _browsetool.getCurrentCorpusStructureService();
                  if ((csname != null) && (!csname.equals(""))) {
                      csHash.put(ss, csname);
                  } else {
                      csHash.put(ss, Browser.defCorpusStructure.toString());
                  }
              } else {
                  csHash.put(ss, Browser.defCorpusStructure.toString());
              }
          }
      }
      // here contains ssHash a hash search service <=> domain(vector)  and
      // csHash a hash search service <=> CorpusStructureServices
      int idx=1;
      // Reset before any engine starts so that progress() counts only this search.
      ss_finished=0;
      Enumeration ke = ssHash.keys();
      while (ke.hasMoreElements()) {
          if (! stop_execution) {
              String ss = (String) ke.nextElement();
              // Each engine gets its service, that service's corpus structure service, the query
              // text as currently shown, its session domain, and the shared result panel and
              // results.
              sEngine = new MDSearchEngine(this, ss, (String)csHash.get(ss), _textPanel.getText(), (Vector)ssHash.get(ss), _resultPanel, searchResults);
              // Only engines that report a successful start are counted in n_ss, the divisor used
              // by progress().
              if(sEngine.execute()) {
                  n_ss++;
              }
              idx++;
          }
      }
      return n_ss;
  }

  void indeterminateProgress(boolean sw) {
      _resultPanel.setProgressIndeterminate(sw);
  }
  
  void progressText(String s) {
      _resultPanel.setProgressText(s);
  }
  
  /**
   * Maps one service's progress p, from 0 to 1, onto the whole search as (finished services + p) /
   * n_ss; e.g. with n_ss 2 and one finished, p 0.5 gives 0.75. A p of exactly 1.0 marks a service
   * finished after the fraction is computed. Once all n_ss services have finished, Search is
   * enabled again.
   */
  void progress(float p) {
      float pp = (ss_finished+p)/n_ss;
      if (p == 1.0) {
          ss_finished++;
      }
      _resultPanel.setProgress(pp);
      if (ss_finished == n_ss) {
          _search_button.setEnabled(true);
      } 
  }
     
    /**
     * Writes the current results as an IMDI corpus file named name.imdi in the results folder,
     * with one CorpusLink per result, and returns its path prefixed with file:. Distinct search
     * services and corpus structure services are gathered as Hashtable keys and joined with
     * semicolons into the Corpus attributes. The Description records the service field and the
     * query text.
     */
    private String createSearchResultCorpus(String name) {
	    File outputFile = new File(MDSearchConfig.getSearchResultsDir(), name+".imdi");
	    try {
            // The writer's encoding matches the ISO-8859-1 declared in the XML header.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outputFile), "ISO-8859-1");
            // Format curdate can't be localized
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date curdate = new Date();
            String datestr = sdf.format(curdate);
            
            // The keys serve as sets; the empty string values are never read.
            Hashtable scHash = new Hashtable();
            Hashtable ssHash = new Hashtable();

            for (int i=0; i<searchResults.size(); i++) {
                ssHash.put(searchResults.get(i).searchService, "");
                // A result without a corpus structure service adds nothing to that list.
                if (searchResults.get(i).corpusStructureService != null) {
                    scHash.put(searchResults.get(i).corpusStructureService, "");
                }
            }
            StringBuffer sb = new StringBuffer("");
            for (Enumeration ke = scHash.keys(); ke.hasMoreElements(); ) {
                String corpusStructureService = (String) ke.nextElement();
                sb.append(corpusStructureService);
                // The separator goes only between entries, e.g. keys a and b give a;b.
                if(ke.hasMoreElements()) {
                    sb.append(";");
                }
            }
            String corpusStructureService = sb.toString();
            sb = new StringBuffer("");
            for (Enumeration ke = ssHash.keys(); ke.hasMoreElements(); ) {
                String searchService = (String) ke.nextElement();
                sb.append(searchService);
                if(ke.hasMoreElements()) {
                    sb.append(";");
                }
            }
            String searchServicesString = sb.toString();

            out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            out.write("<!DOCTYPE METATRANSCRIPT []>");
            out.write("<METATRANSCRIPT\n");
            out.write("  xmlns=\"http://www.mpi.nl/IMDI/Schema/IMDI\" \n");
            out.write("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n");
            out.write("  xsi:schemaLocation=\"http://www.mpi.nl/IMDI/Schema/IMDI ./IMDI.xsd\"\n");
            out.write("  Date=\"" + datestr + "\" Version=\"1\" FormatId=\"IMDI 1.8\" Type=\"CORPUS\">\n");
            out.write("<Corpus SearchService=\"" + searchServicesString +"\" " +
                      "CorpusStructureService=\"" + corpusStructureService + "\">\n");
            out.write("<Name>" + XMLUtil.toStdEnt(name) + "</Name>\n");
            out.write("<Title> Search results </Title>\n");
            out.write("<Description LanguageId=\"ISO639:eng\" Link=\"\">\n");
            out.write("Search results from Search Service: " + 
                      XMLUtil.toStdEnt(getSearchService() + '\n' + "query:\n" + _textPanel.getText()));
            out.write("</Description>\n");
            out.write("<Description LanguageId=\"ISO639:eng\" Link=\"\">\n");
            out.write("#Valid participant codes per Session:\n");
            // One line for each result that carries participant codes: its URL in quotes, followed
            // by the codes.
            for (int i=0; i<searchResults.size(); i++) {
                if (searchResults.get(i).codes != null) {
                    out.write("#SF \"" + searchResults.get(i).urlstr + "\"" +
                              searchResults.get(i).codes + "\n");
                }
            }
            out.write("</Description>\n");
            
            for (int i=0; i<searchResults.size(); i++) {
                String urlstr = searchResults.get(i).urlstr;
		        String rname;
		        // In corex mode the link name is the file name without its extension, e.g. a URL
		        // ending in /s12.imdi gives s12; otherwise results are numbered from 0.
		        if (Browser.corexMode) {
		            rname = urlstr.substring(urlstr.lastIndexOf("/")+1, urlstr.lastIndexOf("."));
		        } else {
		            rname = "result "+String.valueOf(i);
                }
                out.write("<CorpusLink Name=\""+rname+"\"" + ">");
                // URLs without a file: or http: prefix are taken as local paths and given file:.
                if (!urlstr.startsWith("file:") && !urlstr.startsWith("http:")) {
                    out.write("file:");
                }
                out.write(urlstr + "</CorpusLink>\n");
            }
            
            out.write("</Corpus>\n");
            out.write("</METATRANSCRIPT>\n");
            out.close();

        } catch (IOException ioe) {
            System.err.println("Error writing to file "+outputFile.getPath());
            ioe.printStackTrace();
        }

        return "file:"+outputFile.getPath();
    }


    /**
     * Rebuilds a row to the right of combo _hidx when a new path element is chosen there. It
     * removes the deeper combos, the glue and the value field, adds combos down the first
     * sub-items of the selection, then adds glue and a matching value field. The exact class-name
     * test means only MDPathItem instances, not subclasses, trigger the rebuild, while the query
     * text is rewritten for any selection.
     */
    class MyItemListener implements ItemListener {
        int _hidx;
        int _vidx;
        MyItemListener(int hidx, int vidx) {
            _hidx=hidx;
            _vidx=vidx;
        }
        public void itemStateChanged(ItemEvent e) {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                
                if (e.getItem().getClass().getName().equals("mpi.metadata.search.MDPathItem")) {
		            QueryUIitem qi = (QueryUIitem)qitems.get(_vidx);
		            cleanup(_hidx+1, _vidx);
		            // E.g. a selection in combo 2 clears everything from 3 on and builds the new
		            // combos starting at 3.
		            int new_hidx = createCBs((MDPathItem)e.getItem(), _hidx+1, _vidx);
                    qi.qPanel.add(qi.glue = Box.createHorizontalGlue());
		            createValueField(new_hidx+1, _vidx);
                    show();
                }
                writeQueryString();
            }
        }
    }


    
    /**
     * Builds combos and a value field from the selection of combo _hidx-1 in row _vidx, placing
     * them in the row at index _max_vidx+1 rather than in row _vidx.
     */
    class MyMBListener implements ActionListener {
        int _hidx;
        int _vidx;
        MyMBListener(int hidx, int vidx) {
            _hidx=hidx;
            _vidx=vidx;
        }
        public void actionPerformed(ActionEvent e) {          
            QueryUIitem qi = (QueryUIitem)qitems.get(_vidx);
            // get selected menu item
            // and create comboboxes (and a valuefield) for submenues
            MDPathItem item = (MDPathItem)((MDPathItemComponent)(qi.comboBoxes.get(_hidx-1))).getSelectedItem();
            int new_hidx = createCBs(item, _hidx, _max_vidx+1);
            createValueField(new_hidx, _max_vidx+1);
            show();
            writeQueryString();
        }
    }

    public SearchResultPanel getResultPanel() {
        return _resultPanel;
    }

        /**
         * n indexes searchResults, and parameter is the action label chosen in the result panel. A
         * Show action needs nodeFactory and opens the result in a new BrowseTool. An Edit action
         * opens the result URL in the IMDI editor when that tool is available.
         */
        public void handleResult(int n, String parameter) {
            System.out.println("MDSearchTool: handleQueryResult: "+n+" "+parameter);
        
            // start BrowseTool or metadata editor
            if (nodeFactory != null && parameter.startsWith("Show")) {
                HierarchicalNode hn = nodeFactory.createHierarchicalNode(searchResults.get(n).urlstr,
                                                                         searchResults.get(n).searchService,
                                                                         searchResults.get(n).corpusStructureService);
    		    Browser.addBrowseTool(new BrowseTool(hn));
            } else if (BCApp.toolAvailable("mpi.metadata.tools.mdeditor.app.imdi.IMDIEditor") && parameter.startsWith("Edit")) {
    		    String path = searchResults.get(n).urlstr;
    		    try {
                    IMDIEditor.getIMDIEditor(path, true);
    		    } catch (MalformedURLException e) {
                    System.err.println("error starting IMDI Editor for: "+ path);
		            e.printStackTrace();
		        }
            }
        }
        
        /**
         * Nothing happens here; completion is tracked through progress().
         */
        public void searchReady() {     // ResultHandler interface
        }

    
    /**
     * Creates a separate frame titled with the application name and the host name; the host part
     * stays empty when the local name cannot be resolved. Closing it only disposes that frame.
     */
    public static JFrame createFrame() {
	    
	    JFrame frame = new JFrame (applicationName);
	    if (BCApp.debug) { System.out.println("BrowseTool:constructor: Entering"); }
	    String localhost = "";
	    try {
            localhost = InetAddress.getLocalHost().getHostName();
	    } catch (UnknownHostException e) {

	    }
		    frame.setTitle(applicationName + " on "+ localhost);
            frame.setSize(width, height);			    
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		    return frame;
    }
	
    /**
     * Ends the whole JVM, including any other open windows.
     */
    protected void exit() {
        if (BCApp.debug) {
            System.out.println("Exit");
        }
        System.exit(0);
    }

    /**
     * Disposes only this window; other windows and the JVM keep running.
     */
    protected void close() {
        if (BCApp.debug) {
          System.out.println("Close");
        }
        dispose();
    }

    /**
     * Routes the title-bar close to exit() or close() of its tool, chosen once from canExit.
     */
    private static class WindowController extends WindowAdapter {
	
        MDSearchTool tool;
        boolean canExit;
        WindowController(MDSearchTool tool, boolean canExit) {
            super();
            this.tool = tool;
        	this.canExit = canExit;
        }
        public void windowClosing(WindowEvent e) {
            if (canExit) {
                tool.exit();
            } else {
                tool.close();
            }
        }
    }
}
