/*
 * Keeps one shared registry of format versions keyed by tag, and picks among them by comparing
 * dotted numeric version strings. Versions are registered once per tag through
 * createFormatVersion, then looked up by tag or chosen by name relative to a requested version
 * with getHighVersion and getLowVersion. Both registration and lookups strip each version down to
 * digits and dots, and comparison goes part by part as integers.
 */
package mpi.metadata.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FormatVersion implements Comparable {
    private String systemID, name, tag, version;

    private static Hashtable formats = new Hashtable();

    public static FormatVersion getFormatVersion(String tag) {
	return (FormatVersion)formats.get(tag);
    }

    public static void createFormatVersion(String tag, String name, String version, String systemID) {
	// A tag already present keeps its first registration; later calls with that tag are ignored.
	if (!formats.containsKey(tag)) {
	    // create the format
	    FormatVersion fv = new FormatVersion(tag, name, version, systemID);
	    formats.put(tag, fv);
	}
    }

    /**
     * Returns the entry of this name whose version equals the requested one, or else the highest
     * entry below it, or null if none is below; with 1.0 and 2.0 registered, a request for 1.5
     * gives 1.0.
     */
    public static FormatVersion getHighVersion(String name, String version) {
	version = trimVersion(version);
	Enumeration keys = formats.keys();
	FormatVersion fv = null;
	while (keys.hasMoreElements()) {
	    String tag = (String)keys.nextElement();
	    FormatVersion fvi = (FormatVersion)formats.get(tag);
	    if (fvi.getName().equals(name)) {
		int r = fvi.compareVersion(version);
		if (r == 0) {
		    return fvi;
		} else {
		    if (r < 0) {
			if (fv != null) {
			    if (fv.compareTo(fvi) < 0) {
				fv = fvi;
			    }
			} else {
			    fv = fvi;
			}
		    }
		}
	    }
	}
	return fv;
    }

    /**
     * Mirror of getHighVersion: an exact match, or else the lowest entry above the request, so
     * with 1.0 and 2.0 registered a request for 1.5 gives 2.0.
     */
    public static FormatVersion getLowVersion(String name, String version) {
	version = trimVersion(version);
	Enumeration keys = formats.keys();
	FormatVersion fv = null;
	while (keys.hasMoreElements()) {
	    String tag = (String)keys.nextElement();
	    FormatVersion fvi = (FormatVersion)formats.get(tag);
	    if (fvi.getName().equals(name)) {
		int r = fvi.compareVersion(version);
		if (r == 0) {
		    return fvi;
		} else {
		    if (r > 0) {
			if (fv != null) {
			    if (fv.compareTo(fvi) > 0) {
				fv = fvi;
			    }
			} else {
			    fv = fvi;
			}
		    }
		}
	    }
	}
	return fv;
    }
    
    /**
     * Drops every character that is not a digit or a dot, so "v2.1-beta" becomes "2.1".
     */
    protected static String trimVersion(String version) {
	String version2 = "";
	for (int i = 0; i < version.length(); i++) {
	    char c = version.charAt(i);
	    if (((c >= '0') && (c <= '9')) || (c == '.'))
		version2 += c;
	}
	return version2;
    }

    private FormatVersion(String tag, String name, String version, String systemID) {
	this.name = name;
	this.version = trimVersion(version);
	this.systemID = systemID;
	this.tag = tag;
    }

    public String getTag() {
	return tag;
    }

    public String getName() {
	return name;
    }

    public String getVersion() {
	return version;
    }

    public String getSystemID() {
	return systemID;
    }

    public int compareTo(Object obj) {
	if (obj instanceof FormatVersion) {
	    FormatVersion fv = (FormatVersion)obj;
	    return compareVersion(fv.getVersion());
	} else
	    return 0;
    }

    public int compareVersion(String version) {
	int[] vts = getVersionTags(getVersion());
	int[] vts2 = getVersionTags(version);
	int nr = vts.length;
	if (vts2.length < nr)
	    nr = vts2.length;
	for (int i = 0; i < nr; i++) {
	    if (vts[i] < vts2[i])
		return -1;
	    if (vts[i] > vts2[i])
		return 1;
	}
	// When all shared parts match, the version with more parts is greater: "1.2" against "1.2.0"
	// gives -1.
	if (vts.length < vts2.length)
	    return -1;
	if (vts.length > vts2.length)
	    return 1;
	return 0;
    }

    private static int[] getVersionTags(String version) {
	StringTokenizer tok = new StringTokenizer(version, ".");
	int[] vts = new int[tok.countTokens()];
	int i = 0;
	while (tok.hasMoreElements()) {
	    String vt = tok.nextToken();
	    int vT = 0;
	    try {
		Integer vti = new Integer(vt);
		vT = vti.intValue();
	    } catch (Exception e) {}
	    vts[i] = vT;
	    i++;
	}
	return vts;
    }

    public String toString() {
	return ("" + name + " " + version);
    }
}
