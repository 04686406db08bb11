/*
 * A node for a document file. It offers a Show action only for text types other than text/pdf.
 * When the file is accessible, it also adds local tools keyed by content type.
 */
package mpi.bc;

import java.util.Vector;

/*
 * Represents a Document file
 */
 
class DocumentFileNode extends LanguageResourceNode
{
	private String format;
	
	DocumentFileNode(String name)
	{
		super (name);
	}
	/**
	 * Constructor
	 */
	DocumentFileNode(String name, String type, String fmt)
	{
		super (name);
		// The type and format together form the MIME type that createActions tests.
		setMimeType(new MimeType(type, fmt));
	}
	/**
	 * Adds the show action for text documents and the local tools
	 */
	public void createActions()
	{
		if(Browser.debug)
			System.out.println("DocumentFileNode:createActions; file "+getURLString());
		super.createActions();	
		if (isAccessible(null))
		{
			NodeAction action;
			String[] args;
			String mt =getMimeType().toString();
			// text documents except pdf get a show action
			if(mt.startsWith("text") && !mt.equals("text/pdf")){
			   args = new String[2];
			   args[0] = getFullPath();
			   args[1] = getMimeType().toString();
			   action = new NodeAction("Show", "showContent", args);
			   actions.add(action);
			}
			    
		}
		if (isAccessible(null))
		{
			Vector mtypes = new Vector(1);
			Vector resources = new Vector(1);
			// Tools are chosen by getContentType, which can differ from the MIME type used for the
			// Show test above.
			mtypes.add(getContentType(null, null).toString());
			resources.add(getFullPath());
			addLocalTools(mtypes, resources);
			// Set whenever the file is accessible, even when no Show action was added above.
			preferedNodeActionName="Show";
		}
		if(Browser.debug) 
			System.out.println("DocumentFileNode:createActions; leaving");
	}	
	// icons
	static SelectableIcon _DocumentFileIcon = new SelectableIcon("document.xbm");

	protected void setDefaultNodeIcon()
	{
		setNodeIcon(_DocumentFileIcon);
	}	
}
