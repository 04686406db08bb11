/*
 * A file node that sets its own icon after construction and can carry a description. Its
 * createActions adds nothing beyond FileNode's actions apart from debug output.
 */
package mpi.bc;

//******************************************************************************/
// CLASS CatFileNode
//******************************************************************************/
class CatFileNode extends FileNode {


    CatFileNode(String name) {
	super(name);
	if (Browser.debug) System.out.println("CatFileNode:constr; Entering" + name);
	// Applies this class's icon once the FileNode part is set up.
	setDefaultNodeIcon();
	if (Browser.debug) System.out.println("CatFileNode:constr; Leaving");
    }

    CatFileNode(String name, String desc) {
	// Delegating first means the icon is set before the description.
	this(name);
	if (Browser.debug) System.out.println("CatFileNode:constr; Entering" + name + " : " + desc);
	setDescription(desc);
	if (Browser.debug) System.out.println("CatFileNode:constr; Leaving");
    }

    
    public void createActions() {
	if (Browser.debug) System.out.println("CatFileNode:createActions; ; file " + getURLString());
	super.createActions();
	
	if (Browser.debug) System.out.println("CatFileNode:createActions; leaving");
    }

    static SelectableIcon _CatFile_icon = new SelectableIcon("catfile.xbm");

    protected void setDefaultNodeIcon() {
	// When isAccessible(null) is false, no icon is set here and any icon FileNode gave stays.
	if (isAccessible(null)) setNodeIcon(_CatFile_icon);
    }
}
