package mpi.bc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLConnection;

/**
 * A file given by a URL, local (file:) or remote (http:). Remote files are reached through
 * AuthenticatedHttpConnection, so that a password given once is used again.
 */
public class RFile extends IconWithActions implements Comparable {
	protected boolean _exists;
	protected boolean _protected;
	private OurURL url;

	/** A URL, or a path of the local file system. */
	public RFile(String urlOrPath) {
		try {
			url = new OurURL(urlOrPath);
		} catch (MalformedURLException e) {
			try {
				url = new OurURL("file:" + urlOrPath.replace('\\', '/'));
			} catch (MalformedURLException e2) {
				System.err.println("RFile: cannot make a URL of " + urlOrPath);
			}
		}
		check(false);
	}

	public RFile(String parent, String child) {
		this(parent + "/" + child);
	}

	public RFile(OurURL context, String path) {
		try {
			url = new OurURL(context, path);
		} catch (MalformedURLException e) {
			System.err.println("RFile: cannot make a URL of " + context + " " + path);
		}
		check(false);
	}

	/** Sets _exists and _protected; asks for a password when the server wants one and force is set. */
	private void check(boolean force) {
		_exists = false;
		_protected = false;
		if (url == null) return;
		if (isLocal()) {
			File f = localFile();
			_exists = f.exists();
			_protected = _exists && !f.canRead();
			return;
		}
		try {
			AuthenticatedHttpConnection c = new AuthenticatedHttpConnection(url, BCApp.getFrame(), force, force);
			c.connect();
			URLConnection uc = c.getURLConnection();
			if (uc instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) uc).getResponseCode();
				_exists = code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_UNAUTHORIZED
					|| code == HttpURLConnection.HTTP_FORBIDDEN;
				_protected = _exists && code != HttpURLConnection.HTTP_OK;
			} else {
				uc.getInputStream().close();
				_exists = true;
			}
			c.disconnect();
		} catch (IOException e) {
			if (Browser.debug) System.out.println("RFile: " + url + " not reachable: " + e);
		}
	}

	private boolean isLocal() {
		return url.getProtocol().equals("file");
	}

	private File localFile() {
		return new File(url.getFile());
	}

	/** Checks again; for http the user is asked for a password when forceAuthentication is set. */
	public boolean initialise(boolean forceAuthentication) {
		check(forceAuthentication);
		return _exists && !_protected;
	}

	public boolean exists() {
		return _exists;
	}

	/** True when the file exists but cannot be read. */
	public boolean isProtected() {
		return _protected;
	}

	public boolean isDirectory() {
		return url != null && isLocal() && localFile().isDirectory();
	}

	public String[] list() {
		return (url != null && isLocal()) ? localFile().list() : null;
	}

	public long length() {
		if (url == null) return 0;
		if (isLocal()) return localFile().length();
		try {
			return new AuthenticatedHttpConnection(url, BCApp.getFrame(), false, false).getContentLength();
		} catch (IOException e) {
			return 0;
		}
	}

	/** For a local file "file:" and its canonical path with '/' separators. */
	public String getCanonicalPath() {
		if (url == null) return "";
		if (!isLocal()) return url.toString();
		String p;
		try {
			p = localFile().getCanonicalPath();
		} catch (IOException e) {
			p = localFile().getAbsolutePath();
		}
		p = p.replace('\\', '/');
		return "file:" + (p.startsWith("/") ? p : "/" + p);
	}

	public OurURL getURL() {
		return url;
	}

	public InputStream openStream() throws IOException {
		if (isLocal()) return url.openStream();
		return new AuthenticatedHttpConnection(url, BCApp.getFrame(), false, true).getInputStream();
	}

	/** The last segment of the path. */
	public String getTag() {
		if (url == null) return "";
		String p = url.getPath();
		if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public int compareTo(Object o) {
		return getTag().compareToIgnoreCase(((RFile) o).getTag());
	}
}
