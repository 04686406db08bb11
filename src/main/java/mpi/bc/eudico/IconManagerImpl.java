/*
 * Chooses a tree node's icon once, in the constructor, from the runtime type of its tree viewable,
 * and answers whether an identity may access that node. The icons are static SelectableIcon
 * objects shared by every instance, so all nodes of one type get the same icon object. The class
 * declares no getNodeIcon itself, so the method that IconManager requires comes from
 * IconWithActions.
 */
package mpi.bc.eudico;

import java.awt.Color;
import java.rmi.RemoteException;

import mpi.bc.IconWithActions;
import mpi.bc.SelectableIcon;
import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.authorization.NoAccessException;
import mpi.eudico.server.corpora.clom.Corpus;
import mpi.eudico.server.corpora.clom.LanguageResource;
import mpi.eudico.server.corpora.clom.MetaData;
import mpi.eudico.server.corpora.clom.Session;
import mpi.eudico.server.corpora.clom.Transcription;
import mpi.eudico.server.corpora.util.DataTreeNode;
import mpi.eudico.util.TreeViewable;

/**
 * Implementation of IconManager. 
 * Chooses the node icon from the type of the tree viewable.
 */
public class IconManagerImpl extends IconWithActions implements IconManager { 
	/**
	 * The node whose type picks the icon and whose corpus, or parent corpus, is asked for access.
	 */
	private TreeViewable treeViewable;

	/**
	 * constructor setting node treeViewable to this
	 */
	public IconManagerImpl(TreeViewable theTreeViewable, Identity theIdentity) {
		// Set first, because setDefaultNodeIcon reads this field; with a null node no icon is set
		// there.
		this.treeViewable = theTreeViewable;
		this.setIdentity(theIdentity);
		this.setDefaultNodeIcon();
	}

	/**
	 * Checks if node has restricted access
	 */
	public boolean isAccessible(Identity theIdentity){
		boolean accessible = true;

		// A corpus is checked on itself; any other DataTreeNode is checked on its parent.
		if(treeViewable instanceof Corpus) {
			try {
         		accessible = ((Corpus)treeViewable).hasAccess(theIdentity);
			}
			catch(RemoteException remEx) {
				// A remote failure or a refused access both count as not accessible.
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
				// A parent that is not a Corpus leaves the node accessible.
				if(parent instanceof Corpus) {
         			accessible = ((Corpus)parent).hasAccess(theIdentity);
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
	 * Sets the node icon matching the type of the tree viewable
	 */
	protected void setDefaultNodeIcon() {

		if(treeViewable != null) {
			// Checks run in order and the first match wins, so Transcription is tested before
			// Session.
			if(treeViewable instanceof Transcription) {
				this.setNodeIcon(_transcript_icon);
			}
			else if(treeViewable instanceof Session) {
				this.setNodeIcon(_session_icon);
			}
			else if(treeViewable instanceof Corpus) {
				this.setNodeIcon(_corpus_icon);
			}
			else if(treeViewable instanceof LanguageResource) {
				this.setNodeIcon(_media_icon);
			}
			else if(treeViewable instanceof MetaData) {
				this.setNodeIcon(_data_icon);
			}
			else {
				this.setNodeIcon(_eu_icon);
			}
		}
	}

	// Basic Icons
	public static SelectableIcon _eu_icon = new SelectableIcon("eudico.xbm",Color.blue); 
	public static SelectableIcon _data_icon = new SelectableIcon("data.xbm",Color.black); 
	public static SelectableIcon _corpus_icon = new SelectableIcon("corpus.xbm",Color.blue); 
	public static SelectableIcon _session_icon = new SelectableIcon("session.xbm",Color.green); 
	public static SelectableIcon _transcript_icon = new SelectableIcon("transcript.xbm");
	public static SelectableIcon _media_icon = new SelectableIcon("media.xbm");

}
