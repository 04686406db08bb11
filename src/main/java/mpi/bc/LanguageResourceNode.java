package mpi.bc;

import java.util.Hashtable;
import java.util.Vector;

import mpi.eudico.server.corpora.authorization.Identity;

/**
 * Represents a language resource of a session (media file, written resource, picture). Keeps the
 * mime type, keys, info and metadata sub-nodes read from the IMDI file.
 */
public class LanguageResourceNode extends FileNode implements MetadataContainerNode
{
	private MimeType _mimeType;
	private String _info = "";
	private Hashtable _keys = new Hashtable();
	/** sub-nodes with metadata, e.g. Keys and Access */
	private Vector _metadata = new Vector(2);

	LanguageResourceNode(String name)
	{
		super(name);
		_mimeType = MimeType.getMimeTypeFromExtension(name);
	}

	public MimeType getMimeType()
	{
		return _mimeType;
	}

	public void setMimeType(MimeType mt)
	{
		_mimeType = mt;
	}

	public String getInfo()
	{
		return _info;
	}

	public void setInfo(String info)
	{
		_info = info;
	}

	public void addKey(String key, String value)
	{
		_keys.put(key, value);
	}

	public String getKey(String key)
	{
		return (String) _keys.get(key);
	}

	public void addMetaDataNode(HierarchicalNode node)
	{
		_metadata.add(node);
	}

	/** Returns null when there are none, like the other file nodes. */
	public HierarchicalNode[] getMetaDataNodes(Identity id)
	{
		if (_metadata.size() == 0)
			return null;
		return (HierarchicalNode[]) _metadata.toArray(new HierarchicalNode[0]);
	}

	/**
	 * Adds "Show Info" and the local tools for the mime type of this resource
	 */
	public void createActions()
	{
		if(Browser.debug)
			System.out.println("LanguageResourceNode:createActions; file "+getURLString());
		super.createActions();
		actions.add(new NodeAction("Show Info", "showInfo", null,
				new Action(){
					public String execute(Object co){
						return getInfo();
					}
				}
			));
		if (isAccessible(null) && getMimeType() != null)
		{
			Vector mtypes = new Vector(1);
			Vector resources = new Vector(1);
			mtypes.add(getMimeType().toString());
			resources.add(getFullPath());
			addLocalTools(mtypes, resources);
		}
		if(Browser.debug)
			System.out.println("LanguageResourceNode:createActions; leaving");
	}
}
