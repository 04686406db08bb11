/*
 * Passes bytes through to the wrapped stream and turns every '^' back into '&', which undoes the
 * marker EntityCheckThread writes for references ending in Prefix;. The single-byte write also
 * records everything written so far, so it can append insertDocType output once, after the first
 * "?>".
 */
package mpi.metadata.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EntityCheckOutputStream
	extends FilterOutputStream
{
	String cont = "";
	Entities ent;
	boolean done = false;
	
	public EntityCheckOutputStream(OutputStream out) {
		super(out);
	}
	public EntityCheckOutputStream(OutputStream out, Entities ent) {
		super(out);
		this.ent = ent;
	}
	
	public void write(int b) throws IOException
	{	
		
		if ((char)b == '^')
		{
			b = '&';
		}
		cont = cont + (char)b;
		out.write(b);
		
		if (cont.indexOf("?>") >= 0 && !done)
		{
			// The flag is set first because FilterOutputStream sends array writes back through
			// write(int) one byte at a time, and that would otherwise repeat the insertion.
			done = true;
			write(insertDocType().getBytes());
		}
	}
	
	public void write(byte[] b) throws IOException
	{	
		byte[] bb = new byte[b.length];
		for (int i=0;i<b.length;i++)
		{
			byte byt = b[i];
			if ((char)byt == '^')
			{
				byt = '&';
			}
			bb[i]	 = byt;
		}
				
		super.write(bb);
	}
	
	public void write(byte[] b, int off, int len) throws IOException
	{
		byte[] bb = new byte[b.length];
		
		for (int i=off;i<off+len;i++)
		{
			byte byt = b[i];
			if ((char)byt == '^')
			{
				byt = '&';
			}
			bb[i]	 = byt;
		}		
		super.write(bb,off,len);
	}
				
	private String insertDocType()
	{
		String str = "";
		return str;
	}
	
}
