/*
 * Shows every vocabulary in IMDIVocab's hashtable as one row of a sortable six-column table, with
 * a button bar chosen by a mode string for adding, removing, refreshing, browsing or picking a
 * vocabulary. initAll builds the buttons, fills the static values array from the hashtable, wraps
 * a ResultModel in a sort decorator and then wires the row selection. Every action reads rows
 * through the decorator by the view index held in selectedRow, and resets that index when the rows
 * may have moved. The values array, the table model and the status label are static, so all open
 * instances share them. Picking a row with OK passes the vocabulary either to a CVEditor or, as a
 * "Key" IsleNode, to a KeysPanelType.
 */
package mpi.vocabs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mpi.bc.BCApp;
import mpi.bc.GBJPanel;
import mpi.metadata.tools.cveditor.CVEditor;
import mpi.metadata.tools.mdeditor.app.imdi.KeysPanel;
import mpi.metadata.util.GUIConstants;
import mpi.metadata.util.IsleAttribute;
import mpi.metadata.util.IsleNode;

/**
 * Modal only through the two Frame constructors; the CVEditor constructor keeps JDialog's default,
 * which is modeless and has no owner. The no-argument constructor builds no components at all.
 */
public class IMDIVocabOverview extends JDialog implements ActionListener, GUIConstants {
 /**
  * Platform path separator, used by doRemove to join the cache base directory and the URL host.
  */
 private static String  fs = System.getProperty("file.separator");

	/**
	 * Must equal the length of columnNames and the six renderers set in initTable, because
	 * initValues fills indices 0 to 5 of each row.
	 */
	public static final int NRCOLUMNS = 6;
    private CVEditor cveditor;
    private KeysPanelType keyspanel;
    /**
     * Selects the button set in initComponents. Only the five literal modes are handled; any other
     * string leaves butPanel empty.
     */
    private String strButtons = "";
	/**
	 * At 75 pixels a row has room for the multi-line text drawn by TextAreaRenderer, such as a URL
	 * followed by its local path in column 2.
	 */
	int intTableRowHeight = 75;

	Dimension MY_BUTTON_SIZE = new Dimension(100, 27);
	Dimension MY_BUTTON_SIZE2 = new Dimension(150,27);

    JPanel butPanel = new JPanel();
    /**
     * Static, so the static showStatus can reach it without an instance. Every instance writes to
     * this same label.
     */
    private static JPanel statusArea = new JPanel();
    private static JLabel  status = new JLabel(" ");

	/**
	 * Row index in the sorted view, not in the model, because every action reads it back through
	 * decorator.getValueAt. -1 means nothing is selected.
	 */
	int selectedRow = -1;
	GBJPanel gbjpanel = new GBJPanel();

    /**
     * Replaced by each initTable call. doRemove, doOpen and READCACHE rebuild it from the
     * hashtable through update.
     */
    static ResultModel dataModel;
	JScrollPane scrollpane = new JScrollPane();

	JTable table;
	/**
	 * Wraps dataModel and becomes the table's model, so sorting reorders the rows the view shows
	 * without touching values.
	 */
	TableSortDecorator decorator;

    private final static String COLUMNNAME1 = "Name";
    private final static String COLUMNNAME2 = "Tag";
    private final static String COLUMNNAME3 = "CV URL / Local Path";
  	private final static String COLUMNNAME4 = "Local";
  	private final static String COLUMNNAME5 = "Description";
  	private final static String COLUMNNAME6 = "Language";

  	private final static int COLUMNWIDTH1 = 150;
  	private final static int COLUMNWIDTH2 = 150;
  	private final static int COLUMNWIDTH3 = 340;
  	private final static int COLUMNWIDTH4 = 45;
  	private final static int COLUMNWIDTH5 = 180;
  	private final static int COLUMNWIDTH6 = 70;

	/**
	 * The order fixes the model column indices that initValues writes to. initTable also looks
	 * columns up by these names, so the names must stay distinct.
	 */
	String[] columnNames = {COLUMNNAME1,COLUMNNAME2,COLUMNNAME3,COLUMNNAME4,COLUMNNAME5,COLUMNNAME6};

	/**
	 * Starts as one empty row. initValues replaces it with one row per vocabulary, and update
	 * calls store their result back into it.
	 */
	static Object[][] values = new Object[1][NRCOLUMNS];
	/**
	 * Model index of the last header clicked, or -1 before any click. Actions that change the rows
	 * sort on it again, because a rebuilt model is unsorted.
	 */
	int intLastSortColumn = -1;


    /**
     * Constructor
     */
    public IMDIVocabOverview() {
    }

    /**
     * Constructor
     */
    public IMDIVocabOverview(String strButtons, KeysPanelType keyspanel, Frame owner)
    {
    	// Modal, so the caller blocks until dispose is called from CLOSE, OK or CANCEL.
    	super(owner, true);
        this.keyspanel = keyspanel;
        this.strButtons = strButtons;
        initAll();
    }

    /**
     * Constructor
     */
    public IMDIVocabOverview(String strButtons, CVEditor cveditor)
    {
        // keyspanel stays null here, so OK can only take the CVEditor branches.
        this.cveditor = cveditor;
        this.strButtons = strButtons;
        initAll();
    }

    /**
     * Constructor
     */
    public IMDIVocabOverview(String strButtons, Frame owner)
    {
    	super(owner, true);
        this.strButtons = strButtons;
        initAll();
    }

    /**
     * The order matters. initComponents must fill butPanel before initTable places it, initValues
     * must fill values before initTable builds the model from it, and setListeners needs the table
     * that initTable creates.
     */
    private void initAll() {
        initComponents();

		// The argument is ignored; the call reassigns the static values field itself.
		initValues(values);

		initTable();

		setListeners();

		getContentPane().add(gbjpanel);
        setTitle("Vocabs overview");

        // Sizes the dialog to the full screen, so the centring step works out to the origin. For a
        // 1920x1080 screen the location is (960-960, 540-540) = (0, 0).
        Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setSize((int)dim.getWidth(), (int)dim.getHeight());
        setLocation((int)(dim.getWidth()/2-getWidth()/2), (int)(dim.getHeight()/2-getHeight()/2));
    }


    /**
     * Initialize the components
     */
    private void initComponents()
    {
        // Each branch creates its own buttons, routes them to actionPerformed through their action
        // commands and right-aligns them in the East of butPanel. A null strButtons throws here.
        if (strButtons.equals("OKCANCEL")) {
	        JButton  butOK = new javax.swing.JButton();
	        JButton  butCancel = new javax.swing.JButton();

	        //  ok button
	        butOK.addActionListener(this);
	        butOK.setActionCommand("OK");
	        butOK.setPreferredSize(MY_BUTTON_SIZE);
            butOK.setText("OK");

	        //  cancel button
	        butCancel.addActionListener(this);
	        butCancel.setActionCommand("CANCEL");
	        butCancel.setPreferredSize(MY_BUTTON_SIZE);
            butCancel.setText("Cancel");

	        JPanel tempPanel = new JPanel();
	        tempPanel.setLayout(new java.awt.FlowLayout());
	        tempPanel.add(butOK);
	        tempPanel.add(butCancel);

	        butPanel.setLayout(new BorderLayout());
	        butPanel.add(tempPanel, "East");

            // Pressing Enter triggers OK in the picking modes.
            this.getRootPane().setDefaultButton(butOK);
        } else if (strButtons.equals("OKCANCELSHOWENTRIES")) {
            JButton  butShowEntries = new javax.swing.JButton();
	        JButton  butOK = new javax.swing.JButton();
	        JButton  butCancel = new javax.swing.JButton();

	        butShowEntries.addActionListener(this);
	        butShowEntries.setActionCommand("SHOWENTRIES");
            butShowEntries.setText("Show entries...");

	        //  ok button
	        butOK.addActionListener(this);
	        butOK.setActionCommand("OK");
	        butOK.setPreferredSize(MY_BUTTON_SIZE);
            butOK.setText("OK");

	        //  cancel button
	        butCancel.addActionListener(this);
	        butCancel.setActionCommand("CANCEL");
	        butCancel.setPreferredSize(MY_BUTTON_SIZE);
            butCancel.setText("Cancel");

	        JPanel tempPanel = new JPanel();
	        tempPanel.setLayout(new java.awt.FlowLayout());
			tempPanel.add(butShowEntries);
	        tempPanel.add(butOK);
	        tempPanel.add(butCancel);

	        butPanel.setLayout(new BorderLayout());
	        butPanel.add(tempPanel, "East");

            this.getRootPane().setDefaultButton(butOK);

        } else if (strButtons.equals("OKCANCELADD")) {
	        JButton  butAddFile = new javax.swing.JButton();
	        JButton  butAddURL = new javax.swing.JButton();
	        JButton  butOK = new javax.swing.JButton();
	        JButton  butCancel = new javax.swing.JButton();

    	    //  add file button
	        butAddFile.addActionListener(this);
	        butAddFile.setActionCommand("ADDFILE");
	        butAddFile.setPreferredSize(MY_BUTTON_SIZE);
            butAddFile.setText("Add File...");

	        //  add URL button
	        butAddURL.addActionListener(this);
	        butAddURL.setActionCommand("ADDURL");
	        butAddURL.setPreferredSize(MY_BUTTON_SIZE);
            butAddURL.setText("Add URL...");

	        //  ok button
	        butOK.addActionListener(this);
	        butOK.setActionCommand("OK");
	        butOK.setPreferredSize(MY_BUTTON_SIZE);
            butOK.setText("OK");

	        //  cancel button
	        butCancel.addActionListener(this);
	        butCancel.setActionCommand("CANCEL");
	        butCancel.setPreferredSize(MY_BUTTON_SIZE);
            butCancel.setText("Cancel");

	        JPanel tempPanel = new JPanel();
	        tempPanel.setLayout(new java.awt.FlowLayout());
			tempPanel.add(butAddFile);
			tempPanel.add(butAddURL);
			tempPanel.add(butOK);
	        tempPanel.add(butCancel);

	        butPanel.setLayout(new BorderLayout());
	        butPanel.add(tempPanel, "East");

            this.getRootPane().setDefaultButton(butOK);
        } else if (strButtons.equals("ALLEXCEPTREMOVE")) {

	        JButton  butAddFile = new javax.swing.JButton();
	        JButton  butAddURL = new javax.swing.JButton();
	        JButton  butReadCache = new javax.swing.JButton();
	        JButton  butRefresh = new javax.swing.JButton();
	        JButton  butRefreshAll = new javax.swing.JButton();
	        JButton  butShowEntries = new javax.swing.JButton();
	        JButton  butClose = new javax.swing.JButton();

    	    //  add file button
	        butAddFile.addActionListener(this);
	        butAddFile.setActionCommand("ADDFILE");
	        butAddFile.setPreferredSize(MY_BUTTON_SIZE);
            butAddFile.setText("Add File...");
            butAddFile.setToolTipText("Add a local vocabulary");
	        //  add URL button
	        butAddURL.addActionListener(this);
	        butAddURL.setActionCommand("ADDURL");
	        butAddURL.setPreferredSize(MY_BUTTON_SIZE);
            butAddURL.setText("Add URL...");
            butAddURL.setToolTipText("Add a remote vocabulary");
	        //  read cache button
	        butReadCache.addActionListener(this);
	        butReadCache.setActionCommand("READCACHE");
            butReadCache.setText("Read cache");
            butReadCache.setToolTipText("Read all vocabularies currently in cache");
	        //  refresh button
	        butRefresh.addActionListener(this);
	        butRefresh.setActionCommand("REFRESH");
            butRefresh.setPreferredSize(MY_BUTTON_SIZE2);
            butRefresh.setText("Refresh selected");
            butRefresh.setToolTipText("Refresh selected vocabulary");
	        //  refresh all button
	        butRefreshAll.addActionListener(this);
	        butRefreshAll.setActionCommand("REFRESHALL");
	        butRefreshAll.setPreferredSize(MY_BUTTON_SIZE);
            butRefreshAll.setText("Refresh all");
            butRefreshAll.setToolTipText("Refresh all vocabularies in cache");
	        // show entries button
	        butShowEntries.addActionListener(this);
	        butShowEntries.setActionCommand("SHOWENTRIES");
            butShowEntries.setText("Show entries...");
            butShowEntries.setToolTipText("Show entries from selected vocabulary");
	        //  close button
	        butClose.addActionListener(this);
	        butClose.setActionCommand("CLOSE");
	        butClose.setPreferredSize(MY_BUTTON_SIZE);
            butClose.setText("Close");
            butClose.setToolTipText("Close this window");

			JPanel tempPanel = new JPanel();
	        tempPanel.setLayout(new java.awt.FlowLayout());
	        tempPanel.add(butAddFile);
	        tempPanel.add(butAddURL);
	        tempPanel.add(butReadCache);
	        tempPanel.add(butRefresh);
	        tempPanel.add(butRefreshAll);
	        tempPanel.add(butShowEntries);
	        tempPanel.add(butClose);

	        butPanel.setLayout(new BorderLayout());
	        butPanel.add(tempPanel, "East");

            // There is no OK in this mode, so Enter opens the add-URL dialog.
            this.getRootPane().setDefaultButton(butAddURL);
         } else if (strButtons.equals("ALL")) {

	        JButton  butAddFile = new javax.swing.JButton();
	        JButton  butAddURL = new javax.swing.JButton();
			JButton  butRemove = new javax.swing.JButton();
	        JButton  butReadCache = new javax.swing.JButton();
	        JButton  butRefresh = new javax.swing.JButton();
	        JButton  butRefreshAll = new javax.swing.JButton();
	        JButton  butShowEntries = new javax.swing.JButton();
	        JButton  butClose = new javax.swing.JButton();

    	    //  add file button
	        butAddFile.addActionListener(this);
	        butAddFile.setActionCommand("ADDFILE");
	        butAddFile.setPreferredSize(MY_BUTTON_SIZE);
            butAddFile.setText("Add File...");
            butAddFile.setToolTipText("Add a local vocabulary");
	        //  add URL button
	        butAddURL.addActionListener(this);
	        butAddURL.setActionCommand("ADDURL");
	        butAddURL.setPreferredSize(MY_BUTTON_SIZE);
            butAddURL.setText("Add URL...");
            butAddURL.setToolTipText("Add a remote vocabulary");
	        //  remove button
	        butRemove.addActionListener(this);
	        butRemove.setActionCommand("REMOVE");
	        butRemove.setPreferredSize(MY_BUTTON_SIZE);
            butRemove.setText("Remove");
            butRemove.setToolTipText("Remove a vocabulary");
	        //  read cache button
	        butReadCache.addActionListener(this);
	        butReadCache.setActionCommand("READCACHE");
            butReadCache.setText("Read cache");
            butReadCache.setToolTipText("Read all vocabularies currently in cache");
	        //  refresh button
	        butRefresh.addActionListener(this);
	        butRefresh.setActionCommand("REFRESH");
            butRefresh.setPreferredSize(MY_BUTTON_SIZE2);
            butRefresh.setText("Refresh selected");
            butRefresh.setToolTipText("Refresh selected vocabulary");
	        //  refresh all button
	        butRefreshAll.addActionListener(this);
	        butRefreshAll.setActionCommand("REFRESHALL");
	        butRefreshAll.setPreferredSize(MY_BUTTON_SIZE);
            butRefreshAll.setText("Refresh all");
            butRefreshAll.setToolTipText("Refresh all vocabularies in cache");
	        // show entries button
	        butShowEntries.addActionListener(this);
	        butShowEntries.setActionCommand("SHOWENTRIES");
            butShowEntries.setText("Show entries...");
            butShowEntries.setToolTipText("Show entries from selected vocabulary");
	        //  close button
	        butClose.addActionListener(this);
	        butClose.setActionCommand("CLOSE");
	        butClose.setPreferredSize(MY_BUTTON_SIZE);
            butClose.setText("Close");
            butClose.setToolTipText("Close this window");

			JPanel tempPanel = new JPanel();
	        tempPanel.setLayout(new java.awt.FlowLayout());
	        tempPanel.add(butAddFile);
	        tempPanel.add(butAddURL);
	        tempPanel.add(butRemove);
	        tempPanel.add(butReadCache);
	        tempPanel.add(butRefresh);
	        tempPanel.add(butRefreshAll);
	        tempPanel.add(butShowEntries);
	        tempPanel.add(butClose);

	        butPanel.setLayout(new BorderLayout());
	        butPanel.add(tempPanel, "East");

            this.getRootPane().setDefaultButton(butAddURL);
         }
    }

    /**
     * Scans the name entries of the language vocabulary for an exact match to langID and returns
     * the value at the same index. This relies on the two vectors being parallel: if name entry 3
     * equals langID, value entry 3 is returned. With no match, langID itself comes back unchanged.
     * initValues calls this once per row.
     */
    static private String getLanguageName(String langID) {
	  	IMDIVocab cvLang = IMDIVocab.get("http://www.mpi.nl/IMDI/Schema/DescriptionLanguages.xml");
      	Vector vNames = cvLang.getNameEntries();
      	Vector vValues = cvLang.getValueEntries();
		int vNames_size = vNames.size();

		for (int i = 0; i < vNames_size; i++) {
			if ((((String)vNames.elementAt(i)).equals(langID))) {
				return (String)vValues.elementAt(i);
			}
		}

		return langID;
	}

    /**
     * Rows follow the hashtable's key enumeration order, which is unspecified, so the table starts
     * unsorted. The result is also stored in the static values field.
     */
    static public Object[][] initValues(Object[][] dummy) {
	  	Hashtable h = IMDIVocab.getVocabHashtable();
	  	// The size is read before enumerating, so the array holds exactly one row per key present
	  	// at that moment.
	  	int h_size = h.size();
	  	int i = 0;
	  	values = new Object[h_size][NRCOLUMNS];
         Enumeration e = h.keys() ;
         while (e.hasMoreElements()){
			try {
				String strKey = (String)(e.nextElement());
				IMDIVocab iv = ( IMDIVocab ) (h.get(strKey));
				values[i][0] = iv.getName();
				values[i][1] = iv.getTag();
				// A null URL, local file or language ID throws here or below. The exception is
				// caught and leaves the rest of that row null.
				String value2 = iv.getURL().toString();
				String ivLocalfile = iv.getLocalfile();
				// A local file adds a second line to the URL in column 2; REMOVE, REFRESH,
				// SHOWENTRIES and OK read the first line back as the vocabulary key.
				if (!ivLocalfile.equals("")) {
					value2 = value2 + "\n" + ivLocalfile;
				}
				values[i][2] = value2;
				// Column 3 only flags whether a local copy exists: "X" or empty.
				if (ivLocalfile.equals("")) {
					values[i][3] = "";
				} else {
					values[i][3] = "X";
				}

                values[i][4] = iv.getDescription();
                values[i][5] = getLanguageName(iv.getLanguageId());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// i advances even after a failure, so a broken entry leaves a partly null row instead
			// of shifting later rows into the wrong slots.
			i++;
         }

		 return values;
	}

    /**
     * Static and aimed at the shared label, so any code can post a message to every open overview.
     */
    public static void showStatus(String s)
    {
        status.setText(s);
    }

	private void initTable() {
		// Built on the static values array that initValues filled just before.
		dataModel = new ResultModel(values, columnNames);

	    table = new JTable(dataModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// After this, the indices from the selection model and from getValueAt refer to decorator
		// rows, which is why actions never read values directly.
		decorator = new TableBubbleSortDecorator(table.getModel());
        table.setModel(decorator);

		// One renderer per model column, for all NRCOLUMNS columns.
		table.getColumnModel().getColumn(0).setCellRenderer(new TextAreaRenderer());
		table.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new TextAreaRenderer());
		table.getColumnModel().getColumn(3).setCellRenderer(new TextAreaRenderer());
		table.getColumnModel().getColumn(4).setCellRenderer(new TextAreaRenderer());
		table.getColumnModel().getColumn(5).setCellRenderer(new TextAreaRenderer());

		table.setRowHeight(intTableRowHeight);

		JTableHeader hdr = table.getTableHeader();
		hdr.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
					final	TableColumnModel tcm = table.getColumnModel();
							// The x position gives a view column. Converting it to the model index
							// keeps sorting correct after the user drags columns into a new order.
							int vc = tcm.getColumnIndexAtX(e.getX());
							int mc = table.convertColumnIndexToModel(vc);
					// Stored so later row-changing actions can sort on the same column again.
					intLastSortColumn = mc;
					decorator.sort(mc);
			      	showStatus("Sorted on column " + columnNames[mc]);
		  	}
		  });

		// Looked up by header name, so renaming a COLUMNNAME constant changes both the header and
		// this lookup.
		TableColumn column1 = table.getColumn(COLUMNNAME1);
		column1.setPreferredWidth(COLUMNWIDTH1);

		TableColumn column2 = table.getColumn(COLUMNNAME2);
		column2.setPreferredWidth(COLUMNWIDTH2);

		TableColumn column3 = table.getColumn(COLUMNNAME3);
		column3.setPreferredWidth(COLUMNWIDTH3);
		// The minimum width keeps the URL column from shrinking below its preferred 340 pixels
		// when the table is resized.
		column3.setMinWidth(COLUMNWIDTH3);

		TableColumn column4 = table.getColumn(COLUMNNAME4);
		column4.setPreferredWidth(COLUMNWIDTH4);

		TableColumn column5 = table.getColumn(COLUMNNAME5);
		column5.setPreferredWidth(COLUMNWIDTH5);

		TableColumn column6 = table.getColumn(COLUMNNAME6);
		column6.setPreferredWidth(COLUMNWIDTH6);

		int xDim = 935;
		int yDim = 600;
		// Only a preferred size; the full-screen dialog usually gives the scroll pane more.
		table.setPreferredScrollableViewportSize( new Dimension(xDim, yDim));

		scrollpane = new JScrollPane(table);
		statusArea.setBorder(BorderFactory.createEtchedBorder());
	    statusArea.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    statusArea.add(status);

        //Align the text to the left of the panel
        status.setHorizontalAlignment(SwingConstants.LEFT);

		JLabel lblUsed = new JLabel("Used vocabularies until now:");
		// Stacks the label, the scrolling table, the button bar and the status area. A layout
		// failure is only printed, which leaves a partly built panel.
		try {
			gbjpanel.addComponent(lblUsed,0,0,5,1,1,10,0,0);
			gbjpanel.addComponent(scrollpane,0,5,3,3,1,10,10,2);
			gbjpanel.addComponent(butPanel,0,10,5,3,1,10,2,0);
			gbjpanel.addComponent(getStatusArea(),0,15,5,5,1,10,0,0);

		} catch (Exception e) {
			e.printStackTrace();
		}

        showStatus("Click on a column header to sort");
	}

    public static JPanel getStatusArea() {
        return statusArea;
    }

	/**
	 * Records the selected view row in selectedRow. Clearing the selection (a sort clears it)
	 * resets it to -1.
	 */
	private void setListeners() {
		ListSelectionModel rowSM = table.getSelectionModel();
		rowSM.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
		  public void valueChanged(ListSelectionEvent e) {
			//Ignore extra messages.
			if (e.getValueIsAdjusting()) {
				if (BCApp.debug) System.out.println("returning");
			  	return;
			}

			ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			if (lsm.isSelectionEmpty()) {
			  	selectedRow = -1;
			  	if (BCApp.debug) System.out.println("no rows are selected");
			} else {
			  	// Single selection mode makes the lowest selected index the only one.
			  	selectedRow = lsm.getMinSelectionIndex();
			  	if (BCApp.debug) System.out.println("row: " + selectedRow + " is selected");
			}
		  }
		});
	}

	/**
	 * Drops the vocabulary from IMDIVocab, rebuilds the rows, then deletes its cached copy. The
	 * path is saveDirLocal without its last six characters, plus the separator, the URL host and
	 * the URL path. For a key with host h and path /p/v.xml the target is base + fs + "h/p/v.xml".
	 * The key must parse as a URL; a parse failure is printed. The result of delete is ignored, so
	 * a missing file goes unnoticed.
	 */
	private void doRemove(Object key) {

	IMDIVocab.remove(key);
	// update returns the new array, which must be stored back so later calls start from it.
	values = dataModel.update(values);

	//now try to delete the local file
	String strToDelete = BCApp.saveDirLocal.substring(0, BCApp.saveDirLocal.length() - 6);
	try {
		strToDelete = strToDelete + fs + (new java.net.URL((String)key)).getHost();
		strToDelete = strToDelete + (new java.net.URL((String)key)).getPath();
		File fileToDelete = new File(strToDelete);
		fileToDelete.delete();
	 } catch (Exception ex) {
	 	ex.printStackTrace();
	 }

	}

    /**
     * Dereferences cveditor, which only the CVEditor constructor sets. The selected vocabulary is
     * stored before the event is sent so the editor can read it.
     */
    private void doOK(IMDIVocab iv) {
        CVEditor.setSelectedVocab(iv);
        ActionEvent ivoe = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SHOWSELECTEDVOCAB");
        cveditor.actionPerformed(ivoe);
    }

	private void doOpen() {
		// Opens on saveDirLocal and shows only .xml files.
		JFileChooser chooser = new JFileChooser();
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("xml");
		filter.setDescription("XML Files");
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(new File(BCApp.saveDirLocal));

		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			try {
					// The chosen file becomes a file URL string, and IMDIVocab.get is called with
					// it; its return value is discarded. The table is then rebuilt from the
					// hashtable.
					String strFile = chooser.getSelectedFile().toURL().toString();
					IMDIVocab.get(strFile.trim());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs whenever the user approved a file, even if loading it threw.
			values = dataModel.update(values);
		}
	}

    /**
     * Handles the button actions
     * @param   e    action event
     */
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the action command strings assigned in initComponents. An unknown command
        // does nothing.
        String command = e.getActionCommand();
		if (command.equals("ADDFILE")) {
			doOpen();
			//reapply the last column sort
			if (intLastSortColumn != -1) {
				// The added row appears at an unsorted position, so the last sort is applied again
				// and the stale view index is cleared.
				decorator.sort(intLastSortColumn);
			}

			selectedRow = -1;
		} else if (command.equals("ADDURL")) {
			// Unlike ADDFILE, no table update follows here.
			new VocabAddDialog(this);
			//reapply the last column sort
			if (intLastSortColumn != -1) {
				decorator.sort(intLastSortColumn);
			}

			selectedRow = -1;
		} else if (command.equals("REMOVE")) {
			if (selectedRow >= 0) {
				// Only runs with a row selected. The sort is applied again and the selection
				// cleared, since the row indices shifted.
				doRemove(("" + decorator.getValueAt(selectedRow,2)).split("\n")[0]);
				//removed so we must update the sort
				if (intLastSortColumn != -1) {
					decorator.sort(intLastSortColumn);
				}

				selectedRow = -1;
			}

		} else if (command.equals("READCACHE")) {
		    // Loads every cached vocabulary into the hashtable, then rebuilds the rows so they
		    // appear in the table.
		    IMDIVocab.readAllFromCache();
		    //refresh the table with values
	        values = dataModel.update(values);

			if (intLastSortColumn != -1) {
				decorator.sort(intLastSortColumn);
			}

	        selectedRow = -1;
		} else if (command.equals("REFRESH")) {
			if (selectedRow >= 0) {
				String s = ("" + decorator.getValueAt(selectedRow,2)).split("\n")[0];
				// Concatenating with "" turns a null cell into the text "null", hence the check
				// for that string as well as the empty string.
				if ((!s.trim().equals("null")) && (!s.trim().equals(""))) {
					// Turns the key's host and path into a file path under the cache directory,
					// which refreshFile then reloads. The table is not rebuilt afterwards.
					s = IMDIVocab.cacheDir.getAbsolutePath() + File.separatorChar + s.substring(7); // 7 = length("http://")
					IMDIVocab.refreshFile(new File(s));
				}
			}
		} else if (command.equals("REFRESHALL")) {
			// Refreshes the cache but leaves the table rows as they are.
			IMDIVocab.refreshCache();

		} else if (command.equals("SHOWENTRIES")) {
			String[] s = new String[2];
			if (selectedRow >= 0) {
				// The dialog receives the name with ".xml" appended and the URL key taken from the
				// first line of column 2. Nothing opens when no row is selected or the key is
				// empty.
				s[0] = new String("" + decorator.getValueAt(selectedRow,0) + ".xml");
				s[1] = new String(("" + decorator.getValueAt(selectedRow,2)).split("\n")[0]);
				if ((!s[1].trim().equals("null")) && (!s[1].trim().equals(""))) {
					VocabShowEntriesDialog sad = new VocabShowEntriesDialog(this, "Vocab entries", s);
					sad.show();
				}
			}
		} else if (command.equals("CLOSE")) {
			this.dispose();
		} else if (command.equals("OK")) {
			if (selectedRow >= 0) {
				String[] s = new String[2];
				// The same two strings as SHOWENTRIES. s[0] forms a local lookup key and s[1] is
				// compared against the hashtable keys.
				s[0] = new String("" + decorator.getValueAt(selectedRow,0) + ".xml");
				s[1] = new String(("" + decorator.getValueAt(selectedRow,2)).split("\n")[0]);
        		Hashtable h = IMDIVocab.getVocabHashtable();
        		// Local vocabularies are looked up first, under a fixed prefix followed by the
        		// name and ".xml". This shortcut only applies when a CVEditor is attached.
        		IMDIVocab ivLocal = ( IMDIVocab ) (h.get("http://local/" + s[0]));
        		if (ivLocal != null && cveditor != null) {
        			doOK(ivLocal);
        			this.dispose();
        			return;
        		}
        		//otherwise check if the URL matches one of the vocab keys
                Enumeration enumeration ;
                enumeration= h.keys() ;
                while (enumeration.hasMoreElements()){
					try {
						String strKey = (String)(enumeration.nextElement());
						// Case-insensitive, so keys differing only in letter case still match. The
						// loop breaks after the first match that is handed on.
						if (strKey.toUpperCase().equals(s[1].toUpperCase())) {
                            if (cveditor != null) {
                                IMDIVocab iv = ( IMDIVocab ) (h.get(strKey));
                                doOK(iv);
                                break;
                            } else if (keyspanel != null) {
                                //define the type of controlled vocabulary
  				              if (keyspanel instanceof KeysPanel) {
                                  IMDIVocab iv = ( IMDIVocab ) (h.get(strKey));
                                  IsleNode islenode = new IsleNode("Key");
  				                  Vector v = new Vector();
      						      // Blocks until the modal type dialog is hidden, with this
      						      // overview as its parent.
      						      String voctype = getQuestionForVocabularyType(this);

      							  // The new Key node carries the name, an empty DefaultLink, the
      							  // vocabulary URL as Link, and the chosen Type.
      							  v.add(new IsleAttribute("Name", iv.getName()));
      							  v.add(new IsleAttribute("DefaultLink", ""));
      							  v.add(new IsleAttribute("Link", iv.getURL().toString()));
      							  v.add(new IsleAttribute("Type", voctype));
      							  islenode.setIsleAttributes(v);
                                  keyspanel.addNewVocab(islenode);
                                  break;
                              } else {
                                  IMDIVocab iv = ( IMDIVocab ) (h.get(strKey));
  			                      IsleNode islenode = new IsleNode("Key");
  				                  Vector v = new Vector();
      							  v.add(new IsleAttribute("Name", iv.getName()));
      							  v.add(new IsleAttribute("DefaultLink", ""));
      							  v.add(new IsleAttribute("Link", iv.getURL().toString()));
      							  v.add(new IsleAttribute("Type", "ClosedVocabulary"));
      							  islenode.setIsleAttributes(v);
                                  keyspanel.addNewVocab(islenode);
  					              break;
                              }
                            }
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// The dialog closes whether or not a row was selected or a key matched.
			this.dispose();
		} else if (command.equals("CANCEL")) {
			this.dispose();
		}
    }

    // dialog asking which type of controlled vocabulary to use
    static class QuestionCVTypeDialog extends JDialog {
      /**
       * All four buttons share one ButtonGroup, so at most one is selected; ccv is selected at
       * start.
       */
      private JRadioButton ccv;
      private JRadioButton ocv;
      private JRadioButton ccvl;
      private JRadioButton ocvl;
      private JDialog parent;
      private final IMDIVocabOverview owner;

      /**
       * Modal on the given parent, so setVisible(true) in getQuestionForVocabularyType waits for
       * this dialog.
       */
      private QuestionCVTypeDialog(IMDIVocabOverview owner, JDialog parent) {
          super(parent, "Specify Vocabulary Type", true);
          this.owner = owner;
          this.parent = parent;
          this.init();
      }
      private void init() {
          ccv = new JRadioButton("Closed Controlled Vocabulary");
          ccv.setMnemonic(KeyEvent.VK_C);
          ccv.setSelected(true);
          ocv = new JRadioButton("Open Controlled Vocabulary");
          ocv.setMnemonic(KeyEvent.VK_O);
          ccvl = new JRadioButton("Closed Controlled Vocabulary List");
          ccvl.setMnemonic(KeyEvent.VK_L);
          ocvl = new JRadioButton("Open Controlled Vocabulary List");
          ocvl.setMnemonic(KeyEvent.VK_I);
          ButtonGroup group = new ButtonGroup();

          group.add(ccv);
          group.add(ocv);
          group.add(ccvl);
          group.add(ocvl);

          Container cont = this.getContentPane();
          cont.setLayout(new BorderLayout());

          JPanel radioP = new JPanel(new GridLayout(0, 1));
          radioP.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
          radioP.add(ccv); radioP.add(ocv); radioP.add(ccvl); radioP.add(ocvl);
          cont.add(radioP, BorderLayout.CENTER);

          JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
          JButton okb = new JButton("OK");

          final JDialog dial = this;
          okb.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        // Only hides the dialog, so the radio buttons keep their
                                        // state for getVocabularyType to read afterwards.
                                        dial.setVisible(false);
                                    }
                                });
          bp.add(okb);
          bp.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
          cont.add(bp, BorderLayout.SOUTH);

          JPanel dp = new JPanel(new BorderLayout());
          String remart = "Please select the type of controlled vocabulary to " +
                          "be used for the key-value pair.";
          JTextArea dTA = new JTextArea(remart);
          dTA.setEditable(false);
          dTA.setForeground(Color.black);
          // With a null background the text area takes its parent's colour and reads as a plain
          // label.
          dTA.setBackground(null);
          dTA.setBorder(null);
          dTA.setLineWrap(true);
          dTA.setWrapStyleWord(true);
          dp.add(dTA, BorderLayout.CENTER);
          dp.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
          cont.add(dp, BorderLayout.NORTH);
          this.getRootPane().setDefaultButton(okb);

          // pack sizes the dialog to its content before it is centred on the parent.
          pack();
          this.setLocationRelativeTo(this.parent);
      }

      /**
       * Maps the selected button to the Type value stored in the Key node. It falls back to
       * "ClosedVocabulary" if no button is selected.
       */
      private String getVocabularyType() {
          if( this.ccv.isSelected() ){
              return "ClosedVocabulary";
          } else if( this.ocv.isSelected() ){
              return "OpenVocabulary";
          } else if( this.ccvl.isSelected() ){
              return "ClosedVocabularyList";
          } else if( this.ocvl.isSelected() ){
              return "OpenVocabularyList";
          }
          return "ClosedVocabulary";
      }
    }


    /**
     * setVisible(true) returns only once the modal dialog is hidden, either by OK or by closing
     * the window. The current selection is read after that, so closing the window returns whatever
     * button is selected, "ClosedVocabulary" unless changed.
     */
    public String getQuestionForVocabularyType(JDialog parent) {
        QuestionCVTypeDialog qdialog = new QuestionCVTypeDialog(this, parent);
        qdialog.setVisible(true);
        return qdialog.getVocabularyType();
     }
}
