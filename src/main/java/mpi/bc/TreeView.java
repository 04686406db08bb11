/*
 * Supplies names and icons for hierarchical nodes in a tree display. A node is shown as a file
 * exactly when it is non-null and has no children for the browser's default identity; otherwise it
 * is shown as a directory.
 */
package mpi.bc;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class TreeView {
  
  static final String iconpath = "resources/icons/";

  	final ImageIcon file_icon = new ImageIcon(this.getClass().getResource("resources/icons/f.gif"));
  	final ImageIcon dir_icon = new ImageIcon(this.getClass().getResource("resources/icons/dir.gif"));
  	final ImageIcon sel_file_icon = new ImageIcon(this.getClass().getResource("resources/icons/sf.gif"));
  	final ImageIcon sel_dir_icon = new ImageIcon(this.getClass().getResource("resources/icons/sdir.gif"));

  TreeView(){
  }

  public String getDescription(HierarchicalNode f) {
    return null;
  }

  public Icon getIcon(HierarchicalNode f) {
	// A null node fails this test and falls through to the directory icon.
	if (f != null && !f.hasChildren(Browser.defidentity)) {
		return file_icon;
	}
	return dir_icon;
  }

  public Icon getIcon(HierarchicalNode f, boolean sel) {
	// Same file or directory split as the one-argument form, with the selection flag picking the
	// selected variant of each icon.
	if (f != null && !f.hasChildren(Browser.defidentity)) {
		if (sel) return sel_file_icon;
	  	else return file_icon;
	}
	if (sel) return sel_dir_icon;
	else return dir_icon;
  }

  public String getName(HierarchicalNode f) {
    return f.getTag();
  }

  public String getTypeDescription(HierarchicalNode f) {
    return null;
  }

	public Boolean isTraversable(HierarchicalNode f) {
	  if (f.hasChildren(Browser.defidentity)) return Boolean.TRUE;
	  return Boolean.FALSE;
	}
}
