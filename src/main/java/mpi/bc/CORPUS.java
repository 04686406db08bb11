/*
 * Keeps a static registry of corpora by name and tracks one as the current corpus for the session.
 * Each instance holds a root location set by setCorpusRoot, which toRelativeName, toAbsoluteName
 * and normalize then use to map between full URLs and names relative to that root. Subclasses
 * supply the CD root, the XML directory and the lookups from a session name to its media and data
 * files. The static helpers toURLstr and remDoubleSlash turn plain or Windows-style paths into URL
 * strings without doubled slashes.
 */
package mpi.bc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

//******************************************************************************/
// CLASS CORPUS
//******************************************************************************/

/**
 * Class CORPUS is the abstract root of a corpus: it keeps the corpus root URL, the corpus
 * structure and a registry of the named corpora, one of which is the current one.
 *
 */
public abstract class CORPUS {
    /**
     * Shared by every instance and filled by the constructor; a later corpus with an existing name
     * replaces the earlier entry.
     */
    static Hashtable _corpusHash = new Hashtable();
    /**
     * Set by every constructor, so the most recently built corpus is current until setCurrent
     * picks another.
     */
    static CORPUS _current;

    /**
     * Constructor.<br>
     */
    public CORPUS(String name) {
        System.out.println("CORPUS:constr(): " + name);
        // Hashtable rejects null keys, so a null name throws NullPointerException here.
        _corpusHash.put(name, this);
        _current = this;
    }


/**
 * Returns null for a name that was never registered.
 */
static CORPUS getCORPUS(String name) {
    return (CORPUS) _corpusHash.get(name);
}

    /**
     * Sets the currently active CORPUS by name.<br>
     *
     * @param name
     */
 public static void setCurrent(String name) {
     // An unknown name leaves the current corpus null, and current() then returns null.
     _current = getCORPUS(name);
 }

/**
 * Returns the currently active CORPUS of this session.<br>
 * @return the result
 */
 public static CORPUS current() {
     return _current;
 }


    /**
     * rootURLstring and CORPUSROOT both receive the same string in setCorpusRoot and stay null
     * until it runs.
     */
    protected String rootURLstring;
    protected String CORPUSROOT;
    protected OurURL rootURL;
protected CorpusStructure corpusStructure = null;

    public void setCorpusRoot(String root) {
        // Makes sure the root ends in a separator so it is treated as a directory, e.g.
        // "/data/corpus" becomes "/data/corpus/".
        if (!(root.endsWith("\\") || root.endsWith("/"))) root += "/";
        try {
            // If the string cannot be built as a URL directly, it is retried as a path under the
            // file protocol.
            rootURL = new OurURL(root);
        } catch (java.net.MalformedURLException e) {
            try {
                rootURL = new OurURL("file","",-1, root);
            } catch (java.net.MalformedURLException me) {
                System.err.println("CORPUS:setCorpusRoot, error creating URL from: " + root);
                // Ends the whole JVM with status 0 when neither form can be built.
                System.exit(0);
            }
        }
        CORPUSROOT = rootURL.toString();
        rootURLstring = rootURL.toString();
        System.out.println("CORPUS:setCorpusRoot(), root, rootURL = " + root + ", " + rootURL);
    }

    public String getCorpusRoot() {
        return CORPUSROOT;
    }
   public String getRootURLstring() {
        return rootURLstring;
    }
    public OurURL getRootURL() {
        return rootURL;
    }
    public CorpusStructure getCorpusStructure() { return corpusStructure; }
    public void setCorpusStructure(CorpusStructure cs) { corpusStructure = cs; }
    public abstract void setCDRoot(String root);
    public abstract String getXMLDir();
    public abstract String getCDroot();

    public String toRelativeName(String urlString) {
        URL url;
        try {
            // Needs setCorpusRoot to have run first, since the root path is compared below. A
            // malformed input is returned unchanged.
            url = new URL(urlString);
        } catch (java.net.MalformedURLException e) {
            System.err.println("CorpusList::toRelativeName error creating url from: " + urlString);
            return urlString;
        }
        String filename = url.getFile();
        String newstr;
        // A plain string prefix test on the path parts, so case and separators must match exactly.
        // For example, with root path "/data/corpus/", the input "file:/data/corpus/sub/x.imdi"
        // yields "sub/x.imdi". A file outside the root keeps its full path but loses its protocol.
        if (filename.startsWith(getRootURL().getFile())) newstr = filename.substring(getRootURL().getFile().length());
        else newstr = filename;
        System.out.println("toRelativeName: " + filename + " " + getRootURLstring() + " " + newstr);
        return newstr;
    }

    /**
     * Resolves against the root URL. Returns the name as it is if the URL cannot be built, e.g.
     * a full path where no root is known.
     */
    public String toAbsoluteName(String relName) {
        String res = relName;
        try {
            OurURL url = new OurURL(getRootURL(), relName);
            res = url.toString();
        } catch (java.net.MalformedURLException e) {
            System.err.println("CORPUS: toAbsoluteName: error making URL from " + getRootURL() + " " + relName);
        }
        return res;
    }

    public abstract String getMediaFileURL(String fileName);
    public abstract String getTagFileFromSession(String session);
    public abstract String getPriFileFromSession(String session);
    public abstract String getSearchFileFromSession(String session);
    public abstract String getSynFileFromSession(String session);

    /**
     * Replaces only the first placeholder found, checked in the order $HOME, $CORPUSROOT,
     * $CACHEDIR; the offsets 5, 11 and 9 are those placeholders' lengths. For example, "$HOME/x"
     * becomes the user.home property followed by "/x". Null or empty input is returned unchanged.
     */
    public String normalize(String s) {
        String r = s;
        int start = 0;
        if (s == null || s.equals("")) {
        } else if ((start = s.indexOf("$HOME")) != -1) {
            r = s.substring(0, start) + System.getProperty("user.home") + s.substring(start+5);
        } else if ((start = s.indexOf("$CORPUSROOT")) != -1) {
            r = s.substring(0, start) + getCorpusRoot() + s.substring(start+11);
        } else if ((start = s.indexOf("$CACHEDIR")) != -1) {
            r = s.substring(0, start) + BCApp.cacheDir + s.substring(start+9);
        }
        return r;
    }


    public static String remDoubleSlash(String s) {
        String t;
        int idx = s.indexOf("//");
        if (idx >= 0) {
            if (idx == 0 || s.charAt(idx-1) != ':')
                t = s.substring(0,idx+1) + remDoubleSlash(s.substring(idx+2));
            else if (s.length() > idx + 2 && s.charAt(idx+2) == '/')
                t = s.substring(0,idx+2) + remDoubleSlash(s.substring(idx+2));
            else
                t = s.substring(0,idx+1) + remDoubleSlash(s.substring(idx+1));
        } else {
            t = s;
        }
        return t;
    }


    public static String toURLstr(String path) {
        String res = "";
        // Backslashes become forward slashes first, so "C:\data\x" is handled as "C:/data/x". If
        // both URL forms fail, the converted path itself is passed on.
        path = path.replace('\\', '/');
        try {
            OurURL url = new OurURL(path);
            res = url.toString();
        } catch (java.net.MalformedURLException e) {
            try {
                OurURL url = new OurURL("file","",-1, path);
                res = url.toString();
            } catch (java.net.MalformedURLException e2) {
                System.err.println("CORPUS: toURLstr, ERROR creating URL string from " + path);
                res = path;
            }
        }
        return remDoubleSlash(res);
    }



}
