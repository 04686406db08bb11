/*
 * Loads controlled vocabularies from XML into four parallel lists of names, values, descriptions
 * and follow-ups, and keeps one instance per URL string in the static _cvHash and a file copy
 * under cacheDir. get builds an instance whose constructor reads the cached copy if it exists,
 * otherwise downloads and caches it, and otherwise tries a bundled resource under /mpi/vocabs/CV/.
 * Every parse runs through the single static validating reader from the static initializer, with a
 * fresh inner handler that writes header attributes into instance fields and calls add once per
 * Entry. Cache file names are host plus path under cacheDir, and toURL reverses that, so
 * readAllFromCache, refreshCache and the cvcache updater can rebuild URLs from files alone. Static
 * helpers translate between names and values, and showVocabList lists loaded vocabularies with a
 * popup to refresh one or show its header.
 */
package mpi.vocabs;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.xml.parsers.SAXParser;

import mpi.bc.BCApp;
import mpi.bc.DescriptedObject;
import mpi.bc.DismissableListWindow;
import mpi.bc.OurURL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class IMDIVocab implements DescriptedObject{

    /**
     * Asks CacheUpdater to update urlstr first and ignores its IO errors. A new instance is stored
     * under getURL(), which comes from the file's Link attribute, so a later lookup by urlstr hits
     * only when that string equals urlstr.
     */
    public static IMDIVocab get( String urlstr, String abspath){
        try {
            CacheUpdater.updateURL(cvcache,urlstr);
        } catch (IOException ioe){}

        IMDIVocab cv = null;
        String hashkey = urlstr;
        if ((cv = ( IMDIVocab)_cvHash.get(hashkey))==null){
            try {
                cv = new IMDIVocab( urlstr);
                String nametemp = cv.getName();
                if (nametemp == null){
                    nametemp="";
                }
                try{
                    // Probes the URL: if the content fetch fails with not-found or unknown-host,
                    // abspath is recorded as the local file. Any other exception is ignored.
                    OurURL urltemp = new OurURL(cv.getURL().toString());
                    urltemp.getContent();
                } catch (FileNotFoundException fnfe){
                    cv.setLocalfile( abspath);
                } catch (UnknownHostException uhe){
                    cv.setLocalfile( abspath);
                } catch (Exception ioe){}
		    //use the URL as hashkey
                if ( cv.getURL() != null )
                    _cvHash.put(cv.getURL().toString(),cv);
            } catch (MalformedURLException e){
                // A malformed URL gives an empty instance with status false that is not put in
                // _cvHash, so every later call for the same string tries again.
                cv = new IMDIVocab();
                cv._status = false;
                System.err.println("IMDIVocab: Error creating URL from "+urlstr);
            }
        }
        return cv;
    }

    public static IMDIVocab get( String urlstr) {
        // The if governs only the try statement, so without network the cache update is skipped
        // and lookup still proceeds.
        if (BCApp.networkAvailable)
        try {
           CacheUpdater.updateURL(cvcache,urlstr);
       } catch (IOException ioe){
           System.out.println("IMDIVocab:get(): Error from CacheUpdater: "+ ioe);
           ioe.printStackTrace();
   }

        IMDIVocab cv = null;
        String hashkey = urlstr;
        if ((cv = (IMDIVocab)_cvHash.get(hashkey))==null){
            try {
                cv = new IMDIVocab( urlstr);
                if ( cv.getURL() != null )
                    _cvHash.put(cv.getURL().toString(),cv);
            } catch (MalformedURLException e){
                cv = new IMDIVocab();
                cv._status = false;
                System.err.println("IMDIVocab: Error creating URL from "+urlstr);
            }
        }
        return cv;
    }

    /**
     * Cache implementation used with CacheUpdater: URLs map to files through toCacheName, and
     * files map back through toURL.
     */
    private static Cache cvcache = new Cache(){

        public void copyFile(String urlstr)
            throws IOException {
            // Everything is inside a catch of Exception, so the declared IOException never leaves
            // this method and a failed copy is silent.
            try{
                copyToCache(new OurURL(urlstr), getFile(urlstr));
            } catch (Exception e){
            }
        }

        // Collects each cache file whose rebuilt URL CacheUpdater.fileNeedsUpdate reports as
        // stale.
        public Vector getFilesThatNeedUpdate() throws IOException{
            Vector ht = new Vector();
            Vector allfiles = getAllCacheFiles();
            for (int i=0;i<allfiles.size();i++){
                File file = (File)allfiles.elementAt(i);
                // Needs the file to lie under cacheDir; otherwise toURL returns null and toString
                // throws.
                String url = getURL(file);
                boolean up = CacheUpdater.fileNeedsUpdate(file,url);
                if (up){
                    ht.addElement(file);
                }
            }
            return ht;
        }

        public Vector getAllCacheFiles(){
                Vector filesV = new Vector();
                // listFiles returns null when cacheDir is absent, so the directory must exist
                // before this is called.
                File[] files = cacheDir.listFiles();

                for (int i=0;i<files.length;i++){
                    // Only at the top level is a directory named local not descended into; it
                    // falls to the else branch and is added as one File entry.
                    if (files[i].isDirectory() && (!files[i].getName().equals("local"))){
                        filesV.addAll(getCacheFiles(files[i]));
                    }
                    else{
                        filesV.addElement(files[i]);
                    }
                }

                return filesV;
        }

        public Date getLastUpdate(){
            return updateDate;
        }

        public void setLastUpdate(Date date){
            updateDate = date;
        }

        // Progress of the current or last copyToCache, from 0 toward 1; it is static, so it
        // reflects whichever copy ran most recently.
        public float getFileCopyProgress(){
            return fcProgress;
        }

        public String getURL(File file){
            return toURL(file).toString();
        }

        public File getFile(String urlstr){
            try{
                // For host h and path /cv/a.xml this is cacheDir/h/cv/a.xml. Any failure prints
                // and returns null.
                File cf = new File(cacheDir, toCacheName( new OurURL( urlstr)));
                return cf;
            }catch (Exception e){
                System.err.println("IMDIVocab: error: "+urlstr+", "+e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        // Recurses with no name exclusion, unlike the top-level walk.
        private Vector getCacheFiles(File dir){
                Vector filesV = new Vector();
                File[] files = dir.listFiles();

                for (int i=0;i<files.length;i++){
                    if (files[i].isDirectory()){
                        filesV.addAll(getCacheFiles(files[i]));
                    }
                    else{
                        filesV.addElement(files[i]);
                    }
                }
                return filesV;
        }
    };

    /**
     * Reset to 0 at the start of each copyToCache and raised per chunk read.
     */
    private static float fcProgress = 0;
    /**
     * Written only through the cache's setLastUpdate.
     */
    private static Date updateDate;

    public static Cache getCache(){return cvcache;}

    public static void remove(Object strKey){
        _cvHash.remove(strKey);
    }

    /**
     * Returns the live table, so removing or adding here changes what get and the converters find.
     */
    public static Hashtable getVocabHashtable(){
    return _cvHash;}

    /**
     * Walks the tree recursively and loads a vocabulary for each plain file.
     */
    private static void getDir(File dir){
        File[] files = dir.listFiles();
        for (int i=0;i<files.length;i++){
            if (files[i].isDirectory()){
                getDir(files[i]);
            }
            else{
                getFile(files[i]);
            }
        }
    }

    /**
     * Rebuilds the remote URL from the cache path and passes the file's absolute path as the local
     * fallback to get.
     */
    private static void getFile(File file){
        OurURL url = toURL(file);
        if (url != null){
            get(""+url, file.getAbsolutePath());
        }
        else{
            System.err.println("IMDIVocab: can not get "+file.getPath());
        }
    }

    public static void readAllFromCache(){
        if (cacheDir.exists() && cacheDir.isDirectory()){
            getDir(cacheDir);
        }
        else{
            System.err.println("IMDIVocab: Non existing cacheDir "+cacheDir.toString());
        }
    }

    public static String getCVCacheAbsoluteDir(){
    return cacheDir.getAbsolutePath();}

    /**
     * Finds strValue in the name list and returns the value at the same index. With names [Male]
     * and values [M], passing Male returns M; an unknown input comes back unchanged.
     */
    public static String valueToTag(String strValue, String strLink){
        IMDIVocab iv = ( IMDIVocab)_cvHash.get(strLink);
        if (iv == null){
            //set iv to IMDIVocabulary from httplink = strLink
            iv = IMDIVocab.get( strLink);
        }
        Vector v1 = iv.getNameEntries();
        Vector v2 = iv.getValueEntries();

        int intIndex = v1.indexOf( strValue);
        if (intIndex >=0){
            return ( String)v2.elementAt( intIndex);
        }
        return strValue;
    }

    /**
     * Inverse lookup: searches the value list and returns the name at the same index, or the input
     * when absent.
     */
    public static String tagToValue( String value, String strLink){
        IMDIVocab iv = ( IMDIVocab)_cvHash.get(strLink);
        if (iv == null){
            //set iv to IMDIVocabulary from httplink = strLink
            iv = IMDIVocab.get( strLink);
        }
        Vector v1 = iv.getNameEntries();
        Vector v2 = iv.getValueEntries();

        int intIndex = v2.indexOf( value);
        if (intIndex >=0){
            return ( String)v1.elementAt( intIndex);
        }
        return value;
    }

    public static Vector getVocabs(){
    // Copies the values into a new Vector, so later table changes do not show in the result.
    return new Vector(_cvHash.values());}

    public static String getCVCacheDir(){
    return cacheDir.getPath();}

    public static void setCacheDir(String parentDir){
        // The directory is always named CVCACHE under parentDir, so "/home/u" gives
        // "/home/u/CVCACHE".
        File cd = new File(parentDir+File.separatorChar+"CVCACHE");
        if ( cd.exists() && cd.isDirectory()){
            cacheDir = cd;
	    System.out.println("IMDIVocab: set CV cache directory to "+cd);
        }
        else{
            try {
                // mkdirs reports failure by returning false rather than throwing, so cacheDir is
                // switched to cd even when it was not created.
                cd.mkdirs();
                cacheDir = cd;
	    System.out.println("IMDIVocab: created cache directory "+cd);
            } catch (Exception e){
                System.err.println("IMDIVocab: unable to create cache directory\n"+ e);
            }
        }
    }

    /**
     * Downloads every cached file again from its rebuilt URL, overwriting it in place; loaded
     * instances are not parsed again.
     */
    public static void refreshCache(){
        if (cacheDir.exists() && cacheDir.isDirectory()){
            refreshDir(cacheDir);
        }
        else {
            System.err.println("IMDIVocab: No refreshing non existing cacheDir "+cacheDir.toString());
        }
    }

    private static void refreshDir(File dir){
        File[] files = dir.listFiles();
        for (int i=0;i<files.length;i++){
            if (files[i].isDirectory()){
                refreshDir(files[i]);
            }
            else{
                refreshFile(files[i]);
            }
        }
    }

    /**
     * The file must lie under cacheDir, or toURL yields null and nothing is copied.
     */
    public static void refreshFile(File file){
        OurURL url = toURL(file);
        if (url != null){
            copyToCache(url,file);
        }
        else{
            System.err.println("IMDIVocab: refreshFile, can not refresh "+file.getPath());
        }
    }

    /**
     * Used only as the failed-load placeholder from get.
     */
    private IMDIVocab(){
        _status = false;
    }

    private IMDIVocab(String urlstr) throws MalformedURLException {
        // MalformedURLException propagates to get, which turns it into a placeholder instance.
        this(new OurURL(urlstr).toURL());
    }

    private IMDIVocab(URL url){
        _url = new OurURL(url);
        // Non-file URLs go through the cache at cacheDir/host/path; file URLs are read in place.
        if (!url.getProtocol().equals("file")){
            File cf = new File( cacheDir,toCacheName(_url));
            if (cf.exists()){ // there is local copy
                // A cached copy wins over the network, so a changed remote file is only seen after
                // a refresh or cache update.
                _status = read(cf);  // first use local copy
                setCacheFile(cf);
            }
            else { // there is no local copy, download one
                // The assignment stores the parse result in _status. On success the same URL is
                // fetched a second time to write the cache file.
                if (_status=read(_url)){ // the download succeeded
                    copyToCache(_url,cf); // if it isnt there already, download to cache
                    setCacheFile(cf);
                } else if (_status=readFromJar(_url)) { // from jar
		    setCacheFile(null);
                } else { // could not load it anywhere
		    setCacheFile(null);
                }
            }
        }
        else { // it is a local file.
            // Local files are parsed directly and never copied into the cache.
            _status = read(_url);
            setCacheFile(null);
        }
    }

    public static void showVocabList(){

        // Works on a snapshot, so vocabularies loaded after the window opens are not listed.
        final Vector vocabs = getVocabs();

        final JList cvList = new JList(vocabs);
        DismissableListWindow dlw = new DismissableListWindow(cvList,"Controlled Vocabularies",500,300);

        MouseListener cvListMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1) {
                    int index = cvList.locationToIndex(e.getPoint());
                }
                if (e.getClickCount() == 2) {
                    int index = cvList.locationToIndex(e.getPoint());
                    final IMDIVocab vocab = (IMDIVocab)vocabs.get(index);
                }
            }
            public void mousePressed(MouseEvent e){
                int mod = e.getModifiers();
                int index = cvList.locationToIndex(e.getPoint());
                final IMDIVocab vocab = (IMDIVocab)vocabs.get(index);

                // The popup opens for the right button or for any press with shift held.
                if ((mod & MouseEvent.BUTTON3_MASK)!=0 || (mod & MouseEvent.SHIFT_MASK)!=0){
                    // right mouse button, or shift held down
                    JPopupMenu pm;
                    pm = new JPopupMenu("Actions");
                    pm.add(new AbstractAction("Refresh") {
                        public void actionPerformed(ActionEvent e) {
                            vocab.refresh();
                        }
                    });
                    pm.add(new AbstractAction("Show info") {
                        public void actionPerformed(ActionEvent e) {
                            // The URL shown is _origin, the Link attribute from the file, not
                            // necessarily the URL the instance was loaded from.
                            JOptionPane.showMessageDialog(cvList, "Name: " + vocab.getName() + "\nTitle: " + vocab.getTitle()
                                + "\nTag: " + vocab.getTag() + "\nURL: " + vocab._origin + "\nDate: " + vocab.getDate()
                                + "\nDescription: " + vocab.getDescription(), "Vocabulary info", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                    pm.show(cvList, e.getX(), e.getY());
                }
            }
        };

        dlw.addMouseListener(cvListMouseListener);
    }

    /**
     * Looks for a classpath resource at /mpi/vocabs/CV/ followed by host and path, the same layout
     * as the cache. It sets _cf to null before parsing and leaves _status holding the parse
     * result.
     */
    private boolean readFromJar(OurURL url){
	    	    OurURL urlInJar = null;
        URL rurl = getClass().getResource("/mpi/vocabs/CV/"+toCacheName(url));
        if ( rurl!=null ){
            urlInJar = new OurURL(rurl);
        }
	_cf = null;
        if (urlInJar != null && (_status = read( urlInJar))){ // try default
            System.out.println("IMDIVocab: using default from "+urlInJar);
	    return true;
        } else {
            System.err.println("IMDIVocab: can not load "+url+" from /mpi/vocabs/CV/"+toCacheName(url));
        }

	return false;
    }

    /**
     * Uses the URL from the Link attribute: it deletes and re-downloads the cache file when there
     * is one, then parses from the network, falling back to the bundled copy.
     */
    public void refresh(){
        try {
            OurURL url = getURL();
            if (_cf!=null){
                _cf.delete();
                copyToCache( url, _cf);
            }
            // read clears all entry lists before parsing, so a failed parse here leaves the
            // instance with partial or empty lists.
            _status = read(url);
            if (!_status) _status = readFromJar(url); // last resort
        } catch (MalformedURLException e){
            System.err.println("IMDIVocab: refresh() can not make URL from "+_origin);
        }
    }

    /**
     * Streams the URL into cf in 1024-byte chunks, creating missing parent directories first, and
     * returns false on any IOException.
     */
    private static boolean copyToCache( OurURL url, File cf){
        try{
            fcProgress = 0;
            byte[] b = new byte[1024];
            if (! cf.getParentFile().exists())
                cf.getParentFile().mkdirs();
            URLConnection urlcon = url.openConnection();
            InputStream is = urlcon.getInputStream();
            // Progress per byte: with a content length of 2048, unit is 1/2048 and two full chunks
            // bring fcProgress to 1.0.
            float unit = (float)1/(float)urlcon.getContentLength();
            FileOutputStream os = new FileOutputStream(cf);
            int n;

            while ((n=is.read(b))!=-1){
                os.write(b,0,n);
                fcProgress += n*unit;
            }
            os.close();
        }
        catch (IOException ioe){
            System.err.println( "copyToCache: Error copying "+url+" to "+cf.getPath());
            return false;
        }
        System.out.println("copyToCache: Copied "+url+" to "+cf.getPath());
        return true;
    }

	/**
	 * Host and path are concatenated, so host h and path /cv/a.xml give "h/cv/a.xml"; this is both
	 * the cache layout and the bundled resource layout.
	 */
	private static String toCacheName(OurURL url){
        return url.getHost()+url.getPath();
    }

    private static OurURL toURL(File file){
        String path = file.getAbsolutePath();
        if (path.startsWith(cacheDir.getAbsolutePath())){
            try{
      return new OurURL("http:/"+path.substring(cacheDir.getAbsolutePath().length()).replace('\\','/'));

            }catch (MalformedURLException e){
                System.err.println("IMDIVocab: toURL; unable to create URL from "+path);
                return null;
            }
        }
        System.err.println("IMDIVocab: toURL; filename does not start with cacheDir "+path+", "+cacheDir.getAbsolutePath());
        return null;
    }

    public boolean read( File file){
        try{
            // Builds a file: URL from the path as given, which may be relative.
            return read( new OurURL("file:" + file.getPath()));
        } catch (MalformedURLException e){
            return false;
        }
    }

    public boolean read(OurURL url){
	// the entries read before (e.g. before a refresh) are dropped
	_nameEntries.clear();
	_valueEntries.clear();
	_followupEntries.clear();
	_descriptionEntries.clear();
	// A fresh handler per parse starts item and text state empty; the reader is shared by every
	// instance.
	xmlReader.setContentHandler(new IMDIVocabCH());
        try{
            // Returns true only when the parse finishes; validation errors reach here as
            // SAXException and give false.
            xmlReader.parse(url.toString());
            return true;
        } catch (SAXException se) {
            System.err.println("IMDIVocab:read(): error parsing file : "+url+'\n'+se +'\n'+ se.getMessage());
            return false;
        } catch (IOException ioe) {
            System.err.println("IMDIVocab:read():io error parsing file : "+url+'\n' + ioe);
            return false;
        } catch (Exception e){
            System.err.println("IMDIVocab:read():error parsing file : "+url+'\n' + e);
            e.printStackTrace();
            return false;
        }
    }

    public boolean contains( String value){
        return containsValue(value);
    }

    public boolean containsValue( String value){
        return _valueEntries.contains(value);
    }

    /**
     * Splits on commas and trims, so "a, b" passes only when both a and b are values.
     */
    public boolean containsList( String cslist){
        return containsValueArray(cslist2array(cslist));
    }

    public boolean containsArray(String[] entries){
        return containsValueArray(entries);
    }

    public boolean containsValueArray(String[] entries){
        // An empty array passes, since there is nothing to fail.
        for (int i=0;i<entries.length;i++){
            if (!containsValue(entries[i])){
                return false;
            }
        }
        return true;
    }

    public String[] cslist2array(String cslist){
        Vector v = new Vector();
        // StringTokenizer skips empty tokens, so "a,,b" yields two items.
        StringTokenizer st = new StringTokenizer(cslist,",");
        while (st.hasMoreTokens()){
            v.add(st.nextToken().trim());
        }
        // With no tokens, toArray returns the passed one-element array holding null, so "" gives
        // [null] rather than an empty array.
        return (String[])v.toArray(new String[1]);
     }

    public String getComment(String value){
        int idx;
        // Uses the first matching value; returns "" both when absent and when the description is
        // empty.
        if ((idx=_valueEntries.indexOf(value)) >= 0){
            return ( String)_descriptionEntries.get(idx);
        }
        return "";
    }
    public String getFollowUp(String value){
        int idx;
        if ((idx=_valueEntries.indexOf(value)) >= 0){
            return ( String)_followupEntries.get(idx);
        }
        return "";
    }


    /**
     * Unlike getDescriptionEntry this does not check _status.
     */
    public String getDescription(int i){
        return ( String)_descriptionEntries.get(i);
    }


    /**
     * Lists each key with its description: "A,B" with A described as first and B unknown gives "A
     * -> first\nB -> \n".
     */
    public String getDescriptionList(String cslist){
        StringBuffer ss=new StringBuffer("");
        String[] keys = cslist2array(cslist);
        for (int i=0;i<keys.length;i++){
            int idx = _valueEntries.indexOf(keys[i]);
            String cmt = (idx >= 0) ? ( String)_descriptionEntries.get(idx) : null;
            if (cmt==null){
                cmt="";
            }
            ss=ss.append(keys[i]+ " -> " + cmt+ "\n");
        }
        return ss.toString();
    }


    public String getDescription(){
    return _description;}

    public String getDate(){
    return _date;}

    public OurURL getURL() throws MalformedURLException{
        // Built from the Link attribute, not from _url; null when the file had no Link.
        if(_origin==null)
            return null;
        return (new OurURL(_origin));
    }

    public String getLanguageId(){
    return _languageid;}

    public String getTag(){
    return _tag;}

    public String getTitle(){
    return _title;}

    /**
     * Access particular entry.
     * @param i The sequence number of entry to return.
     * @return Corresponding entry, or null if the vocabulary was not read successfully.
     */
    public String getValueEntry(int i){
        // Guarded by _status, so a failed load gives null instead of reading whatever the lists
        // hold.
        if (_status){
            return ( String)_valueEntries.get(i);
        }
        return null;
    }

    public String getNameEntry(int i){
        if (_status){
            return ( String)_nameEntries.get(i);
        }
        return null;
    }
    public String getFollowUpEntry(int i){
        if (_status){
            return ( String)_followupEntries.get(i);
        }
        return null;
    }
    public String getDescriptionEntry(int i){
        if (_status){
            return ( String)_descriptionEntries.get(i);
        }
        return null;
    }


    public int size(){
        // Returns -1 for a failed load, so callers can tell it apart from a vocabulary with no
        // entries.
        if (_status){
            return _valueEntries.size();
        }
        return -1;
    }

    public boolean getStatus(){
    return _status;}

    public String getType(){
    return _type;}

    public String getName(){
    return _name;}

    public String getLocalfile(){
    return _localfile;}

    /**
     * Set by get when the probe finds the URL unreachable.
     */
    public void setLocalfile(String localfile){
    _localfile = localfile;}

    public Vector getValueEntries(){
    // Returns the live list; a later read clears and refills this same object.
    return _valueEntries;}

    public Vector getNameEntries(){
    return _nameEntries;}

    public Vector getDescriptionEntries(){
    return _descriptionEntries;}

    public Vector getEntries(){
	    return getValueEntries();
    }

    public String toString(){
        // Also the text shown for each item in showVocabList.
        return _name + ":\t" + _origin;
    }

    /**
     * Appends to four parallel lists, so index i in each describes the same entry. An empty or
     * null name takes the value. read clears the lists before it parses.
     */
    protected void add (String name, String value, String description, String followup){
	if ((name==null) || (name.equals(""))){
	    name = value;
	}
	_nameEntries.add(name);
        _valueEntries.add(value);
        _followupEntries.add(followup);
        _descriptionEntries.add(description);
    }

    /**
     * A null cache file makes refresh skip the re-download step.
     */
    protected void setCacheFile(File cf){ _cf = cf;}

    private String _localfile="";

    /**
     * URL the instance was built from; FollowUp attributes are resolved against it.
     */
    private OurURL _url;
    private String _name;
    private String _description;
    private String _date;
    /**
     * Value of the Link attribute, the source of getURL and of cache refreshes.
     */
    private String _origin;
    private String _followup;
    private String _type;
    private String _languageid;
    private String _tag;
    private String _title;
    /**
     * Kept in step by add: index i in each list describes the same entry.
     */
    private Vector _valueEntries = new Vector(10);
    private Vector _nameEntries = new Vector(10);
    private Vector _descriptionEntries = new Vector(10);
    private Vector _followupEntries = new Vector(10);

    /**
     * Cache file for this instance, or null when read from a local file or the bundled copy.
     */
    private File _cf=null;

    /**
     * True only after the latest successful parse; the entry getters and size check it.
     */
    private boolean _status=false;

    /**
     * Keyed by URL string; shared by every static lookup.
     */
    static Hashtable _cvHash = new Hashtable();
    /**
     * Default cache relative to the working directory until setCacheDir changes it.
     */
    static File cacheDir = new File("."+File.separatorChar+"CVCACHE");

    // shared validating reader used for all parsing
    static XMLReaderFactory xmlReaderFactory;
    static SAXParser saxParser;
    static XMLReader xmlReader;
    static{
        try {
	    // Requests the Xerces parser by class name, turns on DTD validation and turns off external
	    // entities; any setup failure exits the JVM with status 0.
	    xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            xmlReader.setFeature("http://xml.org/sax/features/validation",true);
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities",false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
	} catch (Exception e) {
	    System.err.println("error in setting up parser "+e);
	    System.exit(0);
	}
    }

    /**
     * Inner handler writing directly into the enclosing instance's fields and lists; it relies on
     * read having installed it before the parse.
     */
    private class IMDIVocabCH implements ContentHandler{
	private Locator _locator;
	private String _elementTextContent = "";
	private String _itemName;
	private String _itemValue;
	private String _followup;
	private String _itemDescription;
	private String _lastEntry;
	public void characters(char[] ch, int start, int end){
	    // The third argument is a length, not an end index; chunks are appended because one text
	    // node may arrive in several calls.
	    String text = new String(ch,start,end);
	    _elementTextContent = _elementTextContent + text;
	}
	protected String getTextContent(){
	    return new String(_elementTextContent.trim());
	}
	IMDIVocabCH() {
        }

        public void startDocument (){}

        public void endDocument (){}

        public void processingInstruction(String target, String data){}

        public void startPrefixMapping(String prefix, String uri){}
        public void endPrefixMapping(String prefix){}
        public void skippedEntity(String name){}


	public void startElement(String namespaceURI, String localName, String qName, Attributes atts){
	    // it is a new element, so empty the elementTextContent;
	    _elementTextContent = "";

	    // the string qName may be !equal to localName if namespaces are switched on
	    if (localName.equals("VocabularyDef")){
		String name;
		String date;
		String origin;
                String languageid;
                String type="CVType";
                String tag;
                String title;

		// Each header field changes only when its attribute is present, otherwise the earlier
		// value stays.
		if ((name = getValue(atts,"Name")) != null){
		    _name = name;
		}
		if ((date = getValue(atts,"Date")) != null){
		    _date = date;
		}
		if ((origin = getValue(atts,"Link")) != null){
		    _origin = origin;
		}

                if ((type = getValue(atts,"Type")) != null){
                    _type = type;

                }

                if ((languageid = getValue(atts,"LanguageId")) != null){
                    _languageid = languageid;

                }

		if ((tag = getValue(atts,"Tag")) != null){
                    _tag = tag;
		}

		if ((title = getValue(atts, "Title")) != null){
                    _title = title;
		}

	    }
	    else if (localName.equals("Description")){
		// the value of the description will eventually be in the textcontent of it.
	    }

	    else if (localName.equals("Entry")){
		// Missing Tag and Value attributes become "", so endElement can compare and trim without
		// null checks.
		String itemname;
		 if ((itemname = getValue(atts,"Tag")) != null){
		    _itemName= itemname;
		 }else{
		     _itemName= "";
		 }
		 String value;
		 if ((value = getValue(atts,"Value")) != null){
		    _itemValue = value;
		 }else{
		     _itemValue = "";
		 }
		if ((value = getValue(atts,"FollowUp")) != null){
                    // convert to our URL class, relative to the vocabulary URL
                    OurURL url = null;
                    try {
                        // Resolves the FollowUp relative to _url; on failure the early return
                        // leaves _followup as set for the previous Entry.
                        url = new OurURL(_url,value);
                    } catch(Exception e) {
                        System.out.println("IMDIVocabCH: Error: cannot combine followUp: "+value+" with "+_url);
                    return;
                    }
                    _followup = url.toString();
		} else{
		    _followup = "";
		}

	    }
	    else{
		// Unknown elements are only reported; their text is still discarded by the reset above.
		System.out.println("IMDIVocabCH::startElement(); Error, unexpected element " + localName);
	    }
	}

	public void endElement(String namespaceURI, String localName, String qName){
	    if (localName.equals("Entry")){
		// An empty Tag takes the value, so an entry with only Value v gets the name v.
		if (_itemName.equals("")){
		    _itemName = _itemValue;
		}
		add(_itemName.trim(),_itemValue.trim(),getTextContent().trim(),_followup);
	    }
	    else if (localName.equals("Description")){
		// The vocabulary description is the trimmed text collected since the Description start
		// tag.
		_description = getTextContent();
	    }
	}

        public void ignorableWhitespace(char[] ch, int start, int length){}

	/**
	 * This is the only way to get a handle to the locator.
	 */
        public void setDocumentLocator(Locator locator){
	    _locator = locator;
	}

	/**
	 * Convenient method to get a value from attributes, the index is hidden.
	 * @param atts the Atributes handler.
	 * @param attName the name of the att to retrieve.
	 * @return the value of the attribute, or null if not found.
	 */
	protected String getValue(Attributes atts, String attName){
	    for (int i=0;i<atts.getLength();i++){
		// Matches by local name only and returns the first match, ignoring namespaces.
		if (atts.getLocalName(i).equals(attName)){
		    return atts.getValue(i);
		}
	    }
	    return null;
	}
    }
}
