/*
 * Runs as a thread that copies an input stream to an output stream byte by byte and closes the
 * output at the end. While the shared static REPLACE_ENTITIES flag is on, text from '&' through
 * ';' is held back and written as one piece. In that piece, '&' becomes '^' when the reference
 * ends with Prefix;, for example &xPrefix; becomes ^xPrefix;. IOExceptions are only printed to
 * standard error.
 */
package mpi.metadata.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EntityCheckThread
extends Thread
{
	private InputStream in;
	private OutputStream out;
	public static boolean REPLACE_ENTITIES = true;
	
	public EntityCheckThread(InputStream in, OutputStream out)
	{
		this.in  = in;
		this.out = out;
	}
	
	public void run()
	{
		if (out == null) return;
		if (in == null) return;
		
		try
		{
			int c = 0;
			boolean entity = false;
			String entityname = "";
			while ((c = in.read()) >= 0)
			{
				if (c == '&' && REPLACE_ENTITIES)
				{
					entity = true;
				}
				
				if (entity)
				{
					entityname = entityname + (char)c;
				}
				else
				{
					out.write(c);
				} 
				
				if (c == ';' && entity)
				{
					if (entityname.endsWith("Prefix;"))
					entityname = "^" + entityname.substring(1);
					// ISO-8859-1 maps each char back to the same byte value that read returned, so
					// held-back text leaves unchanged apart from the marker.
					byte[] chars = entityname.getBytes("ISO-8859-1");
					out.write(chars);
					entity = false;
					entityname = "";
				}
				// Flushed after every byte.
				out.flush();
			}
			// An '&' without a later ';' (in a comment, say) starts no entity: its text is written.
			out.write(entityname.getBytes("ISO-8859-1"));
			out.close();
		}
		catch (IOException e)
		{
			System.err.println("EntityCheckThread run: "+e);
		}
	}
}
