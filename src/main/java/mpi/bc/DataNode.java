package mpi.bc;

import java.awt.Color;

/**
 * Class for nodes in the browser component.
 */

class DataNode extends BCnode
{
	/**
	 * Constructor
	 */
	DataNode(FileNode context, CorSesBCnode lastCorpus)
	{
		super(context, lastCorpus);
	}
	
	public String getInfo()
	{
		return _info;
	}
	
	/**
	 * Describe the children
	 */
	public String getChildrenInfo()
	{
		HierarchicalNode[] nodes = null;
		String result = "";
		
		// Puts each metadata child's info on a new line, indented. Returns an empty string when
		// there are no children.
		if ((nodes = getMetaDataNodes(null )).length > 0)
		{
			for (int i = 0; i < nodes.length; ++i)
			{
				result += Browser.indent('\n' + nodes[i].getInfo());
			}
		}
		
		return result;
	}	
	
	/**
	 * Overrides BCnode
	 */
	public void createActions()
	{
		if(Browser.debug) System.out.println("DataNode:createActions; Entering");
		super.createActions();
		NodeAction action;
		// getInfo is called when the action runs, not when it is created, so it shows the current
		// info.
		action = new NodeAction("Show Info", "showInfo", null,
				new Action(){
					public String execute(Object co){
						return DataNode.this.getInfo();
					}
				}
			);
		actions.add(action);		
		if(Browser.debug) System.out.println("DataNode:createActions; Leaving");
	}

	// icons

	static SelectableIcon _data_icon = new SelectableIcon("data.xbm", Color.black);
	
	protected void setDefaultNodeIcon()
	{
		setNodeIcon(_data_icon);
	}
}
