package mpi.bc;

import mpi.eudico.server.corpora.authorization.Identity;

/**
 * Class for nodes in the browser component that refer to a corpus file
 */
class CorpusRefBCnode extends BCnode
{
	/**
	 * Whether the referenced child has been read
	 */
	private boolean _expanded = false;	
	private String _src; // URL
	
	/**
	 * Constructor
	 */
	CorpusRefBCnode(String src, FileNode context, CorSesBCnode lastCorpus)
	{
		super(context, lastCorpus);
		_prune = 1;
		_src = src;
		_expand = false;
	}
	/**
	 * Returns and reads the children once
	 */
	public HierarchicalNode[] getCorporaNodes(Identity id)
	{
		
		// The child is created on the first call only, with _src resolved against the context at
		// that time. Later calls return the same child.
		if(!_expanded){
			XmlFileNode child;
			child = new XmlFileNode(getURLinContext(_src).toString(), getLastCorpus());	
			child.createActions();
			_corpora.add(child);
			_expanded = true;
		}
		return (HierarchicalNode[]) _corpora.toArray(new HierarchicalNode[0]);
	}
	/**
	 * Corpus references are not selectable
	 */
	public boolean isSelectable(Identity id)
	{
		return false;
	}
	
	protected void setDefaultNodeIcon()
	{
		setNodeIcon(_arrow_icon);
	}
	/**
	 * Sets URL, 
	 */
	public void setURL(String url)
	{
		// Setting the URL after expansion does not change the child that was already created.
		_src=url;
	}
	public String getFullPath(){
		return getURLinContext(_src).toString();
	}

}
