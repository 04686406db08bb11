/*
 * Shows a modal dialog that lists the ".xsl" stylesheets in a directory and lets the user pick
 * one. Only sheets that carry both a NAME and a DESCRIPTION comment are listed. The constructor
 * builds the dialog and shows it, and because the dialog is modal, construction does not return
 * until Choose or Cancel hides it. getStylesheets scans the directory, and parseStylesheet with
 * testOn pulls the comment texts into {name, description, path} rows, which the table model
 * shares. Selecting a row copies its description into the text area, and getStylesheetFile reads
 * the chosen row only after the dialog has closed.
 */
package mpi.metadata.tools.batchupdater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import mpi.metadata.util.EtchedLineBorder;

public class SelectBatchUpdateSheetDialog {
    
    private JDialog dialog;
    /**
     * Starts true so that closing the window from its frame also counts as a cancel; only the
     * Choose button sets it to false.
     */
    private boolean canceled = true;
    private JTextArea descrTA;
    
    private JTable ssTable;
    private StyleSheetTableModel tm;
    
    /**
     * Formats each file's last-modified time for the third table column. It is shared by all
     * instances.
     */
    private static SimpleDateFormat sdt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
    private static ImageIcon SHEET_ICON = new ImageIcon(SelectBatchUpdateSheetDialog.class.getResource("/mpi/metadata/tools/batchupdater/resources/updatesheet.gif"));
    
    public SelectBatchUpdateSheetDialog(JDialog parent, File modDir) {
	dialog = new JDialog(parent, "Select Batch Update Stylesheet", true);
	init(modDir);
    }
    
    public SelectBatchUpdateSheetDialog(JFrame parent, File modDir) {
	dialog = new JDialog(parent, "Select Batch Update Stylesheet", true);
	init(modDir);
    }
    
    private void init(File modDir) {
	Container cont = dialog.getContentPane();
	cont.setLayout(new BorderLayout(6, 6));
	
	//find stylesheets
	String[][] stylesheets = getStylesheets(modDir);
	for (int i=0; i<stylesheets.length; i++) {
	    System.out.println("Stylesheet: "+stylesheets[i][2]+" --> ");
	    System.out.println("----- Name: "+stylesheets[i][0]);
	    System.out.println("----- Description: "+stylesheets[i][1]);
	}
	
	tm = new StyleSheetTableModel(this, stylesheets);
	
	ssTable = new JTable(tm);
	TableColumn column = null;
	ssTable.setOpaque(true);
	ssTable.setBackground(Color.white);
	ssTable.setShowGrid(false);
	
	// Column 0 holds the icon and is fixed at 20 pixels, column 1 (name) prefers 150 and column 2
	// (date) prefers 100.
	for (int i = 0; i < 3; i++) {
	    column = ssTable.getColumnModel().getColumn(i);
	    if (i == 0) {
		column.setPreferredWidth(20);
		column.setMaxWidth(20);
		column.setMinWidth(20);
	    } else if (i == 2) {
		column.setPreferredWidth(100);
	    } else if (i == 1) {
		column.setPreferredWidth(150);
	    }
	}
	ssTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	ListSelectionModel rowSM = ssTable.getSelectionModel();
	rowSM.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		//Ignore extra messages.
		if (e.getValueIsAdjusting()) return;
		
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (!lsm.isSelectionEmpty()) {
		    // Find out which row is selected.
		    int selectedRow = lsm.getMinSelectionIndex();
		    makeSelectionOnRow(selectedRow);
		}
	    }
	});
	
	JPanel butP = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
	
	ActionListener al = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Both commands hide the dialog, which ends the blocking setVisible(true) call at the end
		// of init.
		if (e.getActionCommand().equals("CANCEL")) {
		    dialog.setVisible(false);
		}
		if (e.getActionCommand().equals("OK")) {
		    canceled = false;
		    dialog.setVisible(false);
		}
	    }
	};
	JButton okBut = new JButton("Choose");
	
	okBut.addActionListener(al);
	okBut.setActionCommand("OK");
	// As the default button, Choose is triggered by Enter.
	dialog.getRootPane().setDefaultButton(okBut);
	butP.add(okBut);
	
	JButton cancelBut = new JButton("Cancel");
	cancelBut.addActionListener(al);
	cancelBut.setActionCommand("CANCEL");
	butP.add(cancelBut);
	
	butP.setBorder(BorderFactory.createCompoundBorder(
	    new EtchedLineBorder(), BorderFactory.createEmptyBorder(6, 12, 12, 12)));
	
	JPanel contP =  new JPanel(new BorderLayout(6, 6));
	contP.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
	
	descrTA = new JTextArea(7, 30);
	descrTA.setLineWrap(true);
	descrTA.setWrapStyleWord(true);
	descrTA.setOpaque(true);
	descrTA.setBackground(null);
	descrTA.setEditable(false);
	descrTA.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.darkGray), "Description"));
	descrTA.setForeground(Color.black);
	
	JScrollPane scrp = new JScrollPane(ssTable);
	scrp.getViewport().setBackground(Color.white);
	scrp.getViewport().setPreferredSize(new Dimension(350, 300));
	contP.add(scrp, BorderLayout.CENTER);
	contP.add(descrTA, BorderLayout.SOUTH);

	cont.add(contP, BorderLayout.CENTER);
	cont.add(butP, BorderLayout.SOUTH);
	
	dialog.pack();
	dialog.setLocationRelativeTo(dialog.getParent());
	// Preselects the first row so that the description is filled and Choose works without a click;
	// with no sheets nothing is selected.
	if (tm.getRowCount() > 0) {
	    rowSM.setSelectionInterval(0,0);
	    makeSelectionOnRow(0);
	}
	// Blocks here until a button hides the modal dialog.
	dialog.setVisible(true);
		
    }
    
    /**
     * Returns null after a cancel or with no row selected; otherwise builds the file from the path
     * kept at index 2 of the row.
     */
    public File getStylesheetFile() {
	if (canceled) return null;
	
	int row = ssTable.getSelectedRow();
	if (row<0) return null;
	String[] sheetInfo = tm.getSheetInfo(row);
	return new File(sheetInfo[2]);
    }
    
    private void makeSelectionOnRow(int row) {
	if (row < 0) return;
	
	String[] sheetInfo = tm.getSheetInfo(row);
	if (sheetInfo == null) return;
	if (sheetInfo[1] != null) {
	    descrTA.setText(sheetInfo[1]);
	}
    }
    
    private String[][] getStylesheets(File dir) {
	
	File[] files = dir.listFiles();
	Vector sheetsV = new Vector();
	String[] sheet;
	for (int i=0; i<files.length; i++) {
	    // The suffix test is case-sensitive, and files that fail to yield both comments are
	    // dropped.
	    if (files[i].getName().endsWith(".xsl")) {
		sheet = parseStylesheet(files[i]);
		if (sheet != null) {
		    sheetsV.addElement(sheet);
		}
	    } 
	}
	// Copies the Vector into an array in the order listFiles returned the entries.
	String[][] sheets = new String[sheetsV.size()][3];
	for (int i=0; i<sheetsV.size(); i++) {
	    sheets[i] = (String[])sheetsV.elementAt(i);
	}
	return sheets;
    }
    
    /**
     * Reads the file until both a NAME and a DESCRIPTION comment have been found.
     * Returns {name, description, path} or null.
     */
    private String[] parseStylesheet(File file) {
	// Reads one character at a time and, each time the text so far ends with "-->", checks for
	// both comments, so reading stops at the first point where both are present. Reaching the end
	// of the file without both, or any read error, gives null. For example, a file starting
	// "<!--NAME = A--><!--DESCRIPTION = B-->" returns after the second comment.
	try (FileReader fr = new FileReader(file)) {
	    String content = "";
	    int c = fr.read();
	    while (c>=0) {
		content += (char)c;
		c = fr.read();
		if (content.endsWith("-->")) {
		    String descr = testOn(content, "DESCRIPTION");
		    if (descr != null) {
			String name = testOn(content, "NAME");
			if (name != null) {
			    String[] ret = {name, descr, file.getPath()};
			    return ret;
			}
		    }
		}
	    }
	} catch (Exception e) {	
	}
	return null;
    }
    
    /**
     * Returns the text of a comment of the form "<!--TEST = text-->", or null.
     */
    private String testOn(String content, String test) {
	// The prefix must match exactly, including the spaces around "=". The text runs up to the
	// first "-->" after it, and empty text gives null. Example: in "<!--NAME = Foo-->" the prefix
	// length is 11 and end is 14, so substring(11, 14) is "Foo".
	test = "<!--"+test+" = ";
	int start = content.indexOf(test);
	if (start >= 0) {
	    int end = content.indexOf("-->", start);
	    if (end >=0 && end <= content.length()) {
		if (end > start+test.length()) {
		    return content.substring(start+test.length(), end);
		}
	    }
	}
	return null;
    }
    
    /**
     * Read-only view over the shared sheet rows with three columns: the icon, the name and the
     * file's modification time.
     */
    private static class StyleSheetTableModel extends DefaultTableModel {
	
	private String[][] sheets;
	private final SelectBatchUpdateSheetDialog outer;
	
	public StyleSheetTableModel(SelectBatchUpdateSheetDialog outer, String[][] sheets) {
	    this.outer=outer;
	    this.sheets=sheets;
	}
	
	public String getColumnName(int col) {
	    if (col == 1) return "Update sheet";
	    if (col == 2) return "Last Modified";
	    return "";
	}
	
	/**
	 * A null array is treated as zero rows.
	 */
	public int getRowCount() {
	    if (sheets == null) {
		return 0;
	    }
	    return sheets.length;
	}
	
	public int getColumnCount() {
	    return 3;
	}
	
	public Object getValueAt(int row, int col) {
	    if (col == 0) return SelectBatchUpdateSheetDialog.SHEET_ICON;
	    if (col == 1) { 
		return sheets[row][0];
	    } 
	    if (col == 2) {
		// Reads the file's modification time anew on every render.
		return SelectBatchUpdateSheetDialog.sdt.format(new Date(new File(sheets[row][2]).lastModified()));
		
	    }
	    return sheets[row][col];
	}
	
	public boolean isCellEditable(int row, int col) { 
	    return false;
	}
	
	public void setValueAt(Object value, int row, int col) { }
	
	/**
	 * Reporting ImageIcon for column 0 makes JTable draw the icon instead of its text.
	 */
	public Class getColumnClass(int columnIndex) {
	    // Reporting ImageIcon for column 0 lets JTable draw the icon rather than its text.
	    if (columnIndex==0) return SelectBatchUpdateSheetDialog.SHEET_ICON.getClass();
	    return String.class;
	    
	}
	
	/**
	 * Returns the shared row array itself, laid out as {name, description, path}.
	 */
	public String[] getSheetInfo(int row) {
	    return sheets[row];
	}
    }
}
