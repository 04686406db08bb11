package mpi.bc;

import java.net.URLConnection;
import java.util.Hashtable;

/**
 * A MIME type "type/format", with the types the browser gives to file extensions.
 */
public class MimeType {
	private String type = "";
	private String format = "";
	private boolean status = false;

	private static Hashtable extensions = new Hashtable();

	static {
		String[] table = {
			"xml", "text/xml", "imdi", "text/xml", "mtb", "application/x-mtb",
			"cha", "text/x-chat", "eaf", "text/eaf",
			"html", "text/html", "htm", "text/html", "txt", "text/plain",
			"pdf", "text/pdf",
			"ort", "text/ort", "pri", "text/x-pri", "syn", "text/syn", "tig", "text/tig",
			"wav", "audio/x-wav", "au", "audio/basic", "aif", "audio/x-aiff", "aiff", "audio/x-aiff",
			"mp3", "audio/mpeg",
			"mpg", "video/mpeg", "mpeg", "video/mpeg", "mov", "video/quicktime",
			"avi", "video/x-msvideo", "mp4", "video/mp4",
			"gz", "application/x-gzip"
		};
		for (int i = 0; i < table.length; i += 2) extensions.put(table[i], table[i + 1]);
	}

	/** Parses "type/format"; without a '/' the whole string is the format and status() is false. */
	public MimeType(String s) {
		if (s == null) return;
		int i = s.indexOf('/');
		if (i < 0) {
			format = s.trim();
		} else {
			type = s.substring(0, i).trim();
			format = s.substring(i + 1).trim();
			status = true;
		}
	}

	public MimeType(String type, String format) {
		this.type = (type == null) ? "" : type;
		this.format = (format == null) ? "" : format;
		status = !this.type.equals("");
	}

	public String getType() {
		return type;
	}

	public String getFormat() {
		return format;
	}

	public boolean status() {
		return status;
	}

	public String toString() {
		return type.equals("") ? format : type + "/" + format;
	}

	/** Compares with another MimeType or a String, ignoring case. */
	public boolean equals(Object o) {
		return o != null && toString().equalsIgnoreCase(o.toString());
	}

	public int hashCode() {
		return toString().toLowerCase().hashCode();
	}

	/** The type of a file name or URL from its extension; null when unknown. */
	public static MimeType getMimeTypeFromExtension(String name) {
		String s = getMimeTypeStringFromExtension(name);
		return s.equals("") ? null : new MimeType(s);
	}

	/** The type of a file name or URL from its extension; "" when unknown. */
	public static String getMimeTypeStringFromExtension(String name) {
		if (name == null) return "";
		int i = name.indexOf('#');
		if (i >= 0) name = name.substring(0, i);
		i = name.indexOf('?');
		if (i >= 0) name = name.substring(0, i);
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String s = (String) extensions.get(ext);
		if (s == null) s = URLConnection.guessContentTypeFromName(name);
		return (s == null) ? "" : s;
	}

	/**
	 * True when type matches pattern, ignoring case; the pattern may have "*" as format, and "*"
	 * or "*\/*" match every type.
	 */
	public static boolean matches(String type, String pattern) {
		if (type == null || pattern == null || type.equals("")) return false;
		if (pattern.equals("*") || pattern.equals("*/*")) return true;
		if (pattern.endsWith("/*")) return type.toLowerCase().startsWith(pattern.substring(0, pattern.length() - 1).toLowerCase());
		return type.equalsIgnoreCase(pattern);
	}
}
