package mpi.metadata.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class DTDPutter. This class copies a DTD from resources to a directory.
 */
public class DTDPutter 
{	
	private String schema = "metatranscript.dtd";
	final public static String DTD_RESOURCE = "/mpi/vocabs/CV/www.mpi.nl/IMDI/Schema";

	/**
	 * Instantiates a new DTDPutter.
	 * 
	 * @param dir the dir to write to
	 */
    public DTDPutter(File dir) {
		// If given a file, its parent directory is used, so the DTD lands next to the file.
		if (!dir.isDirectory()) {
			File dd = dir.getAbsoluteFile().getParentFile();
			if (dd != null) dir = dd;
		} 
		put(dir);		
    }

	/**
	 * Instantiates a new DTDPutter.
	 * 
	 * @param dir the dir
	 * @param schemadtd the schemadtd
	 */
	public DTDPutter(File dir, String schemadtd) {
		schema = schemadtd;
		if (!dir.isDirectory()) {
			File dd = dir.getAbsoluteFile().getParentFile();
			if (dd != null) dir = dd;
		} 
		put(dir);		
	}
	
	private void put(File dir) {
		FileOutputStream out = null;
		try {						
			// An existing DTD file is never overwritten.
			if (new File(dir.getPath() + "/" + schema).exists()) return;
			System.out.println("Writing DTD to: " + dir.getPath() + "/" + schema);
			InputStream in = this.getClass().getResourceAsStream(DTD_RESOURCE + "/" + schema);
			if (in == null) return;
			out = new FileOutputStream(new File(dir.getPath() + "/" + schema));
			int c;
			while((c=in.read()) != -1) out.write(c);		
			in.close();
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is removed, or it would never be written again.
			if (out != null) {
				try {out.close();} catch (IOException ie) {}
				new File(dir.getPath() + "/" + schema).delete();
			}
		}		    
	}
}
