package mpi.bc;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import mpi.eudico.server.corpora.authorization.Identity;

/**
*
* This is the basic class from which all other BrowsingComponent classes are derived. It contains
*
* <ul>
*  <li> parent class: an icon with actions, making it easy to display the node
*  <li> context: the FileNode that give access to the remote file 
*  <li> lists (vectors) of sub-nodes:
*    <ul>
*     <li> corpora: sub-nodes with corpus information
*     <li> metadata: sub-nodes with metadata
*     <li> lrs: sub-nodes with links to LanguageResources
*    </ul>
*  <li> fields to store the data read from the xml file:
*    <ul>
*     <li> URL, 
*     <li> description, 
*     <li> label/tag, 
*     <li> elementName
*   </ul>
*  <li> status; a boolean indicating the success of the read
* </ul>
* 
* @see CorSesBCnode
*/

public class BCnode
  extends IconWithActions
  implements HierarchicalNode, MetadataContainerNode 
{ 
  /** Indicates the level of pruning. */
  protected int _prune = 0;
  /** The status of the exercise; true if everything is ok, false otherwise. */
  protected boolean _status = false;
  /** The context in which this (sub)tree lives (is valid). */
  protected FileNode _context;
  /** sub-nodes with corpus information. */
  protected Vector _corpora;
  /** sub-nodes with metadata. */
  protected Vector _metadata;
  /**
   * Sub-nodes with links to LanguageResources.
   */
  protected Vector _lrs;
  /** sub-nodes with a set of LanguageResources. */
  protected Vector _lrset;
  /**
   * The parent corpus node, or null for a top node.
   */
  protected CorSesBCnode _lastCorpus;
  /** The uppermost node in the tree. */
  protected CorSesBCnode _topNode;
  /** The name of the associated xml-element. */
  protected String _elementName;
  /** A tag found in the xml-file. */
  protected String _tag;

    public CorSesBCnode getLastCorpus(){return _lastCorpus;}
	
    public CorSesBCnode getTopNode(){return _topNode;}
	protected String _description = "";
	protected String _info = "";
	protected String _title;
	/** A URL for WWW. */
	protected String _wwwref;
	/** A mapping. */
	private Hashtable _hash = new Hashtable();
	protected boolean _expand = true;


  /** The constructor. Initializes the vectors, sets the tag to "UNKNOWN" and sets the status to true. */
  BCnode()
  {
		_corpora = new Vector( 16 );
		_metadata = new Vector( 16 );
		_lrs = new Vector( 16 );
		_lrset = new Vector( 16 );
		_tag = "UNKNOWN";
		// Accessors that use _context check this flag first. When it is false they return null,
		// false, "" or "***" and don't touch _context.
		_status = true;
	}

  /**
  * The constructor. Remembers the context and the parent node. Sets the icon for a default node.
  *
  * @param context the context in which the node is located it has the information about where and how
  *           to open the corresponding file
  * @param lastCorpus the parent corpus node if this new BCnode has one, else null
  *
  */
	BCnode( FileNode context, CorSesBCnode lastCorpus )
	{
		// this() runs first, so the vectors exist, the tag is "UNKNOWN" and the status is true.
		this();		
		if (Browser.debug)
      System.out.println( "BCnode:constr; entering " );
    _context = context;
		_lastCorpus = lastCorpus;
		
		// The top node is inherited from the parent. Without a parent this node is the top, so
		// such a node must be a CorSesBCnode or the cast throws ClassCastException.
		if (lastCorpus != null)
		_topNode = lastCorpus.getTopNode();
		else _topNode =(CorSesBCnode) this;
		
    setDefaultNodeIcon();
    
		if (Browser.debug)
      System.out.println( "BCnode:constr; leaving" );
	}

	public void addCorpusNode( HierarchicalNode node )
	{
		_corpora.add( node );
	}
	
	public void addMetaDataNode( HierarchicalNode node )
	{
		_metadata.add( node );
	}
	
	public void addLanguageResourceNode( HierarchicalNode node )
	{
		_lrs.add( node );
	}

	public void addLRSet( HierarchicalNode node )
	{
		_lrset.add( node );
	}

	public void setWWWref( String ref )
	{
		_wwwref = ref;
	}
	
	public String getWWWref()
	{
		return _wwwref;
	}
	
  /** Sets the description for this node. */
	public void setDescription( String desc )
	{
		_description = desc;
	}
	
	public void addDescription( String desc )
	{
		// Appends on a new line. A null or empty current description is replaced instead.
		if ( _description != null  &&  !_description.equals("") )
			_description = _description + '\n' + desc;
		else
			_description = desc;
	}
	
  /** Returns the level of pruning. */
  public int getPrune()
  {
    return _prune;
  }
  
	/**
  *  Set the level of pruning to the given value.
  *  @param prune the pruning level
  **/
  public void setPrune( int prune )
  {
    _prune = prune;
  }
	
	/** Every node is selectable. */
  public boolean isSelectable( Identity identity )
  {
    return true;
  }

  /**
  * Returns the stream with contents of the file this node represents. If the status of the node
  * is false it returns null.
  *
  * @param identity the identity passed is ignored.
  *
  * @exception IOException if there is a problem when getting the stream for the file pointed to.
  */
  public InputStream getContentStream( Identity identity, Object id )  throws IOException
  {
    if ( !status() )
      return null;  
    // identity and id are not passed on; the context is always asked with nulls.
    return _context.getContentStream( null, null );
  }
	
  /** Returns the description for this node. */
	public String getDescription()
	{
		return _description;
	}
	
  /** Sets the extra information field for this node. */
	public void setInfo( String info )
	{
		_info = info;
	}
	
  /** Returns the info (extra info) for this node. */
	public String getInfo()
	{
		// Returns only this node's own info. Children are covered by getChildrenInfo.
		return getNodeInfo();
	}
	
  /** Returns the extra info field for this node. */
	public String getNodeInfo()
	{
		return _info;
	}
	
	public String getChildrenInfo()
	{
		String str = "";
		// Each metadata child's info is put on a new line and indented.
		HierarchicalNode hn[] = getMetaDataNodes( null );
		if ( hn.length > 0 )
		{
			for ( int i=0; i < hn.length; i++ )
				str += Browser.indent( '\n' + hn[i].getInfo() );
		}
		return str;
	}
	
  /** Returns the content type from the current context; the returned string is a mime type. */
  public String getContentType( Identity identity, Object id )
  {
    if ( status() )
      return _context.getContentType( identity, id );  
    return "";
  }
	
  /**
  * Returns isProtected from the current context. 
  *
  * @return true if the file can only be read by the owner, false otherwise.
  */
  public boolean isProtected()
  {
    if ( status() )
      return _context.isProtected();
    else
      return false;
  }
	
  /** Returns exists() from the current context. */
  public boolean exists()
  {
    if ( status() )
      return _context.exists();
    else
      return false;
  }
	
  /** Returns isAccessible from current context. */
  public boolean isAccessible( Identity identity )
  {
    if ( !status() )
      return false;
    return _context.isAccessible( identity );
  }
	
  /** Sets the tag for this node, e.g. catalogue, corpus, field. */
	public void setTag(  String tag  )
	{
		_tag = tag;
	}
	
  /** Returns the tag for this Node. */
	public String getTag()
	{
		return _tag;
	}
	
  /** Sets the title (label) field to the given value. */
  public void setTitle( String title )
  {
  	_title = title;
	}
	
  /** Returns the label for this Node. */
	public String getTitle()
	{
		return _title;
	}
	
  /** Returns the tag of this node in combination with the path of the context. */
  public String toString()
  {
    if ( !status() )
      return _tag;  
    // Tag and path are separated by a tab.
    return _tag + "\t" + _context.getFullPath();
  }
	
  /** Returns the full path of the context of this node. */
	public String getFullPath()
	{
		if ( !status() )
			return "***";  
		return _context.getFullPath();
	}
	
  /** Returns the URL string of the context of this node. */
	public String getURLString()
	{
		if ( !status() )
			return "***";
		return _context.getURL().toString();
	}
	
  /** Creates the actions for this node that will be in its popup menu. */
  public void createActions()
  {
    if (Browser.debug)
      System.out.println( "BCnode:createActions; Entering " + this );
    super.createActions();

    String args[] = new String[1];

    args[0] = "URL: " + getURLString();

    actions.add( new NodeAction( "Show URL", "showDescription", args ) );
    if ( isAccessible( null ) )
		{
      String args1[] = new String[2];

      args1[0] = _context.getFullPath();
      args1[1] = "text/plain";
      actions.add( new NodeAction( "Show File Content", "showContent", args1 ) );
    }
    // Adds an "od -c" dump of the URL's file part only in debug mode, for an accessible node, on
    // an OS name starting with "UNIX".
    if ( Browser.debugMode  &&  isAccessible( null )  &&  BCApp.OS.startsWith( "UNIX" ) )
		{
      if ( Browser.debugMode )
      {
        String args1[] = new String[2];
        args1[0] = "od -c " + _context.getURL().getFile();
        args1[1] = _context.getURL().getFile();
        actions.add( new NodeAction( "Octal Dump", "execInWindow", args1 ) );
      }
    }
    if ( Browser.debugMode  &&  isAccessible( null ) )
		{
      String args1[] = new String[1];
      args1[0] = getContentType( null, getFullPath() );
      actions.add( new NodeAction( "Expand Branch", "expand", args1 ) );
    }
    String args1[] = new String[1];
    args1[0] = getFullPath();
    actions.add( new NodeAction( "Clone Node", "clone", args1 ) );
    preferedNodeActionName = "Show URL";
    if ( Browser.debug )
	    System.out.println( "BCnode:createActions; leaving " + this );
  }
	
  public boolean hasChildren( Identity identity )
  {
		// Only corpus sub-nodes count as children; metadata and LR sub-nodes do not.
		return ( _corpora == null  ||  _corpora.size() == 0 ) ? false : true;
  }
	
	public void addKey( String key, String value )
	{
		_hash.put( key, value );
	}
	
	public String getKey( String key )
	{
		return (String)_hash.get( key );
	}
	
	public HierarchicalNode[] getCorporaNodes( Identity identity )
	{
		if ( !status() )
			return null;
			
		// toArray returns a new array, so changing it does not change the node.
		return (HierarchicalNode []) _corpora.toArray( new HierarchicalNode[0] );
	}
	
	public boolean hasMetaData()
	{
		if ( !status() )
			return false;
			
		return ( _metadata == null  ||  _metadata.size() == 0 ) ? false : true;
	}
	
	public HierarchicalNode[] getMetaDataNodes( Identity identity )
	{
		if ( !status() )
			return null;
			
		return (HierarchicalNode []) _metadata.toArray( new HierarchicalNode[0] );
	}

	public boolean hasLRs()
	{
		if ( !status() )
			return false;
			
		return ( _lrs == null  ||  _lrs.size() == 0 ) ? false : true;
	}
	
	public HierarchicalNode[] getLanguageResourceNodes( Identity identity )
	{
		if ( !status() )
			return null;
			
		return (HierarchicalNode []) _lrs.toArray( new HierarchicalNode[0] );
	}
	
	/** Returns the status of the exercise. */
	public boolean status()
	{
		return _status;
	}
	
	protected URL getURLinContext( String spec )
	{
		URL context_url;
		try {
			context_url = new URL( _context.getFullPath() );
		}
		catch ( MalformedURLException me ) {
			System.err.println( "getURLinContext: Error URL from context: " + _context.getFullPath() );
			return null;
		}
		try {	
			return new URL( context_url, spec );
		}
		catch ( MalformedURLException me ) {
			System.err.println( "getURLinContext: Error"
		                    + " context: " + _context.getFullPath() 
		                    + " spec.: " + spec );
		return null;
		}
	}

	
	/** 
	* Indicates whether this node's subtree should be expanded in the tree view. 
	* @return true if it should be expanded, false otherwise.
	* */
	public boolean expand()
	{
		return _expand;
	}
	
	/**
	 * Shared by all nodes; created when the class is loaded.
	 */
	public static SelectableIcon _Illegal_BCLR_icon =  new SelectableIcon("illegal.xbm",Color.red);
  public static SelectableIcon _arrow_icon = new SelectableIcon("arrow.xbm",Color.blue);
}
