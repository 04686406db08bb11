package mpi.bc.eudico;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

import mpi.bc.Browser;
import mpi.bc.HierarchicalNode;
import mpi.bc.NodeAction;
import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.authorization.NoAccessException;
import mpi.eudico.server.corpora.clom.CompositeCorpus;
import mpi.eudico.server.corpora.clom.Corpus;
import mpi.eudico.server.corpora.clom.CorpusDatabase;
import mpi.eudico.server.corpora.clom.LanguageResource;
import mpi.eudico.server.corpora.clom.LeafCorpus;
import mpi.eudico.server.corpora.clom.MetaData;
import mpi.eudico.server.corpora.clom.Session;
import mpi.eudico.server.corpora.clom.ToolDatabase;
import mpi.eudico.server.corpora.clomimpl.abstr.ToolDatabaseImpl;
import mpi.eudico.server.corpora.util.DataTreeNode;
import mpi.eudico.tool.Tool;
import mpi.eudico.tool.ToolAdministrator;
import mpi.eudico.tool.ToolID;
import mpi.eudico.util.TreeViewable;

/**
  * EudicoNodeProxy is the class responsible for bringing TreeViewables from
  * an Eudico server to the Browser.
  * EudicoNodeProxy implements the Browser HierarchicalNode interface; TreeViewable objects
  * are encapsulated in EudicoNodeProxy objects.
  */

public class EudicoNodeProxy implements HierarchicalNode {
	/**
	 * _corpora and _lr are filled once and never cleared in this class, so later server-side
	 * changes are not seen through this proxy.
	 */
	protected TreeViewable treeViewable;
	private Identity identity ;
	private HierarchicalNode[] _corpora = null;
	private HierarchicalNode[] _lr = null;
	private HierarchicalNode[] _metadata = null;
	private IconManager iconManager;

	private CorpusDatabase corpusDBase=null;
	private Vector _actions;

	/**
	 * constructor connecting EudicoNodeProxy to the tree object
	 * and to a identity object
	*/
	public EudicoNodeProxy(TreeViewable theTreeViewable, Identity theIdentity, CorpusDatabase thisCorpusDBase){
		// Child proxies share the parent's corpusDBase.
		this.treeViewable = theTreeViewable;
		this.identity = theIdentity;
       	_actions = new Vector();
		this.corpusDBase = thisCorpusDBase;
	}
	/**
	 * constructor connecting EudicoNodeProxy to an Eudico Server,
	 * without an identity
	*/
	public EudicoNodeProxy(String eudicoServerURL){
		String url = eudicoServerURL;
       	_actions = new Vector();
       	if (eudicoServerURL.indexOf("eudico") == 0)
		   	url = "rmi" + eudicoServerURL.substring(eudicoServerURL.indexOf(':'));

		System.out.println("Eudico node proxy created for url: " + url);

		corpusDBase = null;

		// Lookup failures are printed; without a database the constructor throws below.
		try {
	   		corpusDBase = (CorpusDatabase)Naming.lookup(url); //connects to the database
		}
		catch(NotBoundException notBoundEx) {
			notBoundEx.printStackTrace(); 
		}
		catch(MalformedURLException malFormedEx) {
			malFormedEx.printStackTrace(); 
		}
		catch(RemoteException remEx) {
			remEx.printStackTrace();
		}
		if (corpusDBase == null)
			throw new IllegalStateException("No Eudico server at " + url);

         this.treeViewable = corpusDBase;
         this.identity = null;
	}
	/**
	 * constructor connecting EudicoNodeProxy to an Eudico Server
	 * with the given identity
	*/
	public EudicoNodeProxy(String eudicoServerURL, Identity theIdentity){
		String url = eudicoServerURL;
       	_actions = new Vector();
       	// Same rewrite as the single-argument constructor: only an "eudico" prefix is turned into
       	// an "rmi" URL; any other URL is looked up as given.
       	if (eudicoServerURL.indexOf("eudico") == 0)
		   	url = "rmi" + eudicoServerURL.substring(eudicoServerURL.indexOf(':'));

		System.out.println("Eudico node proxy created for url: " + url);

		corpusDBase = null;

		try {
	   		corpusDBase = (CorpusDatabase)Naming.lookup(url); //connects to the database
		}
		catch(NotBoundException notBoundEx) {
			notBoundEx.printStackTrace();
		}
		catch(MalformedURLException malFormedEx) {
			malFormedEx.printStackTrace();
		}
		catch(RemoteException remEx) {
			remEx.printStackTrace();
		}
		if (corpusDBase == null)
			throw new IllegalStateException("No Eudico server at " + url);

         this.treeViewable = corpusDBase;
         this.identity = theIdentity;
	}
	/**
	 * This method is the title provider of the node.
	 * The title is always empty.
	 */
	public String getTitle(){
    	return("");
	}

	/**
	 * This method returns the node's corpora (if any) 
	 */
	public HierarchicalNode[] getCorporaNodes(Identity theIdentity) {
		System.out.println("EudicoNodeProxy::getCorporaNodes called for: " + getTag() + " : " + treeViewable.getClass().getName());

      // The array is cached only when it is non-null, so a failed or unmatched lookup is retried
      // on the next call. The cached array is returned whatever identity is passed.
      if(_corpora != null) {
      		return(_corpora);
      }

		HierarchicalNode[] hnodes = null;
		EudicoNodeProxy enp = null;

		// Types are tested in this order. A node that is none of CorpusDatabase, CompositeCorpus
		// or LeafCorpus gets null and caches nothing.
		if(treeViewable instanceof CorpusDatabase) {
			try {
		       // Children are fetched with this node's stored identity, but each child proxy is
		       // given the caller's theIdentity.
		       Corpus[] cNodes = (Corpus[]) ((CorpusDatabase)treeViewable).getCorpora(this.identity).toArray(new Corpus[0]);
				hnodes = new HierarchicalNode[cNodes.length];
				for(int i=0; i< cNodes.length; i++) {
					// Entries that are not TreeViewable leave a null slot at their index, so
					// callers can see nulls inside the array.
					if( cNodes[i] instanceof TreeViewable ) {
						hnodes[i] = enp = new EudicoNodeProxy(cNodes[i],theIdentity,corpusDBase);
						// Whether any actions are added depends on the child's own type, which
						// createActions checks.
						enp.createActions(cNodes[i]);
					}
				} 
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}
		else if(treeViewable instanceof CompositeCorpus){
			try {
		       Corpus[] cNodes = (Corpus[]) ((CompositeCorpus)treeViewable).getCorpora(this.identity).toArray(new Corpus[0]);
				hnodes = new HierarchicalNode[cNodes.length];
				for(int i=0; i< cNodes.length; i++) {
					if( cNodes[i] instanceof TreeViewable ) {
					hnodes[i] = enp = new EudicoNodeProxy(cNodes[i],theIdentity,corpusDBase);
						enp.createActions(cNodes[i]);
					}
				} 
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}
		else if(treeViewable instanceof LeafCorpus){
			try {
		       Session[] cNodes = (Session[]) ((LeafCorpus)treeViewable).getSessions(this.identity).toArray(new Session[0]);
				hnodes = new HierarchicalNode[cNodes.length];
				for(int i=0; i< cNodes.length; i++) {
					if( cNodes[i] instanceof TreeViewable ) {
						hnodes[i] = enp = new EudicoNodeProxy(cNodes[i],theIdentity,corpusDBase);
						enp.createActions(cNodes[i]);
					}
				} 
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}
      
		this._corpora = hnodes;
		
    	return( hnodes);
	}
	
	/**
	 * This method returns the node's metadata (if any) 
	 */
	public HierarchicalNode[] getMetaDataNodes(Identity theIdentity) {
		System.out.println("getMetaDataNodes called for: " + getTag());

      // This method builds nothing itself; it returns the cached array if one is set, otherwise
      // null.
      if(_metadata != null) {
      		return(_metadata);
      }
		


    	return(null);
	}
	
	/**
	 * This method returns the node's language resource (if any) 
	 */
	public HierarchicalNode[] getLanguageResourceNodes(Identity theIdentity) {
		System.out.println("getLanguageResourceNodes called for: " + getTag());
		HierarchicalNode[] hnodes = null;

      if(_lr != null) {
      		return(_lr);
      }

		// Only Session nodes have language resources; other node types return null.
		if(treeViewable instanceof Session) {
			try {
		       LanguageResource[] lrNodes =  (LanguageResource[])((Session)treeViewable).getLanguageResources(this.identity).toArray(new LanguageResource[0]);
				if(lrNodes != null) {
					hnodes = new HierarchicalNode[lrNodes.length];
					for(int i=0; i< lrNodes.length; i++) {
						if( lrNodes[i] instanceof TreeViewable ) {
							EudicoNodeProxy enp;
							hnodes[i] = enp = new EudicoNodeProxy(lrNodes[i],theIdentity,corpusDBase);
							enp.createActions(lrNodes[i]);
						}
					} 
				}
   		   // The cache is set only when the fetch succeeds, so a RemoteException leaves _lr null
   		   // and the next call retries.
   		   this._lr = hnodes;
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}

    	return(hnodes);
	} 

	/**
	 * Adding corpus nodes is not supported; does nothing.
	 */
	 public void addCorpusNode(HierarchicalNode node) {
	 }

	/**
	 * Adding metadata nodes is not supported; does nothing.
	 */
	 public void addMetaDataNode(HierarchicalNode node) {
	 }

	/**
	 * Adding language resource nodes is not supported; does nothing.
	 */
	 public void addLanguageResourceNode(HierarchicalNode node) {
	 }

	/**
	 * Checks if node is a leaf
	 */
	public boolean hasChildren(Identity theIdentity){
		boolean hasChildren=false;

		// If the remote call fails, hasChildren stays false and the node is shown as a leaf.
		try {
			hasChildren = ! treeViewable.isTreeViewableLeaf();
		}
		catch(RemoteException remEx) {
			remEx.printStackTrace();
		}

    	return(hasChildren);
	}

	/**
	 * Checks if node has restricted access
	 */
	public boolean isAccessible(Identity theIdentity){
		// Access defaults to true. Only a Corpus, or a DataTreeNode whose parent is a Corpus, is
		// checked, and the check uses the stored identity rather than theIdentity. A remote
		// failure or NoAccessException counts as no access.
		boolean accessible = true;

		if(treeViewable instanceof Corpus) {
			try {
         	accessible = ((Corpus)treeViewable).hasAccess(this.identity);
			}
			catch(RemoteException remEx) {
				accessible = false;
				remEx.printStackTrace();
			}
			catch(NoAccessException accEx) {
				accessible = false;
				accEx.printStackTrace();
			}
		}
		else if(treeViewable instanceof DataTreeNode) {
			try {
         	DataTreeNode parent = ((DataTreeNode)treeViewable).getParent();
				if(parent instanceof Corpus) {
         			accessible = ((Corpus)parent).hasAccess(identity);
				}
			}
			catch(RemoteException remEx) {
				accessible = false;
				remEx.printStackTrace();
			}
			catch(NoAccessException accEx) {
				accessible = false;
				accEx.printStackTrace();
			}
		}

		return(accessible);
	}
	
	
	/**
	 * Checks if node access password protected
	 */
	public boolean isProtected(Identity theIdentity){
    	return(false);
	}
		
	/**
	 * Return true is node is selectable in GUI
	 */
	public boolean isSelectable(Identity theIdentity){
    	return(true);
	}
		
	/**
	 * Return an int code on how to prune nodes; always 0
	 */
	public int getPrune(){
    	return(NO_PRUNE); 
	}
		
	/**
	 * Return the full path of a language resource node, otherwise the node name
	 */
	public String getFullPath(){
    	String nodeName = null;	
	
		// Language resources report their full path; every other node falls back to its node name.
		// A remote failure gives null.
		if(treeViewable instanceof LanguageResource) {
			try {
         	nodeName = ((LanguageResource)treeViewable).getFullPath();
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}
		else {	 
			try {
         	nodeName = treeViewable.getNodeName();
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}
    	return(nodeName);
	}
	
	/**
	 * Returns the node's name (if any) 
	 */
    public String toString(){
    	String nodeName = null;	

		try {
         nodeName = treeViewable.getNodeName();
		}
		catch(RemoteException remEx) {
			remEx.printStackTrace();
		}

    	return(nodeName);
    }
	
	/**
	 * Returns the node's tag (if any) 
	 */
    public String getTag(){
    	String nodeName = null;	

		// MetaData nodes use their tag, others their node name. The log lines in this class print
		// this value.
		if(treeViewable instanceof MetaData) {
			try {
         	nodeName = ((MetaData)treeViewable).getTag();
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}
		else {	 
			try {
         	nodeName = treeViewable.getNodeName();
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
		}

    	return(nodeName);
    }
    
	/**
	 * Returns the node's description (if any) 
	 */
    public String getDescription() {
		// For MetaData a remote failure returns null. Every other node gets the fixed text below.
		if(treeViewable instanceof MetaData) 
		{
			String desc = null;
			
			try {
         	  desc = ((MetaData)treeViewable).getDescription();
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
			
			return(desc);
		}	 
    	return("Eudico node description");
	}

	/**
	 * Returns the node's info (if any) 
	 */
    public String getInfo() {
		if(treeViewable instanceof MetaData) 
		{
			String info = null;
			
			try {
         	  info = ((MetaData)treeViewable).getInfo();
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
			
			return(info);
		}	 
    	return("Eudico node info");
	}

	/**
	 * Returns the content type of the node's resource
	 */
	public String getContentType(Identity theIdentity, Object id) {
		String type = null;

		// This call uses the caller's theIdentity, not the stored one. id is ignored, and
		// non-resource nodes report "application/eudico".
		if(treeViewable instanceof LanguageResource) {
			try {
        		type = ((LanguageResource)treeViewable).getContentType(theIdentity);
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
    	}
		else 
			type = "application/eudico";

		return(type);
	}
	
	/**
	 * Returns the content of a language resource node as an InputStream, otherwise null
	 */
    public InputStream getContentStream(Identity theIdentity, Object id) {
		InputStream is = null;

		if(treeViewable instanceof LanguageResource) {
			try {
        		is = ((LanguageResource)treeViewable).getContentStream(theIdentity);
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}
    	}
		return(is);
	}

  
/**
     * This method returns the node actions created by createActions.
     */
  public NodeAction[] getNodeActions(Identity theIdentity) {
	System.out.println("EudicoProxy::getNodeActions() entering");

    // Each call copies into a new array, in the order createActions added the actions.
    return((NodeAction[])_actions.toArray(new NodeAction[_actions.size()]));
  }
  public NodeAction getPreferedNodeAction(Identity theIdentity) {
		NodeAction preferedAction = null;

		NodeAction[] nodeActions = getNodeActions(theIdentity);

		// The first action added is the preferred one; with no actions this returns null.
		if( nodeActions.length > 0) {
			preferedAction = nodeActions[0];
		}

		return(preferedAction);
	}
   /**
    * Returns an icon depending on the node type;
    * the icon manager is created on first use.
    */
   public ImageIcon getNodeIcon(boolean sel){
   	
   	ImageIcon icon = null;
   	
   	   // The manager is built once with the identity current at that moment. A later setIdentity
   	   // does not reach it.
   	   if(iconManager == null) {
   	   	iconManager = new IconManagerImpl(treeViewable, identity) ;
   	   }
   	   
   	   if(iconManager != null) {
			icon = iconManager.getNodeIcon(sel);	
   	   }
   	
      return(icon);		
   }  
      /**
       * getter for Identity
       */
      public Identity getIdentity(){
         return(this.identity);
      }
   
      /**
       * setter for Identity
       */
      public void setIdentity(Identity theIdentity){
         this.identity = theIdentity;
      }
   
      
      /**
       * Node expansion is not handled here; always returns false.
       */
       public boolean expand(){
       	return(false);
       }	
       
	/**
  	* specific initialisation of Node; always succeeds
  	*/
  	public boolean initialise(boolean forceAuthentication) {
  		return(true);
  	}
  
	/**
	 * Creates the list of node actions without a specific eudico node.
	 */
	public void createActions() { 
      createActions(null) ;
	} 
	  
	/**
	 * This method creates the list of node actions associated to 
	 * the eudico node: one action per implemented tool of a ToolAdministrator.
	 */
    public void createActions(TreeViewable eudicoNode) {
		if (Browser.debug) System.out.println("EudicoNodeProxy:createActions; Entering ; ");

		// A text resource shows its content (getContentStream); as the first action it is preferred
		String type = getContentType(identity, null);
		if(treeViewable instanceof LanguageResource && type != null && type.startsWith("text"))
			_actions.add(new NodeAction("Show", "showContent", new String[]{getFullPath(), type}));

		// Only a ToolAdministrator node gets tool actions. A failed fetch leaves the empty Vector, so
		// no tool actions are added.
		if(treeViewable instanceof ToolAdministrator) {
			Vector tools = new Vector();
			try {
				tools = ((ToolAdministrator)treeViewable).getAvailableTools();
			}
			catch(RemoteException remEx) {
				remEx.printStackTrace();
			}

			Iterator iter = tools.iterator();

			while(iter.hasNext()) {
				ToolID tool = (ToolID)iter.next();

				// Tools that report themselves unimplemented get no action.
				if( tool.isImplemented() ) {
					// Slot 0 holds the ToolID and slot 1 this proxy; slot 2 stays null.
					Object[] args = new Object[3]; 
					args[0] = tool;
					args[1] = this;
            		NodeAction nAction = new NodeAction(tool.getName(),"Eudico action",args);
            		// Each call appends to _actions, so calling createActions twice lists every
            		// tool twice.
            		_actions.add(nAction);
				}
			}
		}

		if (Browser.debug) System.out.println("EudicoNodeProxy:createActions; Leaving ");
	}
	  

	/**
	 * Runs the given tool on this node, passing the node as a one-element data set.
	 */
	public void executeEudicoTool(Object toolID){

		if( toolID instanceof ToolID ) {
			try {
				String dataName = treeViewable.getNodeName();
				String toolName = ((ToolID)toolID).getName();

				System.out.println("EudicoNodeProxy::executeEudicoTool;  Start " + toolName + " with " + dataName);

				ToolDatabase toolDB = ToolDatabaseImpl.Instance();
				Vector dataSet = new Vector();
				dataSet.add(treeViewable);

				Tool tool = toolDB.createTool( (ToolID) toolID, identity, dataSet);

				// A tool with a configurator is not executed here, but its results are still shown
				// if it reports any.
				if(! tool.hasConfigurator() ) {
					tool.execute();
				}
					if(tool.hasResults() ) {
						tool.showResults();
					}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			System.err.println("EudicoNodeProxy:executeEudicoTool; argument is not a ToolID but " + toolID.getClass().getName());
		}
	}
}
