package mpi.eudico.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes and reads serialized objects in gzip compressed files.
 * Errors are printed, not thrown.
 */
public class GZipIO {

	public static void write(Object object, File file) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
				new GZIPOutputStream(new FileOutputStream(file)));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			System.err.println("GZipIO: cannot write " + file + ": " + e);
		}
	}

	/**
	 * @return the object read from file, or null when it cannot be read
	 */
	public static Object read(File file) {
		try {
			ObjectInputStream in = new ObjectInputStream(
				new GZIPInputStream(new FileInputStream(file)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			System.err.println("GZipIO: cannot read " + file + ": " + e);
			return null;
		}
	}
}
