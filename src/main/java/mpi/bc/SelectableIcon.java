package mpi.bc;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * <tt>SelectableIcon</tt> manages a pair of <tt>ModImageIcon</tt>: a
 * normal one and a selected one. The user only needs to invoke the
 * constructor with a rectangle bitmap file in the
 * <tt>resources/icons</tt> directory next to this class. The
 * optional arguments for foreground and background color enable the
 * use of the same bitmap file for several icons. For instance, a
 * regime node icon could use <tt>Color.green</tt>.
 *
 * <p> The icon file itself should have a fg set to <tt>Color.black</tt>
 * and a bg set to <tt>Color.white</tt>.
 *
 */
public class SelectableIcon 
{
    private ModImageIcon icon;
    private ModImageIcon sel_icon;
    /**
     * Shared by all icons. It is read when the selected image is built, so setSelectColor affects
     * only icons created afterwards.
     */
    private static Color selectColor = Color.lightGray;
    /**
     * When false, constructors build no images and getIcon returns null for both states.
     */
    static boolean _enabled = true;
    
    /**
     * Creates a new <tt>SelectableIcon</tt> with specified file.
     * If this constructor is called, the normal rectangle of the
     * icon will have a black foreground and a white background.
     *
     * @param path String path to icon file, ending with .xbm
     * @see ModImageIcon
     */
    public SelectableIcon(String path)
    {
        this(path, Color.black, Color.white);
    }

    /**
     * Creates a new <tt>SelectableIcon</tt> with specified file.
     * The normal rectangle of the icon will have a specified foreground
     * and a white background.
     *
     * @param path String path to icon file, ending with .xbm
     * @param fg Color a new foreground color
     * @see ModImageIcon
     */
    public SelectableIcon(String path, Color fg)
    {
        this(path, fg, Color.white);
    }

    /**
     * Creates a new <tt>SelectableIcon</tt> with specified file.
     * The normal rectangle of the icon will have the specified foreground and
     * background.
     *
     * @param path String path to icon file, ending with .xbm
     * @param fg Color a new foreground color
     * @param bg Color a new background color
     * @see ModImageIcon
     */
    public SelectableIcon(String path, Color fg, Color bg)
    {
      if(_enabled){
        URL url = SelectableIcon.class.getResource("resources/icons/" + path);
        if (url==null) {
        	System.err.println("AbstractHierarchicalNode:createNodeIcon, class "+getClass()+" Cannot create url for "+path);
        }
        if(url == null) {
            System.err.println("SelectableIcon:constr(String) cannot locate icon " + path);
            // try to load the default icon
            url = SelectableIcon.class.getResource("resources/icons/default.xbm");
	      
            if(url == null) {
                System.err.println("SelectableIcon:constr(String) cannot locate default icon ");
                // A missing default icon ends the whole JVM with status 0.
                System.exit(0);
            }
        }
        
        icon = new ModImageIcon(url, fg, bg);
        if(icon == null) {
            System.err.println("SelectableIcon:constr(String) cannot create icon for " + url);
            System.exit(0);
        }
        // The selected image draws bg as foreground on the select color, so the normal background
        // color shows on the highlight.
        sel_icon = new ModImageIcon(url, bg, selectColor);
        if(sel_icon == null) {
            System.err.println(
                "SelectableIcon:constr(String) cannot create selected icon for " + url);
            System.exit(0);
        }
      }else { 
        icon=null;
        sel_icon=null;
      }
    }

    public ImageIcon getIcon(boolean sel)
    {
	// Null for either state when icons were disabled at construction.
	if (sel) return sel_icon;
        else return icon;
    }

    public static void setSelectColor(Color sc) {
	selectColor = sc;
    }
  public static void enable(boolean mode) {
    _enabled=mode;
  }
}
