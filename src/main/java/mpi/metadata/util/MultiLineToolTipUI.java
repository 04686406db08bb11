/*
 * Lays out and paints tool tip text as several lines on a yellow background. getPreferredSize
 * breaks the tip text at newlines and at "<br/>" markers, wraps any piece wider than defwidth
 * pixels at spaces through splitLine, and stores the result in strs. paint then draws from strs,
 * so it shows only what the last size computation produced. Each "<br/>" becomes a horizontal rule
 * that takes 4 extra pixels, and the line after it is drawn bold at 14 points.
 */
package mpi.metadata.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalToolTipUI;

/**
 * Responsible for drawing multi line tool tip strings.
 *
 */
class MultiLineToolTipUI extends MetalToolTipUI{
    /** The lines to paint; "<br/>" entries stand for separator lines*/
    private String[] strs;
    /**
     * Widest line in pixels, as found by the last getPreferredSize call.
     */
    private  int maxWidth=0;
    
    /** Max string width*/
    private int defwidth = 350;
    public void paint(Graphics g, JComponent c) {
     System.out.println("Using multi line tooltip") ;
     // Line heights come from the current graphics font and are used for every line, including the
     // bold ones.
     FontMetrics metrics = Toolkit.getDefaultToolkit().
      			getFontMetrics(g.getFont());
      	Dimension size = c.getSize();
      	g.setColor(Color.yellow);
      	g.fillRect(0, 0, size.width, size.height);
      	g.setColor(c.getForeground());
      
        if (strs != null) {  
        	int lines = 0;
        	int brlines = 0;
        	boolean lastbr = false;
            for (int i = 0; i < strs.length; i++) {        		
                 if(!strs[i].equals("<br/>")){
                 	Font gf = g.getFont();
                 	// The line just below a rule is drawn bold at 14 points, and the previous font
                 	// is restored after it is drawn.
                 	if(lastbr){
                 		Font f = gf.deriveFont(Font.BOLD, 14f);
                 		g.setFont(f);
                 	}
                 	// Text line n (counting from 0) sits at baseline height*(n+1) plus 4 pixels
                 	// for each rule above it; with height 15, "Title", "<br/>", "Body" puts Title
                 	// at 15 and Body at 15*2+4 = 34.
                 	g.drawString(strs[i], 3,
                                (metrics.getHeight() * (lines + 1)) + (brlines * 4)); 
                     if(lastbr){
                     	g.setFont(gf);
                     }
                     lines++;
                     lastbr = false;
                 }else{
                 	// The rule lies 4 pixels below the last drawn baseline, inside the gap that
                 	// its marker adds to the height.
                 	g.drawLine(0, metrics.getHeight()* lines + brlines * 4 + 4, size.width, metrics.getHeight()*lines + brlines * 4 + 4);
                 	brlines++;
                 	lastbr = true;
                 }
            }
        }
    }

    /**
     * Enhanced to compute the size of the multi-line text
     * and to devide into lines, given a max width.
     */
    public Dimension getPreferredSize(JComponent c) {
      /** We have to parse the text into lines, compute the width and return the size
       *of the the longest one */
       FontMetrics metrics = Toolkit.getDefaultToolkit().
       			getFontMetrics(c.getFont());
       String tipText = ((JToolTip)c).getTipText();
       // A null tip is treated as empty text, which yields no lines.
       if (tipText == null) {
            tipText = "";
       }
       BufferedReader br = new BufferedReader(new StringReader(tipText));
       String line;
       int maxWidth = 0;
       /** Lines, as they are read*/
       Vector ov = new Vector();
       
       // Lines read before any exception are kept.
       try {
           while ((line = br.readLine()) != null) {
               ov.addElement(line);
           }
       } catch (IOException ex) {
                ex.printStackTrace();
       }
       /** Lines, updated agains max string width*/
       Vector v = new Vector();
       //Process each such line 
       int lines = 0;
       for(int i=0;i<ov.size();i++){
         line = (String)ov.elementAt(i);
         int ind = line.indexOf("<br/>");
         int width;
         String sl;
         // Each "<br/>" ends a segment: the text before it is added, wrapped if wider than
         // defwidth, then a "<br/>" marker is added and the rest is searched again; 5 is the
         // length of the marker.
         while (ind>=0){
         	 sl = line.substring(0, ind);
         	 width = SwingUtilities.
                     computeStringWidth(metrics, sl);
         	 if(width>defwidth){
                 /**Split*/
         	 	String[] splines = splitLine(sl, metrics);
         	 	for(int o=0;o<splines.length;o++){
         	 		int swidth = SwingUtilities.
                    			computeStringWidth(metrics, splines[o]); 
         	 		maxWidth = maxWidth<swidth?swidth:maxWidth;
         	 		v.addElement(splines[o]);
         	 		lines++;
         	 	}
         	 }else{
          	 	v.addElement(sl);
          	 	lines++;
          	 	maxWidth = maxWidth<width?width:maxWidth;
         	 }
          	 v.addElement("<br/>");
          	 line = line.substring(ind+5);
         	 ind = line.indexOf("<br/>");
         }
         // The text after the last marker is always added, so "a<br/>" yields "a", a marker and an
         // empty line.
         width = SwingUtilities.
                                   computeStringWidth(metrics, line);
         if (width>defwidth){
         	/**Split*/
         	String splines[] = splitLine(line, metrics);
         	for(int o=0;o<splines.length;o++){
         		int swidth = SwingUtilities.
                    		computeStringWidth(metrics, splines[o]); 
         		maxWidth = maxWidth<swidth?swidth:maxWidth;
         		v.addElement(splines[o]);
         		lines++;
         	}
         }else{
         	v.addElement(line);
         	lines++;
            maxWidth = maxWidth<width?width:maxWidth;
         }
       }
       // Only empty tip text reaches this case; strs is then null, so paint draws just the
       // background.
       if(lines<1)
       		{ strs = null; lines = 1;}
       else{
       	   strs = new String[v.size()];
       	   int i=0;
       	   for(Enumeration e = v.elements();e.hasMoreElements();){
       	   	 strs[i] = (String)e.nextElement();
       	   	 i++;
       	   }
       	}
        /** Number of <br/> separators, each taking up 4 pixels of height*/
        int brlines = v.size()-lines;
        
        // Text lines take the font height each, and each marker adds 4 pixels.
        int height = metrics.getHeight() * lines + brlines * 4;
        this.maxWidth = maxWidth;
        // Adds 6 pixels of padding to the width and 8 to the height.
        return new Dimension(maxWidth+6, height+8);
    }       
    
    
    /**
     * Splits one longer line into bits of max defwidth
     */
     private String[] splitLine(String line, FontMetrics metrics){
     	Vector lines = new Vector();
     	/*Split at " "*/
     	StringTokenizer tok = new StringTokenizer(line, " ");
     	String nline = "";
     	int width;
     	while(tok.hasMoreElements()){
     		String word = tok.nextToken();
     		// A word that would push the current piece past defwidth starts a new piece; every
     		// word keeps a trailing space.
     		width = SwingUtilities.computeStringWidth(metrics, nline+word);
     		if(width>defwidth){
     			lines.addElement(nline);
     			nline = word+" ";
     		}else{
     			nline = nline + word + " ";
     		}
     	}
     	// The last piece is added unless nothing was collected for it.
     	if(!nline.equals("")){
     		lines.addElement(nline);
     	}
     	String[] ls = new String[lines.size()];
     	for(int i=0;i<lines.size();i++){
     		ls[i] = (String)lines.elementAt(i);
     	}
     	return ls;
     }
}
