/*
 * Modal dialog that lists a vocabulary's entries as Value, Tag and Definition rows in a read-only
 * table. A single Xerces SAX reader is created once in a static block and shared. Each parse gets
 * a new inner content handler, which turns every Entry element into a row appended to
 * vecCVEntries, the Vector the JTable was built on. A parse failure adds one "File not found" row
 * instead. The constructors fill the table but never show the dialog, so the caller has to show
 * it.
 */
package mpi.vocabs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.xml.parsers.SAXParser;

import mpi.bc.BCApp;
import mpi.metadata.util.GUIConstants;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/*
 * A dialog for showing the entries of a vocabulary.
*/
public class VocabShowEntriesDialog extends JDialog
	implements ActionListener, GUIConstants {

	 static XMLReaderFactory xmlReaderFactory;	 
	 static SAXParser saxParser;	 
	 static XMLReader  xmlReader;  // Apache SAX2 driver	 
	 static
	 {
	 		// Validation is switched on and external general and parameter entities are switched
	 		// off for every parse; if the reader cannot be created or configured, the process
	 		// exits with status 0.
	 		try {
	 			xmlReader  = XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser" );
	 			xmlReader.setFeature( "http://xml.org/sax/features/validation", true);
	 			xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false);
	 			xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
	 		} catch( Exception e ){
	 			System.err.println("VocabShowEntriesDialog: error in setting up parser " + e);
	 			System.exit(0);
	 		};
	 }
	 	 
	private JTable jtable = new JTable();
	/**
	 * Row being filled: endElement appends it and starts a new Vector, and setFileNotFound appends
	 * it as well.
	 */
	private Vector vecCVEntry = new Vector();
	private Vector vecCVEntries = new Vector();
	private Vector vecCVColnames =  new Vector();
	private JScrollPane scrollpane = new JScrollPane();
      
	 private static String fs = System.getProperty("file.separator"); 
	 private static File cacheDir = new File ("."+ File.separatorChar + "CVCACHE");

	 public VocabShowEntriesDialog() {
	 }
	    
	 /**
	  * url is passed to fetchURL with bStrip true, so it must be an http URL that fetchURL maps
	  * into the cache directory.
	  */
	 public VocabShowEntriesDialog(Dialog owner, String title, String url) {
		 super(owner, title, true);		        	    	
		 init(title, url);
		 fetchURL(url, true);
	 }
         
	 /**
	  * url[0] is a file name and url[1] is a URL. Three places are tried in order: the file under
	  * BCApp.saveDirLocal, then a path under that directory minus its last six characters, then
	  * the cache copy of url[1].
	  */
	 public VocabShowEntriesDialog(Dialog owner, String title, String[] url) { 
	    	super(owner, title, true);  
	    	init(title, url[1]);
	    	String strToUse = BCApp.saveDirLocal + fs  + 	url[0];
	    	String strToUse2 = BCApp.saveDirLocal.substring(0, (BCApp.saveDirLocal.length() - 6));
		try {
		 	// Host, then path, then a cut after the last '/' to keep the directory, then url[0];
		 	// e.g. host h, path /v/x.xml and url[0] y.xml give a tail of h/v/y.xml. If url[1] is
		 	// not a valid URL, the exception is printed and the checks below still run.
		 	strToUse2 = strToUse2 + fs + new URL(url[1]).getHost();				
			strToUse2 = strToUse2 + new URL(url[1]).getPath();	
			int lastIndex = (strToUse2.lastIndexOf("/") + 1);	
			strToUse2 = strToUse2.substring(0, lastIndex);
			strToUse2 = strToUse2 + url[0];
		}
		catch (Exception ex ) { ex.printStackTrace();};

		if (new File(strToUse).exists()) {
		 	// Both local candidates are already file paths, so bStrip is false.
		 	fetchURL(strToUse, false); 	
		} else if (new File(strToUse2).exists()) {
		 	fetchURL(strToUse2, false);
                } else {
			strToUse = url[1];
		 	// Last resort: fetchURL turns url[1] into a path in the cache directory.
		 	fetchURL(strToUse, true);
		}         
}

  private void init(String title, String url) {
		Panel SouthPanel = new Panel();
		Panel NorthPanel = new Panel();
		NorthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton butClose = new JButton("Close");
		butClose.addActionListener(this);
		butClose.setActionCommand("CLOSE");
		butClose.setPreferredSize(BUTTON_SIZE);		
	    SouthPanel.add(butClose);
	    NorthPanel.add(BorderLayout.NORTH, new Label("Entries of: " + url));  	    
	    
		// set layout
		getContentPane().add(BorderLayout.SOUTH, SouthPanel);
		getContentPane().add(BorderLayout.NORTH, NorthPanel);

		// initTable replaces the scrollpane field, so it must run before the scrollpane is added
		// to the content pane.
		initTable();
		getContentPane().add(BorderLayout.CENTER, this.scrollpane);
		getRootPane().setDefaultButton(butClose);
		setTitle(title);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();	
		// Half the screen in each direction, then centred; e.g. 1920x1080 gives 960x540 at (480,
		// 270).
		setSize((int) dim.getWidth() / 2, (int) dim.getHeight() / 2);
	    setLocation( (int) (dim.getWidth() / 2 - getWidth() / 2),
	    			(int) (dim.getHeight() / 2 - getHeight() / 2));  	
  }

  /**
   * Returns the same Vector the table displays, not a copy.
   */
  public Vector getVecCVEntries() {
  	return vecCVEntries;
  }
	  
  private void initTable() {
		vecCVColnames.add("Value");
		vecCVColnames.add("Tag");
		vecCVColnames.add("Definition");
		// Built on vecCVEntries itself, so rows that fetchURL appends later appear in this table's
		// model.
		jtable = new JTable(vecCVEntries, vecCVColnames);
		// Single selection, although the table is disabled anyway.
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Disabled, so the cells cannot be selected or edited.
		jtable.setEnabled(false);
		this.scrollpane = new JScrollPane(jtable);
	}

	 // shows a "File not found" row in the table
	 private void setFileNotFound() {
		// The same text fills all three columns of the single row.
		vecCVEntry.add("File not found !!");
		vecCVEntry.add("File not found !!");
		vecCVEntry.add("File not found !!");
	    vecCVEntries.add(vecCVEntry);
 	 }
	 
	 // path of the url in directory structure
	 private static String toCacheName(URL url) {
		return url.getHost()+url.getPath();
	 }
	 
	  public boolean fetchURL(String s, boolean bStrip) {
                // The first seven characters are always dropped, so s must start with a
                // seven-character prefix such as the http scheme; with host h and path /v/x.xml,
                // the result is cacheDir/h/v/x.xml.
                if (bStrip) {
                        // replace the "http://" prefix by the cache directory
                        s = IMDIVocab.cacheDir.getAbsolutePath() +
				File.separatorChar + s.substring(7);
                }
	  	 // The reader is static, so this call replaces the handler left by any earlier parse.
	  	 xmlReader.setContentHandler(new IMDIVocabEntriesCH());
		 try {   			
		  	 // The file path is turned into a file: URI string for the parser; a missing file
		  	 // arrives as an IOException.
		  	 xmlReader.parse(new File(s).toURI().toString());			
			   return true;
		  } catch (SAXException se) {
			  // Each failure path logs the error, adds the not-found row and returns false; rows
			  // parsed before the failure stay in the table.
			  System.err.println ("SAX error parsing file : " + s + '\n' + se + 
				'\n' + se.getMessage());
                          setFileNotFound();
			  return false;
	          } catch (IOException ioe) {
			  System.err.println ("io error parsing file : " + s + '\n' + ioe);
                          setFileNotFound();
		  	  return false;
		  } catch (Exception e) {
		   	System.err.println ("error parsing file : " + s + '\n' + e);
                        setFileNotFound();
		   	return false;
		  }  
	  }
	  
   public void actionPerformed(ActionEvent e) {

    	String command = e.getActionCommand();

    	if  (command.equals("CLOSE")) {
    		dispose();
    		
    	} 

    }
    
  /**
   * SAX handler that keeps the text and attributes of the most recent start tag and, when an Entry
   * element closes, appends a row to the dialog's vectors: the Value attribute, the Tag attribute
   * and the trimmed text.
   */
  class IMDIVocabEntriesCH implements ContentHandler 
  {

	  protected Locator _locator;
	
	  private Stack _lastElements = new Stack();
	  private String _elementTextContent = "";
	  protected boolean _status = true;
	  public  boolean _element_recognised;
	  private Vector _rootNodes;
	  XMLReader xmlReader;
	  
	  Attributes _atts;
	
	  public IMDIVocabEntriesCH() {
	  }
	
	  protected String getTextContent() {
	
	    return new String(_elementTextContent.trim());
	
	  } // getTextContent()
	
	  
	  /**
	   * Text can arrive in several chunks, so it is appended; startElement clears it.
	   */
	  public void characters(char[] ch,int start,int end) {
	  
	    String str = new String(ch, start, end);
	    
	     _elementTextContent += str;
	
	  
	  } // characters
	
	
			
	  public void startDocument() {;}
	
	  
	  public void endDocument() {;}
	
	  
	  public void startPrefixMapping(String prefix,String uri) {;}
	
	  
	  public void endPrefixMapping(String prefix) {}
	
	  
	  public void processingInstruction(String target,String data) {}
	
	
	  public void skippedEntity(String name) {}
	
	
	       
	  protected boolean elementRecognised() {
	    return _element_recognised;
	  } // elementRecognised()
	
	
	  protected boolean status() {
	    return _status;
	  } // status()
			
	
	
	   public void startElement(String namespaceURI,
			         	   String localName,      
			         	   String qName,      	   
			         	   Attributes atts )
	  {
	    // Attributes and text are reset at every start tag, so an Entry row reads its own Value,
	    // Tag and text only when the Entry has no child elements.
	    _atts = atts;
	   
	    _elementTextContent  = "";
	
	    _element_recognised = true;
     		  
	    _lastElements.push(localName);
	    
  	  } // startElement
	  
  	/**
  	 * Linear search by local name: the first match wins, and null is returned when the attribute
  	 * is absent.
  	 */
  	protected String getValue(Attributes atts, String str) {
  		
 		for (int i=0; i < atts.getLength(); i++) {
  			if (atts.getLocalName(i).equals(str)) {
  				return atts.getValue(i);
  			}
  		}
  		return null;
  	}

	
	  public void endElement(String namespaceURI,
			        	String localName,      
			        	String qName)
	  {
	    _element_recognised = true;
	
	    // Start and end tags are paired on a stack by local name; a mismatch only logs and clears
	    // _status, and parsing goes on.
	    if(!((String)_lastElements.peek()).equals(localName)) {
	      System.err.println("IMDIVocabEntriesCH: Error expected: " + localName +
	      				" got " +_lastElements.peek());				
	      _status = false;
	    }
	
	    _lastElements.pop();
	      
	    if(!localName.equals("imdi:Entry")) {
	      _element_recognised = false;
	    } 
	    // Empty defaults, so a missing Tag yields an empty cell rather than null.
	    String strValue = "";
	    String strTag ="";
	    String strName ="";
	    
	    // test for value
	    if (localName.equals("Entry")) {
	    	strValue = getValue(_atts, "Value");	
	    	if (strValue == null) {
	    		strValue = "";	
	    	}
	    	
	    	strTag = getValue(_atts, "Tag");	
	    	if (strTag == null) {
	    		strTag = "";	
	    	}
	      
     		// An Entry with an empty or missing Value is not added and clears _status. Otherwise
     		// the row is appended and a new Vector is started, so rows don't share storage.
     		if (strValue.equals("")) {     			
     			System.err.println("Error: IMDIVocabEntriesCH: no value found");
     			_status = false;
     		} else {
     				vecCVEntry.add(strValue);
     				vecCVEntry.add(strTag);
     				vecCVEntry.add(getTextContent());    	
     				vecCVEntries.add(vecCVEntry);
     				vecCVEntry = new Vector();
     		
    		}
	    } else {
		      _element_recognised = false;
	    } 
	    
	  } // endElement
  
		/**
		 * With validation on, whitespace in element-only content comes here rather than to
		 * characters, so it never reaches the Definition text.
		 */
		public void ignorableWhitespace(char[] ch, int start, int end) {
		
		} // ignoreableWhitespace()
	
		public void setDocumentLocator(Locator locator) {
		    _locator = locator;
		
		} // setDocumentLocator()
  }  
}
