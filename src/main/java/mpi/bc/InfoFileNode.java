package mpi.bc;

import java.util.Vector;

/**
 * Represents a file with information on a corpus or session, e.g. a linked description.
 */
class InfoFileNode extends FileNode
{
	InfoFileNode(String name)
	{
		super(name);
	}

	/**
	 * Adds the show action (not for pdf) and the local tools
	 */
	public void createActions()
	{
		if(Browser.debug)
			System.out.println("InfoFileNode:createActions; file "+getURLString());
		super.createActions();
		if (isAccessible(null))
		{
			String[] args = new String[2];
			args[0] = getFullPath();
			args[1] = getContentType(null, null);
			if (!args[1].equals("text/pdf"))
			{
				actions.add(new NodeAction("Show", "showContent", args));
				preferedNodeActionName = "Show";
			}
			// a default local tool becomes the prefered action
			Vector mtypes = new Vector(1);
			Vector resources = new Vector(1);
			mtypes.add(args[1]);
			resources.add(args[0]);
			addLocalTools(mtypes, resources);
		}
		if(Browser.debug)
			System.out.println("InfoFileNode:createActions; leaving");
	}

	static SelectableIcon _InfoFile_icon = new SelectableIcon("document.xbm");

	protected void setDefaultNodeIcon()
	{
		setNodeIcon(_InfoFile_icon);
	}
}
