package mpi.metadata.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps entity names to string values and also holds config sets, which are entity tables loaded
 * from referenced files and keyed by their reference text such as %cfg;. entityrefs lists those
 * references with the newest first. Lookups through get search the config sets before the table's
 * own entries.
 */
public class Entities
	extends Hashtable
{
	private Vector entityrefs;
	private Hashtable confset;
	/**
	 * Hashtable.clone copies only the mapping, so values and config-set tables stay shared, and
	 * the reference list and config map are copied the same shallow way.
	 */
	public Entities cloneEntities()
	{
		Entities ent = (Entities)clone();
		ent.cloneprops(entityrefs,confset);
		return ent;
	}
	
	void cloneprops(Vector entityrefs, Hashtable confset)
	{
		if (entityrefs != null)
		{
			this.entityrefs = (Vector)entityrefs.clone();
		}
		this.confset = (Hashtable)confset.clone();
	}
	public Entities()
	{
		super();
		entityrefs = new Vector();
		confset = new Hashtable();
	}
	/**
	 * When several config sets hold the key, the winner depends on Hashtable enumeration order,
	 * which is not specified.
	 */
	public Object get(Object key)
	{
		Enumeration conkeys = confset.keys();
		while (conkeys.hasMoreElements())
		{
			Entities ent = (Entities)confset.get(conkeys.nextElement());
			Object obj = ent.get(key);
			if (obj != null) return obj;
		}
		return super.get(key);
	}
	
	/**
	 * A null set only clears the reference list and leaves stored config sets in place.
	 */
	public void setConfigSet(String ref, Entities ent)
	{
		if (ent == null)
		{
			entityrefs = new Vector();
		}
		else
		{
			entityrefs.insertElementAt(ref,0);
			confset.put(ref,ent);
		}
	}
	
	public void clear()
	{
		entityrefs = new Vector();
		confset = new Hashtable();
		super.clear();
	}
	
	
	/**
	 * Entities whose values are all empty count as empty, even when keys exist.
	 */
	public boolean isEmpty()
	{
		Enumeration keys = keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String ent = (String)get(key);
			if (ent != null && !ent.equals(""))
			return false;
		}
		return true;
	}
	
		public void addEntityRef(String ref)
	{
		entityrefs.addElement(ref);
	}
	
	public Vector getEntityRefs()
	{
		return entityrefs;
	}
	
	public String getEntityRef()
	{
		if (entityrefs.size() > 0)
		{
			String txt = (String)entityrefs.elementAt(0);
			if (txt.startsWith("%") && txt.endsWith(";")) return (txt.substring(1,txt.length()-1));
			return txt;
		}
		else return null;
	}
	
	/**
	 * The newest reference %cfg; becomes "% cfg", and the value of the first own key starting with
	 * it is returned. That value is the config file name, or "" when nothing matches.
	 */
	public String getConfigFile()
	{
		if (entityrefs.size() > 0)
		{
			String txt = (String)entityrefs.elementAt(0);
			if (txt == null) return "";
			if (txt.startsWith("%"))
			txt = "% " + txt.substring(1,txt.length()-1);
			
			Enumeration conkeys = keys();
			while (conkeys.hasMoreElements())
			{
				String key = (String)conkeys.nextElement();
				if (key.startsWith(txt))
				return (String)get(key);
			}
		}
		return "";
	}
	
	/**
	 * Own entities that also appear in a config set are left out, since the reference that follows
	 * brings them in. The values written come from get and may therefore come from a config set.
	 */
	public String getInternalSubset()
	{
		String str = "";
		Enumeration keys = keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String enstr = (String)get(key);
			boolean found = false;
		 	Enumeration conkeys = confset.keys();
			while (conkeys.hasMoreElements())
			{
				String kk = (String)conkeys.nextElement();
				Entities ent = (Entities)confset.get(kk);
				if (ent.containsKey(key))
				{
					System.out.println("ENTITY IN CONFIG SET: " + kk + " IS " + key );
					found = true;
					break;
				}
			}
			if (!found)
			{
				str = str + "<!ENTITY " + key + " " + "\"" + enstr + "\"" + ">" + "\n" ;
			}
		}
		for (int i=0;i<entityrefs.size();i++)
		{
			str = str + " " + entityrefs.elementAt(i);
			System.out.println("ENTITY_REF:" + entityrefs.elementAt(i));
		}
		
		return str;	
	}
	
	public String toString()
	{
		String str = "ENTITIES  " + hashCode() + "\n";
		Enumeration keys = keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String enstr = (String)get(key);
			str = str +  "" + key + " " + enstr + "\n";
		}
		return str;
	}
}
