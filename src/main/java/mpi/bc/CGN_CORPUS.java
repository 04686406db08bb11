/*
 * Resolves the file layout of a corpus kept on a root directory plus removable discs, in one of
 * two layouts chosen by Browser.corex6. The constructor calls init, which fills the static
 * directory names for that layout. setCorpusRoot then loads two lookup tables from index files
 * under the corpus root: file id to release dir, and file to data carrier. setCDRoot builds the
 * RemovableFileSystem from the carrier table, so it should follow setCorpusRoot. The remaining
 * getters join root, layout directory, release dir and file stem into session, media and
 * annotation paths or URLs.
 */
package mpi.bc;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;

import mpi.eudico.server.corpora.clomimpl.cgn.CGNTranscription;
import mpi.util.HashFromFile;
import mpi.util.RemovableFileSystem;

public class CGN_CORPUS extends CORPUS {
    /**
     * These layout fields are static, so every CGN_CORPUS instance shares them; the layout picked
     * by the last init call holds for all.
     */
    private static String RELEASEDIR_INFO_FILE;
    private static String WAV_INFO_FILE;
    private static String SESSION_DIR;

    /**
     * Stays "/cdrom" until setCDRoot replaces it with the resolved disc root URL, which normalize
     * then substitutes.
     */
    private static String CD_ROOT = "/cdrom";
    public static String AUDIO_DIR;
    public static String ANNOT_DIR;
    public static String DTD_DIR;
    public static String PROS_DIR;
    public static String SEA_PATH; 
    public static String SKP_PATH; 
    public static String BPT_PATH;
    public static String TAG_PATH;
    public static String PRX_PATH;
    public static String SEARCH_DIR;
    public static boolean COREX6 = true;
    public static int CTYPE;

    /**
     * The paths differ in placement as well as name: for example, the release-dir table is
     * cgn/cdlist.txt in one layout and annot/corex/indices/releasedir-files.txt in the other.
     * SKP_PATH, BPT_PATH, TAG_PATH and PRX_PATH are assigned only in the corex6 branch; otherwise
     * they keep their earlier values, or null if never set.
     */
    boolean init() {
        System.out.println("CGN_CORPUS:init(): Browser.corex6=" + Browser.corex6);
        if (Browser.corex6 == false) {
            RELEASEDIR_INFO_FILE = "cgn"+File.separator+"cdlist.txt";
            WAV_INFO_FILE = "cgn"+File.separator+"cdlist.txt";
            SESSION_DIR = "metadata"+File.separator+"sessions";
            ANNOT_DIR = "cgn"+File.separator+"annot";
            DTD_DIR =  "cgn"+File.separator+"dtd";
            PROS_DIR = "pros";
            SEARCH_DIR = "cgn"+File.separator+"annot";
	    SEA_PATH = "cgn"+File.separator+"annot"+File.separator+"sea";
            AUDIO_DIR = "";
        
            COREX6=false;
            // The disc type passed to RemovableFileSystem in setCDRoot: CD for this layout, DVD
            // for the other.
            CTYPE = RemovableFileSystem.CD_TYPE;
        } else {
            RELEASEDIR_INFO_FILE = "annot"+File.separator+"corex"+File.separator+"indices"+File.separator+"releasedir-files.txt";
            WAV_INFO_FILE = "annot"+File.separator+"corex"+File.separator+"indices"+File.separator+"wav-dvd-files.txt";
            SESSION_DIR = "meta"+File.separator+"imdi"+File.separator+"sessions";
            ANNOT_DIR = "annot"+File.separator+"xml";
            DTD_DIR =  "annot"+File.separator+"dtd";
            PROS_DIR = "prx";
            SEARCH_DIR = "annot"+File.separator+"corex"+File.separator+"indices";
            AUDIO_DIR = "";
        
            COREX6=true;
            CTYPE = RemovableFileSystem.DVD_TYPE;
            SEA_PATH = "annot"+File.separator+"corex"+File.separator+"sea";
            SKP_PATH = "annot"+File.separator+"corex"+File.separator+"skp";
            // Built from ANNOT_DIR, so ANNOT_DIR must be assigned before these three lines.
            BPT_PATH = ANNOT_DIR+File.separator+"bpt-fon";
            TAG_PATH = ANNOT_DIR+File.separator+"tag";
            PRX_PATH = ANNOT_DIR+File.separator+"prx";
        }
        return true;
    }

    // Looks up file ids (file names with a ".wav" extension stripped) in the
    // wrapped HashFromFile and turns the found value into a carier name of the
    // form CGN_<VALUE IN UPPER CASE>.
    static class DataCarierHash extends HashFromFile {
        private final CGN_CORPUS corpus;
        public DataCarierHash(CGN_CORPUS corpus, HashFromFile hash) { super(hash); this.corpus = corpus; }
        /**
         * Returns "CGN_" followed by the upper cased value stored for the
         * file id, or null if there is no entry for it.
         */
        public Object get(Object key) {
            // For example, "fn001.wav" becomes id "fn001"; if the table maps it to "cd3", get
            // returns "CGN_CD3".
            String filename = key.toString();
            String fileid = filename;
            if (filename.endsWith(".wav")) {
                fileid = filename.substring(0, filename.length()-4);
            }
            if (super.get(fileid) != null)
                return "CGN_" + super.get(fileid).toString().toUpperCase();
            else
                return null;
        }
    }
    
    public CGN_CORPUS(String name) {
        super(name);
        System.out.println("CGN_CORPUS:constr(): "+name+" useCDname = "+Browser.useCDname);
        // init runs before useCDname is copied, so the static paths are set before any other
        // method of this instance can use them.
        init();
        useCDname = Browser.useCDname;
    }

    private static Hashtable cdNameHash = null;
    boolean useCDname = false;
    public RemovableFileSystem removableFileSystem = null;

    private HashFromFile releaseDirHash = null;
    private HashFromFile dataCarierHash = null;

    /**
     * A table that fails to load is left null, and the later lookups through it (getReleaseDir,
     * getMediaCDName) dereference it, so a successful load here is a precondition for them.
     */
    public void setCorpusRoot(String root) {
        super.setCorpusRoot(root);
        String rooturlstr = getRootURLstring();
  
        // hash of all files and what release dir they are in
        try {
            releaseDirHash = new HashFromFile(rooturlstr+"/"+RELEASEDIR_INFO_FILE);
        } catch (Exception e) {
            System.err.println("CGN_CORPUS: ERROR initialising releaseDirHash: "+rooturlstr+"/"+RELEASEDIR_INFO_FILE);
            e.printStackTrace();
            releaseDirHash = null;
        }
  
        // hash from all files and carier(name) they are on
        try {
            dataCarierHash = new HashFromFile(rooturlstr+"/"+WAV_INFO_FILE);
        } catch (Exception e) {
            System.err.println("CGN_CORPUS: ERROR initialising dataCarierHash: "+rooturlstr+"/"+WAV_INFO_FILE);
            e.printStackTrace();
            dataCarierHash = null;
        }
    }

    OurURL cdRootURL;

    /**
     * Only setCorpusRoot fills dataCarierHash, so calling this first hands null to
     * RemovableFileSystem.
     */
    public void setCDRoot(String root) {
        System.out.println("CGN_CORPUS: setCDRoot: "+root);
        // Backslashes become slashes and a trailing slash is added, e.g. "D:\cgn" becomes
        // "D:/cgn/", so relative paths resolved against it in getMediaFileURL end up under this
        // directory.
        root = root.replace('\\','/');
        if (root.endsWith("/")==false)
            root = root + "/";
        try {
            cdRootURL = new OurURL(root);
        } catch (MalformedURLException e) {
            // not a URL: treat it as a file path
            try {
                // The second attempt treats the string as a plain path and builds a "file" URL
                // with no host and the default port (-1).
                cdRootURL = new OurURL("file", "", -1, root);
            } catch (MalformedURLException e2) {
                System.err.println("CGN_CORPUS: setCDRoot(): Error setting CD root URL from: "+root);
                return;
            }
        }
        CD_ROOT = cdRootURL.toString();
        try {
            removableFileSystem = new RemovableFileSystem(CTYPE, cdRootURL, dataCarierHash);
            removableFileSystem.setUseCarierName(useCDname);
            // Only the non-corex6 layout gets ".wav" set as the extension on the removable file
            // system.
            if (COREX6 == false)
                removableFileSystem.setExtension(".wav");
        } catch (MalformedURLException e)  {
            System.err.println("setCDRoot: malformedurlexception for "+ getRootURL() +"/"+WAV_INFO_FILE);
            removableFileSystem = null;
        }
    }
    public String getXMLDir(){
	return getCorpusRoot() + File.separator + SESSION_DIR;
    }

    public String getCDroot() {
        return CD_ROOT;
    }
    
    /**
     * The id is reduced to a bare stem: "a/b/fn001.wav" gives "fn001". Because both checks require
     * an index above 0, a leading '/' or '.' is not stripped. The "Unknown" default is always
     * overwritten, and in the corex6 branch the result is null when the carrier table has no
     * entry.
     */
    public String getMediaCDName(String id) {
        String name = "Unknown";
        if (id.lastIndexOf('/') > 0) id = id.substring(id.lastIndexOf('/')+1);
        if (id.lastIndexOf('.') > 0) id = id.substring(0,id.lastIndexOf('.'));
        
        if (COREX6)  {
            // look up the carier of the wav file in its release dir
            File file = new File(id+".wav");
            file = new File(getReleaseDir(id), file.getPath());
            
            // The key is "<releaseDir>/fn001.wav" with forward slashes, matching how the carrier
            // index is keyed, and the raw table value is returned without a CGN_ prefix.
            name = (String)dataCarierHash.get(file.getPath().replace('\\', '/'));
        } else {
            // In this layout the release dir names the disc, e.g. release dir "comp-a" gives
            // "CGN_COMP-A".
            name = "CGN_" + getReleaseDir(id).toUpperCase();
        }
        System.out.println("getMediaCDName: "+id+" -> "+name);
        return name;
    }

    public String getReleaseDir(String id) {
        String rd = (String)releaseDirHash.get(id);
        if (rd == null) System.err.println("getReleaseDir: can not find "+id + " in "+releaseDirHash);
        return rd;
    }

    /**
     * The relative path is built from the inside out as
     * [carrierName/][AUDIO_DIR/][releaseDir/]id.wav and then resolved against cdRootURL, which
     * setCDRoot must have set. Any URL error gives null.
     */
    public String getMediaFileURL(String id) {
        File file = new File(id+".wav");
        if (COREX6) 
            file = new File(getReleaseDir(id), file.getPath());

        if (AUDIO_DIR.equals("") == false) {
            file = new File(AUDIO_DIR, file.getPath());
        }

        if (useCDname) {
            String cdName = getMediaCDName(id);
            file = new File(cdName, file.getPath());
        }

        try {
            OurURL mediaurl = new OurURL(cdRootURL, file.toString());
            System.out.println("getMediaFileURL: "+cdRootURL+", "+file+ " -> "+ mediaurl);
            return mediaurl.toString();
        } catch (MalformedURLException e) {
            System.err.println("CGN_CORPUS:getMediaFileURL(), cannot make url from: "+cdRootURL+", "+file);
            return null;
        } catch (IOException e) {
            System.err.println("CGN_CORPUS:getMediaFileURL(), cannot get Canonical path from "+file);
            return null;
        }
    }

    /**
     * The session URL gives the file stem, the stem gives the pri annotation path, and that path
     * is passed to CGNTranscription.initialize along with the id.
     */
    public CGNTranscription getTranscriptionFromId(String id) {
        String session = getSessionFileFromId(id);
        String priFileName = getPriFileFromSession("file://"+session);

        CGNTranscription transcription = null;
        try
        {
            transcription = new CGNTranscription();
            // If initialize throws, the trace is printed and null is returned.
            transcription.initialize(id, priFileName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            transcription = null;
        }
        return transcription;
  
    }

    public String getSessionFileFromId(String id) {
        OurURL url = null;
        String rurl = null;
        try {
            // For example, id "fn001" in the corex6 layout gives "meta/imdi/sessions/fn001.imdi",
            // resolved against rootURL.
            rurl = SESSION_DIR.replace('\\','/') + "/" + id + ".imdi"; 
            url = new OurURL(rootURL, rurl);
        } catch (MalformedURLException e) {
            System.err.println("getSessionFileFromId: error creating URL from " + rootURL + ", " + rurl);
        }

        return url.toString();
    }

    /**
     * The corex6 layout puts the type directory before the release dir: root/annot/xml/tag/<rd>/.
     * The other layout puts it after: root/cgn/annot/<rd>/tag/. The result ends with a separator,
     * so callers append only the file name.
     */
    private String getAnnotationPath(String type, String fragmentId) {
        String r = getCorpusRoot()+File.separator+ANNOT_DIR+File.separator;
        if (COREX6) return r+type+File.separator+getReleaseDir(fragmentId)+File.separator;
        else return r+getReleaseDir(fragmentId)+File.separator+type+File.separator;
    }

    /**
     * "file:/x/fn001.imdi.gz" loses ".gz" and yields stem "fn001". The file name must contain a
     * '.' after its last '/', or the substring call throws.
     */
    private String getFileStemFromSession(String session) {
        String filename;
        
        try {
            filename = new OurURL(session).getFile();
        } catch (MalformedURLException e) {
            System.err.println("getFileStemFromSession: error in url: "+session);
            return null;
        }              

        if(filename.endsWith(".gz")) //strip in case of compressed file name
            filename = filename.substring(0, filename.lastIndexOf(".gz"));

        String fileStem = filename.substring(filename.lastIndexOf('/')+1, filename.lastIndexOf('.'));
        return fileStem;
    }

    /**
     * Returns the path of the tag annotation file corresponding to the session file.
     * 
     * @param session URL of the session metadata file
     * @return path of the tag file
     */
    public String getTagFileFromSession(String session)
    {
        String fileStem = getFileStemFromSession(session);
        String tag_file_path = getAnnotationPath("tag", fileStem)+fileStem+".tag";
        // Separators are unified to '/', so the result has the same form on every platform.
        tag_file_path = tag_file_path.replace('\\','/');
        return tag_file_path;
    }

    /**
     * Returns the path of the primary annotation file corresponding to the session file.
     * 
     * @param session URL of the session metadata file
     * @return path of the pri file
     */
    public String getPriFileFromSession(String session)
    {
        String fileStem = getFileStemFromSession(session);
        String pri_file_path = getAnnotationPath("pri", fileStem)+fileStem+".pri";
        pri_file_path = pri_file_path.replace('\\','/');
        return pri_file_path;
    }

    public String getSkpFileFromSession(String session)
    {
        String fileStem = getFileStemFromSession(session);
        String skp_file_path = getAnnotationPath("skp", fileStem)+fileStem+".skp";
        skp_file_path = skp_file_path.replace('\\','/');
        return skp_file_path;
    }

    public String getSynFileFromSession(String session)
    {
        String fileStem = getFileStemFromSession(session);
        String syn_file_path = getAnnotationPath("syn", fileStem)+fileStem+".syn";
        syn_file_path = syn_file_path.replace('\\','/');
        return syn_file_path;
    }

    public String getTigFileFromSession(String session)
    {
        String fileStem = getFileStemFromSession(session);
        String tig_file_path = getAnnotationPath("tig", fileStem)+fileStem+".tig";
        tig_file_path = tig_file_path.replace('\\','/');
        return tig_file_path;
    }

    /**
     * idx is appended to the type directory name, e.g. idx 2 gives directory "prx2" in the corex6
     * layout or "pros2" in the other. The file extension is ".prx" in both.
     */
    public String getProsFileFromSession(String session, int idx)
    {
        String fileStem = getFileStemFromSession(session);
        String pros_file_path;
        if (COREX6) 
            pros_file_path = getAnnotationPath("prx"+idx, fileStem)+fileStem+".prx";
        else 
            pros_file_path = getAnnotationPath("pros"+idx, fileStem)+fileStem+".prx";
        pros_file_path = pros_file_path.replace('\\','/');
        return pros_file_path;
    }

    public String getSearchFileFromSession(String session) {
        String fileStem = getFileStemFromSession(session);
 	// This path is built from SEA_PATH under the corpus root instead of ANNOT_DIR, with the
 	// release dir between SEA_PATH and the file name.
 	String sea_file_path = getCorpusRoot()+ File.separator + SEA_PATH + File.separator
                               + getReleaseDir(fileStem) + File.separator + fileStem + ".sea";
        sea_file_path = sea_file_path.replace('\\','/');
 	sea_file_path = remDoubleSlash(sea_file_path);
 	return sea_file_path;
    }

    /**
     * After the superclass normalization, only the first "$AUDIOROOT" (10 characters) is replaced
     * with the disc root, or, if that is absent, only the first "$CDROOT" (7 characters). For
     * example, "$CDROOT" followed by "x.wav" becomes getCDroot() followed by "x.wav".
     */
    public String normalize(String s) {
        String r = super.normalize(s);
        int start = 0;
        if ((start = r.indexOf("$AUDIOROOT")) != -1) { 
            r = r.substring(0, start) + getCDroot() 
                + r.substring(start+10);
        } else if ((start = r.indexOf("$CDROOT")) != -1) { 
            r = r.substring(0, start) + getCDroot() 
                + r.substring(start+7);
        }
        return r;
    }
}
