package mpi.vocabs;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import mpi.bc.BCApp;

/**
 * Local copies of the schemas that XML files name by http URL, kept in the SCHEMACACHE folder of
 * the cache directory. A schema is fetched when it is first asked for and checked for a newer
 * version once every session.
 */
public abstract class SchemaCache {
	private static DefaultCache cache;
	/**
	 * URLs checked this session.
	 */
	private static Vector checked = new Vector();

	/**
	 * The cached copy of the schema at url, or null when it is not an http URL or no copy can be
	 * had; then the parser reads the URL itself.
	 */
	public static File get(String url) {
		if (!url.startsWith("http://")) return null;
		if (cache == null) cache = new DefaultCache(new File(BCApp.cacheDir, "SCHEMACACHE"), "http://");
		File cf = cache.getFile(url);
		if (!checked.contains(url)) {
			checked.addElement(url);
			try {
				if (!cf.exists() || CacheUpdater.fileNeedsUpdate(cf, url)) {
					cf.getParentFile().mkdirs();
					cache.copyFile(url);
				}
			} catch (IOException e) {
				System.err.println("SchemaCache: can not fetch " + url + ": " + e);
			}
		}
		if (cf.exists()) return cf;
		return null;
	}
}
