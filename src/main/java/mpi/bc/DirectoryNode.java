/*
 * A directory node in the browser tree that builds its children on demand. getCorporaNodes lists
 * the directory, turns each name into a node through a shared factory and sorts the result.
 * hasChildren answers true without listing anything.
 */
package mpi.bc;

import java.awt.Color;
import java.util.Arrays;

import mpi.eudico.server.corpora.authorization.Identity;

/*
 * Node for a directory; its children are created from the directory listing
 */
public class DirectoryNode extends AbstractHierarchicalFileNode
{
	/**
	 * A single factory shared by all directory nodes; it picks the node type for each path.
	 */
	static AbstractHierarchicalFileNodeFactory fileNodeFactory =  new AbstractHierarchicalFileNodeFactory();
	
	/**
	 * Constructor
	 */
	DirectoryNode(String name)
	{
		super(name);
		if(Browser.debug) System.out.println("DirectoryNode: constructor after calling super constrcutor");	
	}
	public String getDescription()
	{
		return "DescriptionNode description";
	}
	public String getTitle()
	{
		return null;
	}
	public String getInfo()
	{
		return null;
	}
	/*
	 * Always true; the directory is only listed on expansion
	 */
	public boolean hasChildren(Identity id)
	{
		return true;
	}
	public HierarchicalNode[] getCorporaNodes(Identity id)
	{
		if(Browser.debug)
			System.out.println("DirectoryNode::getCorporaNodes "+getURLString()+" ; "+exists()+" "+isAccessible(null)+" "+hasChildren(null));
		// The directory is listed only if it exists, is not protected and really is a directory.
		if (exists() && !isProtected() && isDirectory())
		{
			HierarchicalNode[] nodes = null;
			String[] files = list();
			nodes = new HierarchicalNode[files.length];
			for(int i=0; i< files.length; i++){
				// The child path is this node's URL plus '/' plus the listed name; for example,
				// ".../corpora" and "a.imdi" give ".../corpora/a.imdi".
				String newfullpath = getURL().toString()+'/'+files[i];
				nodes[i] =  fileNodeFactory.createHierarchicalFileNode(newfullpath);
			}
			// Arrays.sort uses the nodes' natural ordering, so every created node must be
			// Comparable or the sort throws.
			if(nodes != null) Arrays.sort(nodes);
			if(Browser.debug) 
				System.out.println("DirectoryNode::getCorporaNodes leaving , found "+nodes.length);
			return nodes;
		}
		if(Browser.debug)
			System.out.println("DirectoryNode::getCorporaNodes leaving, found 0 children");
		// Returns null, not an empty array, when the directory is missing, protected or not a
		// directory, so callers must handle null.
		return null;
	}
	// icons
	static SelectableIcon _DirectoryNode_icon = new SelectableIcon("dir.xbm", Color.black, Color.white);
	protected void setDefaultNodeIcon()
	{
		setNodeIcon(_DirectoryNode_icon);
	}
	
}
