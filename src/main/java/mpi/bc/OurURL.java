/*
 * Thin wrapper that passes its accessors and stream methods on to java.net.URL, and bases equality
 * and hashing on the string form instead of URL.equals, which may resolve host names.
 */
package mpi.bc;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A URL of the browser: wraps a java.net.URL, keeps file: URLs unencoded and compares by string.
 */
public class OurURL {
	private URL url;

	public OurURL(String spec) throws MalformedURLException {
		url = new URL(spec);
	}

	/** Resolves spec against context; with a null context spec must be a full URL. */
	public OurURL(OurURL context, String spec) throws MalformedURLException {
		url = new URL(context == null ? null : context.url, spec);
	}

	public OurURL(String protocol, String host, int port, String file) throws MalformedURLException {
		url = new URL(protocol, host, port, file);
	}

	public OurURL(String protocol, String host, String file) throws MalformedURLException {
		url = new URL(protocol, host, file);
	}

	public OurURL(URL url) {
		this.url = url;
	}

	public URL toURL() {
		return url;
	}

	public String getFile() {
		return url.getFile();
	}

	public String getPath() {
		return url.getPath();
	}

	public String getHost() {
		return url.getHost();
	}

	public String getProtocol() {
		return url.getProtocol();
	}

	public InputStream openStream() throws IOException {
		return url.openStream();
	}

	public URLConnection openConnection() throws IOException {
		return url.openConnection();
	}

	public Object getContent() throws IOException {
		return url.getContent();
	}

	public String toString() {
		return url.toString();
	}

	public boolean equals(Object o) {
		return (o instanceof OurURL) && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
