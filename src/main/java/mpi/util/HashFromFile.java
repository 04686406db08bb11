/*
 * Loads whitespace-separated key/value pairs from the stream of an OurURL into this Hashtable and
 * records in status whether loading ran. The URL constructors fill the table at once, and the copy
 * constructor duplicates the entries, status and URL of another instance.
 */
package mpi.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import mpi.bc.OurURL;

public class HashFromFile extends Hashtable {
	
	private OurURL _url; 
	private boolean _status = false;
	
	public HashFromFile(String urlstr) throws MalformedURLException, IOException{
		this(new OurURL(urlstr));
	}
	public HashFromFile(OurURL url) throws IOException{
		if (url != null) {
			// Status stays false when url is null, so a table built from a null URL can be told
			// apart from a loaded one.
			_status = processRefListFile(url);
		}
		_url = url;
	}

	public HashFromFile(HashFromFile hash) {
		super(hash);
		_status = hash.status();
		_url = new OurURL(hash.getURL().toURL());
	}
	
	/**
	 * Get URL presentation of the file/hash.
	 */
	public String toString() {
		return _url.toString();
	}
	
	public boolean status() {
		return _status;
	}
	
	private OurURL getURL() {
		return _url;
	}
	
	/** 
	 * process list of refs 
	 */	
	private boolean processRefListFile(OurURL url) throws IOException {
		InputStream is = url.openStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = br.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line);
			while (st.hasMoreTokens()) {
				// Tokens are taken in pairs along each line: "a 1 b 2" gives a→1 and b→2, and a
				// key read again keeps its last value.
				String key = st.nextToken();
				String value = st.nextToken();
				put(key,value);
			}
		}
		return true;
	}
	
	
	public void print() {
		Enumeration e = keys();
		String p;
		int i=0;
		while (e.hasMoreElements()) {
			p = (String)e.nextElement();
			System.out.println(i++ + " " + p + " " + get(p));
		}
	}
	
		
}
