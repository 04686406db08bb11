package mpi.bc;

import java.io.File;
import java.net.MalformedURLException;
import java.util.jar.JarEntry;

/**
 * A resource of the class path, either an entry of a jar or a file under a class directory.
 */
public class ResourceFile {
	private OurURL url;
	private JarEntry entry;
	private File file;
	private File root;

	public ResourceFile(OurURL url, JarEntry e) {
		this.url = url;
		this.entry = e;
	}

	public ResourceFile(File file, File root) {
		this.file = file;
		this.root = root;
	}

	/** "/" plus the path relative to the class path root, with '/' separators. */
	public String getPath() {
		if (entry != null) return "/" + entry.getName();
		String p = file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
		return p.startsWith("/") ? p : "/" + p;
	}

	public String getName() {
		if (file != null) return file.getName();
		String n = entry.getName();
		if (n.endsWith("/")) n = n.substring(0, n.length() - 1);
		return n.substring(n.lastIndexOf('/') + 1);
	}

	public boolean isDirectory() {
		return (file != null) ? file.isDirectory() : entry.isDirectory();
	}

	public long getModified() {
		return (file != null) ? file.lastModified() : entry.getTime();
	}

	public OurURL getURL() {
		if (url == null) {
			try {
				url = new OurURL("file", "", -1, file.getAbsolutePath().replace(File.separatorChar, '/'));
			} catch (MalformedURLException e) {
				System.err.println("ResourceFile: no URL for " + file);
			}
		}
		return url;
	}
}
