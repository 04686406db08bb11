/*
 * Identifies a browser tree node by its path and the class name of the node. Name, description and
 * the two service strings are carried along with them.
 */
package mpi.bc;

/**
 * Identifies a tree node by its name, path, services and class name.
 */
public class BCNodeId 
{
   public String desc = "";
	public String name = "";
	public String path = "";       
	public String searchService;
	public String corpusStructureService;
	public String className = "";
	
	BCNodeId() {}

	/**
	 * A null argument keeps the default: "" for name, path, desc and className, while the services
	 * stay null.
	 */
	BCNodeId( String name, String path,String searchService,String corpusStructureService,String className,String desc )
	{
		this();
 		if ( name != null )
  			this.name = name;
  		if ( path != null )
  			this.path = path;
  		if ( searchService != null )
  			this.searchService = searchService;
  		if ( corpusStructureService != null )
  			this.corpusStructureService = corpusStructureService;
  		if (desc != null )
  			this.desc = desc;
		if ( className != null )
			this.className = className;
	}

	/**
	 * A null node leaves every field at its default.
	 */
	BCNodeId( CorSesBCnode node )
	{
		this();

		if ( node != null )
		{
			this.desc = node.getDescription();
			this.name = node.getTag();
			this.path = node.getFullPath();
			this.searchService = node.getSearchService();
			this.corpusStructureService = node.getCorpusStructureService();
			this.className = node.getClass().getName();
		}	
	}

	/**
	 * Only path and className are compared. For example, two ids with the same path but different
	 * names are equal.
	 */
	public boolean equals( Object obj )
	{
		if ( obj != null  &&  path != null  &&  className != null )
		{
			BCNodeId bcn = (BCNodeId)obj;
			return path.equals( bcn.path ) && className.equals( bcn.className );
		}
		else
			return false;
	}

	/**
	 * For example, name "Corpus" and path "/a/b" give "Corpus /a/b".
	 */
	public String toString()
	{
		return name + " " + path;	
	}
} // BCNodeId
