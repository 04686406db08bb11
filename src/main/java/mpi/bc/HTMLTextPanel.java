/*
 * Swing panel that shows plain text or HTML in a read-only editor pane, under a title bar with
 * back, forward and print buttons. Content arrives by several routes: setText for strings or URL
 * contents, read for a stream, setPage for a URL with a content type, and setHTMLText, which
 * renders a path on a background DisplayThread into a temp file and loads that file. setPage, the
 * back/forward buttons and activated links all go through the shared History, and setHistoryStatus
 * keeps the button states in step with it; the plain-text setters clear it. Each load sets the
 * browse tool's wait cursor, which is cleared either explicitly or by the pane's "page" property
 * listener once setPage finishes.
 */
package mpi.bc;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import mpi.metadata.util.SwingWorker;

class HTMLTextPanel extends GBJPanel implements ActionListener {
    JScrollPane scrollPane;
    JLabel annotate_label;
    /**
     * URL history shared by setPage, the back/forward handlers and Hyperactive; after any change,
     * setHistoryStatus must run so the two buttons match it.
     */
    History history;
    boolean historyStatus;
    HackedEditorPane textArea;
    BrowseTool _browsetool;

    JButton clear_button;
    JButton printButton;
    JButton backButton;
    JButton forwardButton;

    JPanel titleBar;
    JPanel buttonBar;

    /**
     * The buttons are built before setHistoryStatus(false) is called, because that method enables
     * or disables them and would fail on null fields. The editor pane is created later, which
     * works because the button listeners only dereference textArea when clicked.
     */
    HTMLTextPanel(String title, BrowseTool bt) {
        _browsetool = bt;

        history = new History();

        annotate_label = new JLabel(title);

        // Icons are looked up relative to this class's package; a missing resource makes
        // getResource return null and the ImageIcon constructor fail, so the panel cannot be
        // built.
        ImageIcon backimg = new ImageIcon(getClass().getResource("resources/icons/Back16.gif"));
        backButton = new JButton(backimg);
        ImageIcon fwdimg = new ImageIcon(getClass().getResource("resources/icons/Forward16.gif"));
        forwardButton = new JButton(fwdimg);
        ImageIcon prtimg = new ImageIcon(getClass().getResource("resources/icons/Print16.gif"));
        printButton = new JButton(prtimg);
        setHistoryStatus(false);
        // compiles the HTML stylesheet now rather than at the first render
        HTMLDisplay.getHTMLDisplay();

        buttonBar = new JPanel();
        buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.add(backButton);
        buttonBar.add(forwardButton);
        buttonBar.add(printButton);

        // make back/forward work
        backButton.addActionListener(new ActionListener() {
                // Moves the history one step back and loads that URL. The page listener clears the
                // wait cursor once the load completes; the catch block clears it itself and shows
                // the error as plain text. setHistoryStatus(true) runs in both cases to set each
                // button from the new history position, without adding an entry.
                public void actionPerformed(ActionEvent e) {
                    try {
                        _browsetool.showWaitCursor(true);
                        textArea.setPage(history.back().toURL());
                    } catch (Exception x) {
                        _browsetool.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
                        textArea.setContentType("text/plain");
                        textArea.setText("Error for page " + x.getMessage());
                        x.printStackTrace();
                    }
                    setHistoryStatus(true);
                }
            });
        forwardButton.addActionListener(new ActionListener() {
                // Same as the back handler, but one step forward.
                public void actionPerformed(ActionEvent e) {
                    try {
                        _browsetool.showWaitCursor(true);
                        textArea.setPage(history.forward().toURL());
                    } catch (Exception x) {
                        _browsetool.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
                        textArea.setContentType("text/plain");
                        textArea.setText("Error for page " + x.getMessage());
                        x.printStackTrace();
                    }
                    setHistoryStatus(true);
                }
            });
        
        // make print work
        
        printButton.addActionListener(new ActionListener() {
            // Printing is handed to the SwingWorker: doPrintActions runs inside construct after
            // start(), and the Boolean it returns is not read here.
            public void actionPerformed(ActionEvent e) {
                SwingWorker  worker = new SwingWorker() {
                        public Object construct() {
                            textArea.doPrintActions();
                            return new Boolean("true");
                        }
                    };
                worker.start();
            }
        });

        
        titleBar = new JPanel(new BorderLayout());
        titleBar.add(annotate_label, BorderLayout.WEST);
        titleBar.add(buttonBar, BorderLayout.CENTER);

        // The pane keeps this panel as its owner, and its link-handling status starts as true.
        textArea = new HackedEditorPane(this);

        if (BCApp.fontName != null) {
            setFontName(BCApp.fontName);
        }
        // Fires when setPage switches pages, so the back, forward, setPage, link and DisplayThread
        // loads that go through setPage end by restoring the default cursor here.
        textArea.addPropertyChangeListener("page", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                _browsetool.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
            }
        });

        scrollPane = new JScrollPane(textArea);

        // One adjuster listens to both scroll bars and to the pane's mouse events, so it can
        // record the scroll offset at the moment of a press or click.
        PointerPositionAdjuster ppa = new PointerPositionAdjuster(textArea);
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(ppa);
        scrollPane.getVerticalScrollBar().addAdjustmentListener(ppa);
        textArea.addMouseListener(ppa);
        
        // Read-only mode is needed for the hyperlink listener below, since JEditorPane's HTML kit
        // only fires link events when the pane is not editable.
        textArea.setEditable(false);
        textArea.addHyperlinkListener(new Hyperactive());
        
        try {
            addComponent(titleBar, 0, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);
            addComponent(scrollPane, 0, 1, 3, 3, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With false, the history is emptied and both buttons are disabled. With true, the history is
     * kept; forward is enabled only if hasNext() and back only if hasPrevious().
     */
    public void setHistoryStatus(boolean status) {
        if (status == false) {
            history.clear();
        }

        if (status == true && history.hasNext()) {
            forwardButton.setEnabled(true);
        } else {
            forwardButton.setEnabled(false);
        }
        if (status == true && history.hasPrevious()) {
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }

        if (Browser.debugMode) {
            System.out.println(history.toString());
        }
    }


    public void setFontName(String s) {
        textArea.setFont(new Font(s, Font.PLAIN, 12));
    }

    /**
     * Shows s as plain text in the default charset and clears the history, since this text has no
     * URL to return to.
     */
    public void setText(String s) {
        if (BCApp.debug) {
            System.out.println("HTMLTextPanel::setText(): "+s);
        }
        textArea.setContentType("text/plain; charset=" + BCApp.defaultCharset);
        textArea.setText(s);
        setHistoryStatus(false);
    }

    
    // render the HTML in a background thread
    public void setHTMLText(String path) {
        // The thread starts before the wait cursor is set. On its setPage path the cursor is
        // cleared by the page listener, and the history is left unchanged.
        Runnable dt = new DisplayThread(path);
        Thread t = new Thread(dt);
        t.start();

        _browsetool.showWaitCursor(true);
    }
    
    // set Textbox to Text from URL
    public void setText(OurURL url) throws IOException {
        // Converts to a java.net.URL and uses the overload below.
        setText(url.toURL());
    }
    /**
     * Reads the whole response line by line, ending each line with a newline; for example, lines
     * "a" and "b" give "a\nb\n". It then shows the result as plain text. An IOException clears the
     * wait cursor and is rethrown, leaving the history untouched. Any other exception is printed,
     * and the method goes on to clear the cursor and the history.
     */
    public void setText(URL url) throws IOException {
        _browsetool.showWaitCursor(true);
        try {
            String str = "";
            String inputline = "";

            // open the URL through an authenticated connection
            AuthenticatedHttpConnection authcon = new AuthenticatedHttpConnection((HttpURLConnection) url.openConnection(), BCApp.getFrame(), false, true);
            // This point is only reached if the connection opened above is an HttpURLConnection; a
            // file: or other URL fails that cast and is handled by the generic catch below.
            BufferedReader br = new BufferedReader(new InputStreamReader(authcon.getInputStream()));

            while ((inputline = br.readLine()) != null) {
                str += inputline + "\n";
            }
            textArea.setContentType("text/plain; charset=" + BCApp.defaultCharset);
            textArea.setText(str);
        } catch (IOException ioe) {
            _browsetool.showWaitCursor(false);
            throw ioe;
        } catch (Exception e) {
            _browsetool.showWaitCursor(false);
            e.printStackTrace();
        }
        _browsetool.showWaitCursor(false);
        setHistoryStatus(false);
    }

    public String getText() {
        return textArea.getText();
    }

    /**
     * descr must be non-null, since its toString() becomes the content type. The stream is parsed
     * by the pane's editor kit with no stream description. A ChangedCharSetException, which the
     * HTML parser raises when the document declares another charset, is only logged.
     */
    void read(InputStream in, Object descr) throws IOException {
        String type = descr.toString();
        if (Browser.debugMode) {
            System.out.println("HTMLTextPanel::read()");
        }
        // A charset counts as given only if "charset=" appears after index 0. For example,
        // "text/html" becomes "text/html; charset=" followed by BCApp.defaultCharset, and
        // "text/html; charset=UTF-8" is kept as is.
        if (type.indexOf("charset=") < 1) {
            type += "; charset=" +BCApp.defaultCharset;
        }
        System.out.println("HTMLTextWindow: read, set ContentType to: " + type);
        textArea.setContentType(type);
        try {
            textArea.read(in, null);
        } catch (ChangedCharSetException e) {
            System.err.println("HTMLTextWindow: read, ChangedCharSetException: " +
                               e.getCharSetSpec());
        }
    }
    
    /**
     * A null type means plain text. text/html types load through the pane's setPage, which fires
     * the page listener; any other type is read synchronously from the URL's stream, with the URL
     * as the stream description. Only a load that throws nothing adds the URL to the history and
     * refreshes the buttons. Malformed URLs, charset changes and generic exceptions replace the
     * pane text with a message; IOException and SecurityException are only logged, leaving the old
     * content. The wait cursor is cleared at the end in every case.
     */
    public void setPage(String s, String type) {
        System.out.println("HTMLTextPanel::setPage(): " + s + " " + type);
        if (type == null) {
            type = "text/plain";
        }
        System.out.println("Trying page ... " + s);
        _browsetool.showWaitCursor(true);
        OurURL url = null;
        try {
            url = new OurURL(s);
            if (type.startsWith("text/html")) {
                if (type.indexOf("charset=") < 1) {
                    type += "; charset=" + BCApp.defaultCharset;
                }
                textArea.setContentType(type);
                textArea.setPage(url.toURL());
            } else {
                if (type.indexOf("charset=") < 1) {
                    type += "; charset=" + BCApp.defaultCharset;
                }
                textArea.setContentType(type);
                InputStream is = url.openStream();
                textArea.read(is, url.toURL());
                is.close();
            }
            history.add(url);
            setHistoryStatus(true);
        } catch (MalformedURLException me) {
            System.err.println("HTMLTextPane: Illegal URL: " + s + " " + me);
            textArea.setText("Illegal URL: " + s + " " + type);
        } catch (ChangedCharSetException chche) {
            System.err.println("HTMLTextPane: ChangedCharSetException for page - " +
                               chche.getCharSetSpec() + " : " + s+'\n'+chche);
            textArea.setText("ChangedCharSetException for - " +
                               chche.getCharSetSpec() + " : " + s);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.err.println("HTMLTextPane: IOException for page: " + s + " " + ioe);
            ioe.printStackTrace();
        } catch (SecurityException se)  {
            System.err.println("HTMLTextPane: SecurityException for page: " + s + " " + se);
        } catch (Exception e) {
            System.err.println("HTMLTextPane: error for page: " + s + " " + e);
            textArea.setText("Try again; Error for page " + s + " " + type);
            e.printStackTrace();
        }
        _browsetool.showWaitCursor(false);
    }

    /**
     * p must lie within the document, or Swing's setCaretPosition throws IllegalArgumentException.
     */
    public void showPosition(int p) {
        textArea.setCaretPosition(p);
    }

    // clear the Text field.
    protected void clear() {
        textArea.setText("");
    }


    // handle the Clear command
    public void actionPerformed(ActionEvent e) {
        // Only the "Clear" command changes anything; any other command is just logged in debug
        // mode.
        if (BCApp.debug) {
            System.out.println("AnnotatePanel; Command: " + e.getActionCommand());
        }

        if (e.getActionCommand().equals("Clear")) {
            if (BCApp.debug) {
                System.out.println("Annotate; Clear ");
            }
            clear();
        }
    }


    /**
     * Holds the URL under the mouse between ENTERED and EXITED hyperlink events, and null
     * otherwise.
     */
    private OurURL _currentLink = null;

    // deal with Hyperactive links in .html files shown in HTML Pane.
    class Hyperactive implements HyperlinkListener {
        /**
         * Activated links are only followed while the pane's status flag is true. XML and IMDI
         * targets, matched by URL suffix, open a new tree in the browse tool instead of loading
         * into the pane. Frame links are handed to the HTML document. Others are loaded with
         * setPage, and a plain-text error is shown on failure. In each followed case the URL is
         * added to the history, including the tree case.
         */
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                _currentLink = new OurURL(e.getURL());
            }
            
            if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                _currentLink = null;
            }
            
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                HackedEditorPane pane = (HackedEditorPane) e.getSource();
                System.out.println("Hyperactive event registered, status=" + 
                                   pane.getStatus());
                if (pane.getStatus() == true) {
                    if (e.getURL().toString().endsWith(".xml") || 
			e.getURL().toString().endsWith(".imdi")) {
                        _browsetool.newtree(
                        BrowseTool.nodeFactory.createHierarchicalNode(e.getURL().toString()));
                    } else {
                        if (e instanceof HTMLFrameHyperlinkEvent) {
                            HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                            HTMLDocument doc = (HTMLDocument)pane.getDocument();
                            doc.processHTMLFrameHyperlinkEvent(evt);
                        } else {
                            try {
                                pane.setPage(e.getURL());
                            } catch (Throwable t) {
                                pane.setContentType("text/plain");
                                pane.setText("Error occured getting page "
                                             + e.getURL());
                                t.printStackTrace();
                            }
                        }
                    }
                    history.add(new OurURL(e.getURL()));
                    setHistoryStatus(true);
                }
            }
            
        }
    }

    // Renders the HTML, writes it to a temp file and displays that file
    public class DisplayThread implements Runnable {
        /**
         * Each DisplayThread writes to this same fixed file in the cache folder, so a later render
         * overwrites an earlier one.
         */
        final File tempFile = new File(BCApp.cacheDir + "/tmp.html");
        final String filename = "file:" + tempFile.getAbsolutePath();
        String url;
        String s;

        public DisplayThread(String  inurl) {
            url = inurl;
        }

        /**
         * A rendering error turns into a message string, so the write step below always has text
         * to store.
         */
        public void run() {

            try {
                s = HTMLDisplay.getHTMLDisplay().render(url);
            } catch (Exception e) {
                e.printStackTrace();
                s = "Error rendering HTML for "+url;
            }


            try {
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
                // written in the charset that the pane is told below
                OutputStreamWriter dos = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(tempFile)), BCApp.defaultCharset);
                dos.write(s);
                dos.close();
                // The file is marked for removal when the JVM exits normally, so it stays readable
                // for the pane while the program runs.
                tempFile.deleteOnExit();

                if (Browser.debugMode) {
                    System.out.println("Reading from file " + filename);
                }

                // write a temp html file and read from that output
                textArea.setContentType("text/html; charset=" + BCApp.defaultCharset);
                // Loading through a file: URL goes through setPage, which fires the "page"
                // property that clears the wait cursor. The pane forgets the page it shows, as
                // setPage neither reloads nor fires for the same URL. If the write or the URL
                // fails, the string is set directly instead.
                textArea.getDocument().putProperty(Document.StreamDescriptionProperty, null);
                textArea.setPage(new URL(filename));
            } catch (MalformedURLException x) {
                x.printStackTrace();
                // set text as direct
                if (Browser.debugMode) {
                    System.out.println("MalformedURLException: Direct string display (fallback)");
                }
                textArea.setContentType("text/html");
                textArea.setText(s);
            } catch (IOException x) {
                x.printStackTrace();
                // set text as direct
                if (Browser.debugMode) {
                    System.out.println("IOException: Direct string display (fallback)");
                }
                textArea.setContentType("text/html");
                textArea.setText(s);
            } catch (SecurityException x) {
                x.printStackTrace();
                if (Browser.debugMode) {
                    System.out.println(x.getMessage());
                }
            }
            

        }
    }

    // editorPane with a status flag that enables link handling
    static class HackedEditorPane extends JEditorPane implements Serializable, Printable {
        /**
         * Gates link following in Hyperactive; it starts true, and setStatus is package-private.
         */
        private boolean _status;
        private final HTMLTextPanel panel;

        HackedEditorPane(HTMLTextPanel panel) {
            this.panel = panel;
            _status = true;
        }

        public boolean getStatus() {
            return _status;
        }
              

        void setStatus(boolean st) {
            _status = st;
        }

        /**
         * Scales the pane so its full width fits the imageable width, then slices the scaled
         * height into pages. For example, a 600×2000 pane on a 450×700 imageable area gives scale
         * 0.75, a scaled height of 1500 and ceil(1500/700) = 3 pages. For index 1, the origin is
         * shifted up 700 page units before scaling, so that page shows scaled rows 700–1400. Any
         * index from totalNumPages up returns NO_SUCH_PAGE, which ends the job.
         */
        public int print(Graphics g, PageFormat pf, int pi)
            throws PrinterException {

            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.black);
            // scale the pane to the page width for printing
            RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
            Dimension d = getSize();
            double panelWidth = d.width;
            double panelHeight = d.height;
            double pageHeight = pf.getImageableHeight();
            double pageWidth = pf.getImageableWidth();
            double scale = pageWidth / panelWidth;
            int totalNumPages = (int)Math.ceil(scale * panelHeight / pageHeight);

            if (pi >= totalNumPages) {
                return Printable.NO_SUCH_PAGE;
            }
            g2.translate(pf.getImageableX(), pf.getImageableY());
            g2.translate(0f, -pi * pageHeight);
            g2.scale(scale, scale);

            paint(g2);
            return Printable.PAGE_EXISTS;
            
        }
        
        /**
         * Shows the printer dialog. Cancelling returns without printing, and print failures are
         * only written to the error stream.
         */
        public void doPrintActions() {
            PrinterJob pj = PrinterJob.getPrinterJob();
            pj.setPrintable(this);
            boolean ok = pj.printDialog();
            if (ok == false) {
                return;
            }
            try {
                pj.print();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Tracks the scroll bars' current offsets as they move and copies them into last_x/last_y on
     * each press or click, keeping the scroll position at the last click.
     */
    public class PointerPositionAdjuster implements MouseListener, AdjustmentListener 
    
    {
        private int sx=0;
        private int sy=0;
        private int lx=0;
        private int ly=0;
        private int last_x=0;
        private int last_y=0;
	private HackedEditorPane editor;
	private Timer statusTimer;

        public PointerPositionAdjuster(HackedEditorPane editor) {
            this.editor = editor;
        }
        
        /**
         * The same listener sits on both bars, so orientation tells them apart: horizontal values
         * go to lx and vertical values to ly.
         */
        public void adjustmentValueChanged(AdjustmentEvent e) { 
            Object obj = e.getSource();
            if (obj instanceof JScrollBar) {
                int or = ((JScrollBar)obj).getOrientation();
                if (or == Adjustable.HORIZONTAL) {
                    lx = e.getValue();
                }
                if (or == Adjustable.VERTICAL) {
                    ly = e.getValue();
                }
            } else {
                System.out.println("Adjusted Object is not a Scrollbar");
            }
        }

	public void mousePressed(MouseEvent e) {
	    last_x = lx;
	    last_y = ly;
	    }
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	
	
	public void mouseClicked(MouseEvent e) {
	    last_x = lx;
	    last_y = ly;
	}
    
    }

}
