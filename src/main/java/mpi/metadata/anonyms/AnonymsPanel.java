/*
 * A modal window that lists anonyms in a sortable five-column table, with buttons to add, edit and
 * remove entries. The table shows a ResultModel wrapped by a bubble-sort decorator. Selection
 * indexes are therefore view positions, and cell values are read back through the decorator. Add
 * and Edit open a modal AnonymsDialog, which blocks, then reload the rows with ResultModel.update
 * and reapply the last header sort. Remove deletes through Anonyms, trims the local array, reloads
 * the rows and saves. A read-only panel disables the three editing buttons.
 */
package mpi.metadata.anonyms;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import mpi.bc.BCApp;
import mpi.bc.GBJPanel;
import mpi.metadata.util.GUIConstants;
import mpi.vocabs.TableBubbleSortDecorator;
import mpi.vocabs.TableSortDecorator;

public class AnonymsPanel extends JDialog implements ActionListener, GUIConstants {


    private static final String COLUMNNAME1 = "Institute";
    private static final String COLUMNNAME2 = "Project";
    private static final String COLUMNNAME3 = "User";
    private static final String COLUMNNAME4 = "Code";
    private static final String COLUMNNAME5 = "Name";

    private static final int COLUMNWIDTH1 = 70;
    private static final int COLUMNWIDTH2 = 70;
    private static final int COLUMNWIDTH3 = 70;
    private static final int COLUMNWIDTH4 = 70;
    private static final int COLUMNWIDTH5 = 150;

    /**
     * Model column of the last header click, or -1 if there has been none. It is reapplied after
     * each data change so the view stays sorted.
     */
    int intLastSortColumn = -1;
    TableSortDecorator decorator;

    /**
     * Selected row in the decorator's sorted order, or -1 when nothing is selected. Edit and
     * Remove do nothing while it is -1.
     */
    int selectedRow = -1;

    GBJPanel gbjpanel = new GBJPanel();
 
  
    /**
     * Static, so all panels share one status bar and showStatus can be called without an instance.
     */
    private static JPanel statusArea = new JPanel();
    private static JLabel status = new JLabel(" ");

    String[] columnNames = {COLUMNNAME1, COLUMNNAME2, COLUMNNAME3, COLUMNNAME4, COLUMNNAME5};
    /**
     * Placeholder array handed to Anonyms.getValues for the first load.
     */
    Object[][] dummy = new Object[1][5];

    /**
     * Filled during field initialization, before the constructor body runs, so the rows already
     * exist when initTable builds the model.
     */
    Object[][] values = Anonyms.getValues(dummy);

    JButton butAdd = new JButton("Add...");
    JButton butEdit = new JButton("Edit...");
    JButton butRemove = new JButton("Remove");	
    JButton butClose = new JButton("Close");
    
    ResultModel dataModel;
    JTable table;
    JPanel butPanel = new JPanel();
    JScrollPane scrollpane = new JScrollPane();	

    public AnonymsPanel() {
    }

    /**
     * When bReadOnly is true, Add, Edit and Remove are disabled and only Close works.
     */
    public AnonymsPanel(JFrame owner, boolean bReadOnly) {
        // Modal on the owner frame; since show is called at the end, the constructor returns only
        // after the window is disposed.
        super(owner, "Anonyms overview", true);
        // initTable must run before setListeners, because setListeners needs the table's selection
        // model.
        initComponents();
        initTable();
        
        setListeners();
        if (bReadOnly) {
            doGrayOut();
        }
        // By this point gbjpanel already holds the table, the buttons and the status area placed
        // by initTable.
        getContentPane().add(gbjpanel);
        getRootPane().setDefaultButton(butAdd);
        
        pack();

        // Center the window
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)((dim.getWidth()/2.0) - (getWidth()/2)), (int)((dim.getHeight()/2.0) - (getHeight()/2)));

        show();	
    }

    private void doGrayOut() {
        butAdd.setEnabled(false);
        butEdit.setEnabled(false);
        butRemove.setEnabled(false);
    }

    public static JPanel getStatusArea() {
        return statusArea;
    }

    public static void showStatus(String s) {
        status.setText(s);
    }
	
    private void initComponents() {

        // These calls act on the static status bar, so each new panel reapplies the border and
        // layout and adds the shared label again.
        statusArea.setBorder(BorderFactory.createEtchedBorder());
        statusArea.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusArea.add(status);

        status.setHorizontalAlignment(SwingConstants.LEFT);

        butPanel.setLayout(new BoxLayout(butPanel, BoxLayout.X_AXIS));

        butAdd.addActionListener(this);
        butAdd.setActionCommand("ADD");
        butAdd.setPreferredSize(GUIConstants.BUTTON_SIZE);

        butEdit.addActionListener(this);
        butEdit.setActionCommand("EDIT");
        butEdit.setPreferredSize(GUIConstants.BUTTON_SIZE);

        butRemove.addActionListener(this);
        butRemove.setActionCommand("REMOVE");
        butRemove.setPreferredSize(GUIConstants.BUTTON_SIZE);

        butClose.addActionListener(this);
        butClose.setActionCommand("CLOSE");
        butClose.setPreferredSize(GUIConstants.BUTTON_SIZE);

        // Glue first right-aligns the buttons, and the 5-pixel rigid areas space them from each
        // other and from the edge.
        butPanel.add(Box.createHorizontalGlue());
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        butPanel.add(butAdd);
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        butPanel.add(butEdit);
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        butPanel.add(butRemove);
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        butPanel.add(butClose);
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    }

    public void initTable() {
        
        dataModel = new ResultModel(values, columnNames);
        table = new JTable(dataModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
        // The decorator wraps the raw model and replaces it on the table. The table displays the
        // decorator's row order, while dataModel still holds the rows as loaded.
        decorator = new TableBubbleSortDecorator(table.getModel());

        table.setModel(decorator);
        JTableHeader hdr = table.getTableHeader();
        hdr.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Header clicks are converted from view column to model column so sorting stays
                // correct after columns are dragged. For example, a click on the second visible
                // column that is really model column 4 sorts on Name.
                TableColumnModel tcm = table.getColumnModel();
                int vc = tcm.getColumnIndexAtX(e.getX());
                int mc = table.convertColumnIndexToModel(vc);
                intLastSortColumn = mc;
                decorator.sort(mc);
                showStatus("Sorted on column " + columnNames[mc]);
            }
        });

        // With auto-resize off, the preferred widths below are kept and the scroll pane scrolls
        // horizontally instead of squeezing the columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumn column = null;
        // getColumn looks columns up by header identifier, so these names must match the entries
        // in columnNames.
        column = table.getColumn(COLUMNNAME1);
        column.setPreferredWidth(COLUMNWIDTH1);
        column = table.getColumn(COLUMNNAME2);
        column.setPreferredWidth(COLUMNWIDTH2);		
        column = table.getColumn(COLUMNNAME3);
        column.setPreferredWidth(COLUMNWIDTH3);
        column = table.getColumn(COLUMNNAME4);
        column.setPreferredWidth(COLUMNWIDTH4);		
        column = table.getColumn(COLUMNNAME5);
        column.setPreferredWidth(COLUMNWIDTH5);

        // 70 * 4 + 150 = 430 pixels wide and 200 high for the visible part of the table.
        int xDim = COLUMNWIDTH1 + COLUMNWIDTH2 + COLUMNWIDTH3 + COLUMNWIDTH4 + COLUMNWIDTH5;
        int yDim = 200;

        table.setPreferredScrollableViewportSize(new Dimension(xDim, yDim));
	
        scrollpane = new JScrollPane(table);
        
        // Exceptions from GBJPanel.addComponent are printed and construction carries on.
        try {
            gbjpanel.addComponent(scrollpane, 0, 0, 5, 1, 0, GridBagConstraints.CENTER, 5, 5);
            gbjpanel.addComponent(butPanel, 0, 5, 3, 3, 1, GridBagConstraints.CENTER, 5, 5);
            gbjpanel.addComponent(getStatusArea(), 0, 10, 5, 3, 1, GridBagConstraints.CENTER, 5, 5);
        } catch (Exception e) {
                e.printStackTrace();
        }

        showStatus("Click on a column header to sort");
    }

    private void setListeners() {
		
        //Ask to be notified of selection changes.
        ListSelectionModel rowSM = table.getSelectionModel();
        // Records the selected row, in sorted view order, into selectedRow. An emptied selection
        // (a sort empties it) resets it to -1.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                TableModel tm = table.getModel();

                int selrow = table.getSelectedRow();
                int selcol = table.getSelectedColumn();
				
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) { 
                    if (BCApp.debug) {
                        System.out.println("returning");
                    }

                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();

                if (lsm.isSelectionEmpty()) {
                    selectedRow = -1;
                    if (BCApp.debug) {
                        System.out.println("no rows are selected");
                    }
                } else {
                    // With SINGLE_SELECTION set in initTable, the minimum index is the one
                    // selected row.
                    selectedRow = lsm.getMinSelectionIndex();
                    if (BCApp.debug) {
                        System.out.println("row: " + selectedRow + " is selected");
                    }
                }
            }
        });		
    }

    /**
     * Returns a new array one row shorter than values. It copies every row except the first one
     * whose Code (column 3) and Name (column 4) equal the given strings, and keeps the order. For
     * example, rows A, B, C with B matching give A, C: the first loop copies index 0, and the
     * second copies index 2 into index 1. Expects values to contain a matching row.
     */
    private Object[][] removeFromValuesObject2d(Object[][] values, String strCode, String strName) {
        // Each row is rebuilt with exactly five columns, matching the table layout.
        Object[][] returnValues = new Object[values.length-1][5]; 
        // get the correct row
        int intCount = -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i][3].equals(strCode) && values[i][4].equals(strName)) {
                intCount = i;
                break;
            }
        }
        // insert all rows before the selected row
        for (int i = 0; i < intCount; i++) {
            returnValues[i][0] = values[i][0];
            returnValues[i][1] = values[i][1];
            returnValues[i][2] = values[i][2];
            returnValues[i][3] = values[i][3];
            returnValues[i][4] = values[i][4];
        }
        // add all rows after the selected row        
        for (int i = intCount; i < values.length-1 ; i++) {
            returnValues[i][0] = values[i+1][0];
            returnValues[i][1] = values[i+1][1];
            returnValues[i][2] = values[i+1][2];
            returnValues[i][3] = values[i+1][3];
            returnValues[i][4] = values[i+1][4];
        }

        return returnValues;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if (command.equals("ADD")) {
            // The dialog is modal, so this call returns only after the user closes it. Anything
            // applied in it is then pulled in by update.
            new AnonymsDialog(this, "Anonyms input", true, false, "ADD");
            values = dataModel.update(values);
            // Reapplies the last header sort, since update replaced the rows.
            if (intLastSortColumn != -1) {
                decorator.sort(intLastSortColumn);
            }	
            // Row positions may have moved, so the old selection index is dropped.
            selectedRow = -1;
            
        } else if (command.equals("EDIT")) {
            if (selectedRow != -1) {                
                // Values are read through the decorator so that selectedRow, a position in the
                // sorted view, maps to the right entry. The "" + turns a null cell into the string
                // "null".
                String strInstitute = "" + decorator.getValueAt(selectedRow, 0);
                String strProject = "" + decorator.getValueAt(selectedRow, 1);
                String strCode = "" + decorator.getValueAt(selectedRow, 3);
                String strName = "" + decorator.getValueAt(selectedRow, 4);                           
                // Column 2 (User) is not passed, because the dialog edits only institute, project,
                // code and name.
                new AnonymsDialog(this, "Anonyms input", true, false, "EDIT", strInstitute, strProject, strCode, strName);
                values = dataModel.update(values);
                if (intLastSortColumn != -1) {
                    decorator.sort(intLastSortColumn);
                }           
                selectedRow = -1;
            
            }
        } else if (command.equals("REMOVE")) {
            if (selectedRow != -1) {
                // Code and name identify the entry both in Anonyms and in the local array.
                String strCode = "" + decorator.getValueAt(selectedRow, 3);
                String strName = "" + decorator.getValueAt(selectedRow, 4);            

                Anonyms.remove(strCode, strName);

                // The local copy is trimmed first, and the trimmed array is then handed to update,
                // whose result becomes the new values.
                values = removeFromValuesObject2d(values, strCode, strName);
                values = dataModel.update(values); 		
                if (intLastSortColumn != -1) {
                    decorator.sort(intLastSortColumn);
                }

                selectedRow = -1;
                // Saving comes last, after both the stored data and the view have dropped the
                // entry.
                Anonyms.save();
            }

        } else if (command.equals("CLOSE")) {
            dispose();		
        }
    }			
}
