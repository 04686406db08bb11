/*
 * Builds a document type from DOCTYPE text, given directly or read from a file, by taking the
 * public and system IDs from the declaration header and collecting every entity declaration into
 * an Entities table. A parameter-entity reference such as %cfg; whose entity value names a file
 * makes the parser load that file. It resolves the file next to the source file, or else next to
 * the source URL, and stores its entities as a config set under the reference. The file or URL
 * must be set before parsing for config files to load, which is why the constructors assign them
 * before calling parse. cloneDocType makes a deep copy.
 */
package mpi.metadata.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;

import mpi.bc.OurURL;

public class DocumentType
	implements Serializable
{
	private String publicId = "";
	private String systemId = "";
	private Entities entities = new Entities();
	/**
	 * Parsing never changes the name; only setName does.
	 */
	private String name = "METATRANSCRIPT";
	/**
	 * When both are set, config files are resolved against the file and the URL is ignored.
	 */
	private File file;
	private OurURL url;
	
	public DocumentType cloneDocType()
	{
		// The null entities passed here stay null only if the source has none; cloneprops replaces
		// them with a copy otherwise.
		DocumentType doct = new DocumentType("","",null);
		
		try{
			doct.cloneprops(publicId,systemId,entities,name,file,url);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		
		return doct;	
	}
	void cloneprops(String publicId, String systemId, Entities entities, String name, File file, OurURL url) throws Exception
	{
		this.publicId = new String(publicId);
		this.systemId = new String(systemId);
		if (entities != null)
		{
			this.entities = entities.cloneEntities();
		}
		this.name	  = new String(name);
		if (file != null)
		{
			this.file = new File(file.getPath());
		}
		if (url != null)
		{
			this.url  = new OurURL(url.toString());
		}
	}
	
	public DocumentType(String publicID, String systemID, Entities entities) {
		this.publicId = publicID;
		this.systemId = systemID;
		this.entities = entities;
	}
	
	public DocumentType() {
	}
	
	public DocumentType(String buf)
	{
		parse(buf);
	}
	
	public DocumentType(File file)
	{
		this.file = file;
		// A null or missing file leaves empty IDs and the default entity table.
		if(file != null && file.exists())
		{
			String buf = getDocTypeFromFile(file);
			parse(buf);
		}
	}
	
	public DocumentType(String buf, File file)
	{
		this.file = file;
		parse(buf);
	}
	
	public DocumentType(String buf, OurURL url)
	{
		this.url = url;
		parse(buf);
	}
	
	public void setFile(File file)
	{
		this.file = file;
	}
	
	/**
	 * Reads the whole file in 1024-character chunks with the platform default charset. An
	 * IOException is silently dropped and whatever was read so far is returned, possibly an empty
	 * string.
	 */
	private String getDocTypeFromFile(File file)
	{
		System.out.println("..................................................Loading Document Type");
		StringBuffer buf = new StringBuffer();		
		FileReader finputstream = null;
		try
		{
			finputstream = new FileReader(file);
			char b[] = new char[1024];
			int r = 0;
			while (r != -1)
			{
				r = finputstream.read(b, 0, 1024);
				if (r > 0)
				{
					buf = buf.append(b, 0, r);
				}
			}
			finputstream.close();
		}
		
		catch (IOException e)
		{
		}
		return new String(buf);	
	}
	
	private void parse(String buf){
		parseForID(buf);
		this.entities = getAllEntities(buf);
	}
	
	/**
	 * For example, <!DOCTYPE X PUBLIC "a" "b"> is cut before '>'. The token after PUBLIC gives
	 * publicId "a", and the next quoted token, which follows no keyword, gives systemId "b".
	 * Without "<!DOCTYPE", or with neither '[' nor '>' after it, both IDs keep their earlier
	 * values.
	 */
	private void parseForID(String buf)
	{
		// The header ends at the first '[' (start of the internal subset) or '>' after
		// "<!DOCTYPE", whichever comes first.
		int doct = buf.indexOf("<!DOCTYPE");
		int edoct = buf.indexOf("[", doct);
		if(edoct < 0 || (buf.indexOf(">", doct) >= 0 && buf.indexOf(">", doct) < edoct)) edoct = buf.indexOf(">", doct);
		if (doct < 0) {return;}
		if (edoct < 0){
			return;
		}
		
		String str = buf.substring(doct,edoct);
		// Splitting is on spaces only, so each ID is taken from a single token.
		StringTokenizer tok = new StringTokenizer(str, " ");
		boolean pub = false;
		boolean sys = false;
		
		while (tok.hasMoreElements())
		{			
			String el = (String)tok.nextElement();
			
			if (pub)
			{
				publicId = getBetweenQuotes(el);
			}
			if (sys)
			{
				systemId = getBetweenQuotes(el);
			}
			if (!pub && !sys && (el.startsWith("\"") || el.startsWith("'")))
			{
				systemId = getBetweenQuotes(el);
			}
			// The flags last for exactly one token, so only the token right after PUBLIC or SYSTEM
			// is assigned by keyword.
			pub = false;
			sys = false;	
			if (el.equals("PUBLIC"))
			{
				pub = true;
			}
			if (el.equals("SYSTEM"))
			{
				sys = true;
			}
		}
	}
	
	/**
	 * Single quotes win when present, otherwise double quotes are used. For example, "abc" gives
	 * abc, while "" gives the empty string because the closing quote must lie at least two
	 * characters past the opening one.
	 */
	private String getBetweenQuotes(String el)
	{
		String str = "";
		int i1 = el.indexOf("'");
		int i1b = el.indexOf("\"");
		if (i1 < 0 ) i1 = i1b;
		int i2 = el.lastIndexOf("'");
		int i2b = el.lastIndexOf("\"");
		if (i2 < 0) i2 = i2b;
		
		if (i1 >= 0 && i2 > i1+1 && i1 != i2) 
		{
			str = el.substring(i1+1, i2);
			return str;
		}
		return "";
	}


	
	private Entities getAllEntities(String str)
	{
		// A fresh table replaces the old one, so reparsing never keeps stale entities.
		this.entities = new Entities();
		
		this.entities = getEntitiesFromFile(str, this.entities);
		return this.entities;
	}
	
	/**
	 * Config entities are added to the given table, and that table is returned unchanged if
	 * reading fails.
	 */
	private Entities getConfigEntities(String nfile, Entities ent)
	{
		if (file != null)
		{
			File dir = file.getParentFile();
			File conf = new File(dir, nfile);
			FileReader finputstream = null;
			try
			{
				finputstream = new FileReader(conf);
				char b[] = new char[1024];
				int r = 0;
				StringBuffer buf = new StringBuffer();
				while (r != -1)
				{
					r = finputstream.read(b, 0, 1024);
					if (r > 0)
					{
						buf = buf.append(b, 0, r);
					}
				}
				finputstream.close();
				ent = getEntitiesFromFile(new String(buf), ent);				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if (url != null)
		{
			String urls = url.toString();
			String purls = urls.substring(0, urls.lastIndexOf("/")+1);
			String curls = purls + nfile;
			BufferedReader in=null;
			try
			{
				OurURL curl = new OurURL(curls);
				in = new BufferedReader(new InputStreamReader(curl.openStream()));
				// Lines are joined without line breaks, unlike the file branch, which keeps them.
				String str = "", inputLine;
				while ((inputLine = in.readLine()) != null)
	                str = str+inputLine;
	            in.close();
				ent = getEntitiesFromFile(str, ent);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
		return ent;
	}
	
	/**
	 * Each declaration is cut from <!ENTITY up to the next '>'. The name runs from the first space
	 * to the first double quote and is trimmed, so <!ENTITY % cfg "c.ent" gives name "% cfg" and
	 * value "c.ent".
	 */
	private Entities getEntitiesFromFile(String str, Entities ent)
	{
		int s = str.indexOf("<!ENTITY");
		int e = str.indexOf(">", s);
		while ( s >= 0 && e > 0)
		{
			int ns; int vs;int vsa; int ne; int ve; int vea;
			String entity = str.substring(s,e);
			entity = entity.replace('\n', ' ');
			ns = entity.indexOf(" ");
			ne = entity.indexOf("\"", ns+1);
			if (ne >= 0 && entity.charAt(ne) == ' ') --ne;
			if (ne < 0) ne = 0;
			vs = entity.indexOf("\"", ne);
			vsa = entity.indexOf("'", ne);
			// the value starts at the first quote of either kind and ends at the last one of
			// the same kind, so the other kind may stand inside it
			if (vsa >= 0 && (vs < 0 || vsa < vs)) vs = vsa;
			ve = entity.lastIndexOf("\"");
			vea = entity.lastIndexOf("'");
			if (vs >= 0 && entity.charAt(vs) == '\'') ve = vea;

			String name = ""; String value = "";
			
			if (ns > 0 && ne > ns)
			{
				name = entity.substring(ns+1, ne);
			}
			
			if (vs > 0 && ve > vs)
			{
				value = entity.substring(vs+1, ve);
			}
			
			// Only the first adjacent pair of equal quotes is split, so a""b becomes a" "b.
			int dble = value.indexOf("\"\"");
			if (dble < 0) dble = value.indexOf("''");
			if (dble >= 0)
			{
				value = value.substring(0, dble+1) + " " + value.substring(dble+1);
			}
			
			name = name.trim();
					
			// A declaration with both an empty name and an empty value is skipped.
			if (!name.equals("") || !value.equals(""))
			ent.put(name,value);
			s = str.indexOf("<!ENTITY", e);
			e = str.indexOf(">", s);
		}
		
		// A '%' followed by a non-space character and a later ';' is a reference. For %cfg; the
		// lookup key is "% cfg", and the first table key starting with it is used. Its value names
		// the config file to load. A '%' with no ';' after it makes er zero and is skipped.
		int sr = str.indexOf("%");
		while (sr >= 0)
		{
			int er = str.indexOf(";", sr)+1;
			if (er > sr+1 && str.charAt(sr+1) != ' ')
			{
				String ref = str.substring(sr, er);
				
				if (file != null || url != null)
				{
					String etn = "% " + str.substring(sr+1, er-1);
					
					Enumeration enumeration = ent.keys();
					while (enumeration.hasMoreElements()){
						String nm = (String)enumeration.nextElement();
						if (nm.startsWith(etn))
						{
							etn = nm;
							break;
						}
					}
					
					String fn = (String)ent.get(etn);
						
					if (fn != null)
					{
						ent.setConfigSet(ref, getConfigEntities(fn, new Entities()));
					}
				}
				
				sr = str.indexOf("%", er);
			}
			else
			{
				sr = str.indexOf("%", sr+1);
			}
		}
				
		return ent;
	}
	
	public String getName()
	{
		return this.name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getPublicId()
	{
		return this.publicId;
	}
	
	public void setPublicId(String publicId)
	{
		this.publicId = publicId;
	}
	
	public String getSystemId()
	{
		return this.systemId;
	}
	
	public void setSystemId(String systemId)
	{
		this.systemId = systemId;
	}
	
	public Entities getEntities()
	{
		return this.entities;
	}
	
	public void setEntities(Entities ent)
	{
		this.entities = ent;
	}

	
	public String toString()
	{
		return "Public ID: " + publicId + "\n" + "System ID: " + systemId + "\n" + entities.toString();
	}
}
