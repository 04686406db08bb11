package mpi.bc;

import java.awt.Color;
import java.io.InputStream;
import java.util.Vector;

import mpi.bc.eudico.EudicoNodeProxy;
import mpi.eudico.server.corpora.authorization.Identity;

/**
 * Class for Eudico server nodes in the Browser component.
 */
public final class EudicoRefNode 
	extends BCnode
{
	/*
	 * Location of the server
	 */
	private String _url;
	/*
	 * type of server
	 */
	private String _tag;
	
	/*
	 * Has it been expanded?
	 */
	private boolean _expanded = false;
	/*
	 * Keeps the one and only child created at connection time; At next expansion the same instance is returned
	 */
	private Vector _children = new Vector(1);

	/**
	 * Constructor
	 * 
	 */
	public EudicoRefNode(String s)
	{
		// createActions reads _url, so _url must be set before it is called.
		if(Browser.debug) System.out.println("EudicoRefNode:constr(String); entering: "+s);
		_url = s;
		// getTag returns the URL, so this tag is never read back through it.
		_tag = "UNKNOWN";
		_status = false;
		createActions();
		if(Browser.debug) System.out.println("EudicoRefNode constr(String) leaving");
	}
	/**
	 * Never pruned, whatever the node's state.
	 */
	public int getPrune()
	{
		return NO_PRUNE;
	}
	public boolean expand(){
		return false;
	}
	/**
	 * Returns true (but weather the repository is connected or not has still to be determined
	 */
	public boolean isSelectable(Identity id)
	{
		return true;
	}
	/**
	 * Returns true (but weather the repository is connected or not has still to be determined
	 */
	public boolean isAccessible(Identity id)
	{
		return true;
	}
	/**
	 * Return the URL at server side 
	 */
	public String getFullPath()
	{
		return _url.toString();
	}

	/**
	 * Sets the server type tag
	 */
	public void setTag(String t)
	{
		_tag = t;
	}
	/**
	 * Returns the server URL as the tag
	 */
	public String getTag()
	{
		// Returns the URL, not the value set by setTag.
		return _url.toString();
	}
	public HierarchicalNode[] getCorporaNodes(Identity id)
	{
		System.out.println("EudicoRefNode:getCorporaNodes(); "+_url);
		EudicoNodeProxy child;
		// The proxy is created only once. If creating it fails, null is returned and _expanded
		// stays false, so the next call tries again.
		if(!_expanded)
		{
			try{
				child = new EudicoNodeProxy(_url);
				// The proxy's actions are created here, not by its constructor.
				child.createActions();
				_children.add(child);
				_expanded = true;
			}
			catch(Exception e){
				System.err.println("EudicoRefNode: unknown error; "+_url);
				return null;
			}
		}
		// Every later call returns the same single child instance.
		return (HierarchicalNode[]) _children.toArray(new HierarchicalNode[0]);
	}
	/**
	 * Returns null, not an empty array; the same holds for language resources.
	 */
	public HierarchicalNode[] getMetaDataNodes(Identity id)
	{
		return null;
	}	
	public HierarchicalNode[] getLanguageResourceNodes(Identity id)
	{
		return null;
	}	
	/**
	 * Always true, even before a connection has been tried.
	 */
	public boolean hasChildren(Identity id)
	{
		return true;
	}
	public void addCorpusNode(HierarchicalNode child)
	{
		// N/A
	}
	public void addMetaDataNode(HierarchicalNode child)
	{
		// N/A
	}
	public void addLanguageResourceNode(HierarchicalNode child)
	{
		// N/A
	}
	/**
	 * Not applicable; returns null
	 */
	public InputStream getContentStream(Identity id, Object o)
	{
		// NA
		return null;
	}
	/**
	 * Not applicable; returns null
	 */
	public String getContentType(Identity id,Object o ) 
	{
		// NA
		return null;
	}
		/**
	 * Returns a string description of the node
	 */
	public String getDescription()
	{
		// Eudico
		return "This is a link to an EUDICO server: "+getFullPath();
	}
	/**
	 * Returns a more detailed description of the node's target
	 */
	public String getInfo()
	{
		return null;
	}	
	/**
	 * Overrides BCnode
	 */
	public void createActions()
	{
		if(Browser.debug) System.out.println("EudicoRefNode:createActions; Entering ; url " + _url);
		resetActions();
		NodeAction action;
		
		String[] args = new String[1];
		// Connects with the Repository  and fetches the children
		args[0] = getFullPath();
		// Connect is passed the server URL and is the preferred action.
		action = new NodeAction("Connect", "connect", args);
		actions.add(action);
		// Show URL
		String[] url_args = new String[1];
		url_args[0] = "URL: "+getFullPath();
		action = new NodeAction("Show URL", "showDescription", url_args);
		actions.add(action);
		// Show Description
		String[] description_args = new String[1];
		// The description is fixed when the actions are created, not when they run.
		description_args[0] = getDescription();
		action = new NodeAction("Show Description", "showDescription", description_args);
		actions.add(action);
		// Clone the node
		String[] clone_args = new String[1];
		clone_args[0] = getFullPath();
		action = new NodeAction("Clone Node", "clone", clone_args);
		actions.add(action);
		// Add node to History
		String[] h_args = new String[2];
		// The history entry gets the URL and a label built from it.
		h_args[0] = _url;
		h_args[1] = "Eudico link "+_url;
		action = new NodeAction("Add to History", "addToHistory", h_args);
		actions.add(action);
		preferedNodeActionName="Connect";
		if(Browser.debug) System.out.println("EudicoRefNode:createActions; Leaving ");
	}
	// icons
	public static SelectableIcon _y_arrow_icon = new SelectableIcon("arrow.xbm", Color.orange);
	protected void setDefaultNodeIcon()
	{
		setNodeIcon(_y_arrow_icon);
	}
}
