package mpi.eudico.util;

import java.io.File;
import java.util.Vector;

/**
 * Finds the files with a given extension in a directory and all its subdirectories.
 */
public class RecursiveFileFinder {

	/**
	 * @param dir the directory to search; "" is the current directory
	 * @param ext the extension, e.g. ".sea"
	 * @return the paths of the found files relative to dir, never null
	 */
	public static String[] find(String dir, String ext) {
		Vector found = new Vector();
		find(new File(dir.equals("") ? "." : dir), "", ext, found);
		return (String[]) found.toArray(new String[0]);
	}

	private static void find(File dir, String relPath, String ext, Vector found) {
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			if (f.isDirectory()) {
				find(f, relPath + names[i] + File.separatorChar, ext, found);
			} else if (names[i].endsWith(ext)) {
				found.add(relPath + names[i]);
			}
		}
	}
}
