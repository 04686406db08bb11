package mpi.bc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.Serializable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;

import mpi.metadata.util.SwingWorker;

/**
 * Titled, scrollable, word-wrapping text area with a print button, laid out in a grid bag.
 */
public class TextPanel extends GBJPanel implements ActionListener {
  JScrollPane scrollPane;
  JLabel annotate_label;
  PrintableJTextArea textArea;
  
  JButton printButton;
  JPanel titleBar;
  JPanel textBar;

  public TextPanel(String title, int nlines, int ncolumns) {

    ImageIcon prtimg = new ImageIcon(getClass().getResource("resources/icons/Print16.gif"));
    
    printButton = new JButton(prtimg);
    printButton.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		// Printing runs on a SwingWorker, so the click handler returns before the dialog and
    		// print job finish.
    		SwingWorker worker = new SwingWorker() {
    			public Object construct() {
    				textArea.doPrintActions();
    				return new Boolean("true");
    			}
    		};
    		worker.start(); 
    	}
    });
    
    annotate_label = new JLabel(title);
    
    //set up titleBar panel
    titleBar = new JPanel();

    titleBar.setLayout(new BoxLayout(titleBar, BoxLayout.X_AXIS));

    titleBar.add(annotate_label);
    titleBar.add(Box.createHorizontalGlue() );
    titleBar.add(printButton);

    textArea = new PrintableJTextArea(this,nlines, ncolumns);
    scrollPane = new JScrollPane(textArea);

    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    try {
		// The title bar spans three columns and grows only horizontally; the scroll pane below
		// takes all extra space in both directions.
		addComponent(titleBar, 0, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0);
		addComponent(scrollPane, 0, 1, 3, 3, GridBagConstraints.BOTH, GridBagConstraints.SOUTH, 1, 1);
    	
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }

  public void setText(String s) {
    if(BCApp.debug) System.out.println("TextPanel::setText(): "+ s);
    // The whole content is replaced: clear first, then insert at offset 0.
    clear();
    insert(s);
  }

  public String getText() {
  	return textArea.getText();
  }
  
  public void showPosition(int p) {
  	textArea.setCaretPosition(p);
  }
  
  public void append(String s) {
	  textArea.append(s);
  }
  
  protected void insert(String s) {
    textArea.insert(s, 0);
  }

  /**
   * Each string is inserted at offset 0, so the array ends up reversed: {"a","b"} gives "ba".
   */
  protected void insert(String[] s) {
    for(int i = 0; i < s.length; i++)
      textArea.insert(s[i], 0);
  }

  protected void clear() {
    // Selecting everything and replacing it with "" removes all text.
    textArea.selectAll();
    textArea.replaceSelection("");
  }

  public void setEditable(boolean editable) {
  	textArea.setEditable(editable);
  }

	public void actionPerformed(ActionEvent e) {
	    if(BCApp.debug) System.out.println("AnnotatePanel; Command: " + e.getActionCommand());

	    // Only the "Clear" command is handled; any other command is ignored.
	    if (e.getActionCommand().equals("Clear")) {
		  if(BCApp.debug) System.out.println("Annotate; Clear ");
		  clear();
	    }   
	}

	public static class PrintableJTextArea extends JTextArea implements Printable, Serializable
	{
		private final TextPanel textPanel;
		
		public PrintableJTextArea(TextPanel textPanel, int lines, int columns) {
			super(lines,columns);
			this.textPanel=textPanel;
		}
		
		/** Scales the text area to the width of the page and prints the given page.
		 */
		public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
		{

			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.black);

			// Double buffering is switched off so painting goes straight to the printer graphics.
			RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);

			//Get the size of the panel object
			Dimension d = getSize();
			
			//Get the size of the panel
			double panelWidth = d.width;
			double panelHeight = d.height;

			//get the printable size of the page
			double pageHeight = pf.getImageableHeight();
			double pageWidth = pf.getImageableWidth();

			//Work out the scaling for the panel
			// Page width over panel width: a 300-wide panel on a 450-wide page scales by 1.5.
			double widthScale = pageWidth / (panelWidth);

			// total number of pages
			int totalNumPages = (int) Math.ceil(widthScale * panelHeight / pageHeight);

			if (pageIndex >= totalNumPages) {
				return Printable.NO_SUCH_PAGE;
			}

			g2.translate(pf.getImageableX(), pf.getImageableY());
			
			//translate the start of the image on the next page we wish to print
			g2.translate(0f, -pageIndex * pageHeight);

			//scale our context to fit the width of the page
			g2.scale(widthScale, widthScale);

			//Do the paint
			this.paint(g2);
			

			return Printable.PAGE_EXISTS;
		}	

		public void doPrintActions() {
			// Print the text area
			PrinterJob pj = PrinterJob.getPrinterJob();

			pj.setPrintable(this);
			// Cancelling the dialog prints nothing.
			if (!pj.printDialog()) {
				return;
			}
			try {
				pj.print();
			} catch (Exception e) {
			}
		}
		
	}
}
