/*
 * Builds an HSQLDB database from IMDI metadata XML files in two phases. First the constructors
 * collect session file URLs. They either walk corpus files breadth-first from a start file, where
 * read() with IMDICorpusCH queues every linked subcorpus and records sessions, or they list the
 * .imdi files of one directory. Next, main can write the corpus hierarchy to a text file or to the
 * CorpusStructure table. Then toRDB parses each session with IMDISessionCH, which maps elements to
 * tables through IMDIRdbModel and RDBTable. Both handlers share the one static xmlReader and read
 * _currentURL, which is set before each parse.
 */
package mpi.metadata.search;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import mpi.bc.OurURL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class IMDI2RDB {

    /**
     * When true, each Key element opens its own table row holding Name and Value columns. When
     * false, the key's Name attribute becomes a column of the enclosing table. Set by
     * -separateKeyTables and recorded in the admin table by toRDB.
     */
    private static boolean SEPARATE_KEYVALUE_TABLES
            = false;

    /**
     * Table filled by hryInRdb with one row per corpus and one per session.
     */
    private static String hryTableName = "CorpusStructure";

    // the database, set by -rdb
    private static String dbName = "imdi";
    
    /**
     * Opened by the constructor; if the driver or database cannot be opened, the exception is only
     * printed and this stays null.
     */
    private Connection connection;

    /**
     * URL of the file now being parsed, set by descendTree and toRDB before each parse. Both
     * handlers use it to record sessions and corpora and to resolve relative links.
     */
    private OurURL _currentURL;

    /**
     * Maps a corpus URL string to the Vector of OurURL links to its subcorpora, filled when a
     * Corpus element closes.
     */
    private Hashtable corpusHash;

    /**
     * Corpus URL strings in the order their Corpus element closed; writeHryFile and hryInRdb
     * iterate in this order and look each one up in corpusHash.
     */
    private Vector corpora;

    /**
     * Session URLs, added either by the corpus walk, which checks contains() first so each appears
     * once, or by the directory listing.
     */
    private Vector sessionVector;

    /**
     * Work list of the breadth-first walk; read() appends to it while descendTree is iterating
     * over it.
     */
    private Vector corpusVector;

    /**
     * Used as a set of URL strings already queued in corpusVector (values are empty strings), so a
     * corpus linked from several parents is read once.
     */
    private HashMap candidateList = new HashMap();        

    private String startfile;

    /**
     * Root as a URL string that always ends in "/", or null when no root was given; stored paths
     * that start with it have it removed.
     */
    private String corpusroot = null;

    /**
     * Parser state is static and shared; read() and toRDB() replace the content handler before
     * each parse, so one parse must finish before the next begins.
     */
    static XMLReaderFactory xmlReaderFactory;
    static SAXParser saxParser;
    static XMLReader xmlReader;
    static {
        try {
            // Xerces parser chosen by class name, with validation on and external general and
            // parameter entities turned off.
            xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            xmlReader.setEntityResolver(new MyResolver());
            xmlReader.setFeature( "http://xml.org/sax/features/validation", true );
            xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        } catch ( Exception e ) {
            System.err.println( "error in setting up parser " + e );
            // Ends the program when the parser cannot be set up, so no instance is ever used with
            // an unconfigured reader.
            System.exit( 0);

        }
    }

    /**
     * Sets up the corpus root and the database connection.
     * @param root the corpus root path or URL, may be null
     */
    public IMDI2RDB(String root) {
        // These collections are filled later by the walk or the directory scan and read by the
        // output methods.
        corpusHash = new Hashtable();
        corpora = new Vector();
        sessionVector = new Vector();
      
        OurURL rootURL = null;
        if (root != null) {
            try {
                // The root is first tried as a full URL; if that is malformed, the next line
                // treats the text as a file path with the "file" protocol.
                rootURL = new OurURL(root);
            } catch ( MalformedURLException mue ) {
                try {
                    rootURL = new OurURL("file", "", -1, root);
                } catch ( MalformedURLException mue2 ) {
	            System.err.println("Cannot make URL from: " + root);
                    System.exit(1);
                }
            }
            corpusroot = rootURL.toString();
            // The trailing slash makes prefix stripping yield "s1.imdi" rather than "/s1.imdi": a
            // root whose string form is file:/data/c becomes file:/data/c/, and
            // file:/data/c/s1.imdi then shortens to s1.imdi.
            if (!corpusroot.endsWith("/")) {
                corpusroot = corpusroot + "/";
            }
        }

        System.out.println("IMDI2RDB: corpusroot: " + corpusroot);
 
        try {
            // Loads the HSQLDB JDBC driver and opens the database named by the static dbName. main
            // sets dbName from -rdb before any constructor runs, so that database is the one
            // opened.
            Class.forName("org.hsqldb.jdbcDriver");
            connection = DriverManager.getConnection(
                  "jdbc:hsqldb:" + dbName, "sa", "");
        } catch ( Exception e ) {
	    System.out.println(e);
	    e.printStackTrace();
        }
    }

    /**
     * Collects corpora and sessions by walking the corpus tree that starts at a file path. Any
     * failure is printed, not thrown.
     */
    public IMDI2RDB(String startfile, String root) {
        this(root);
        try {
            // The path is prefixed with "file:" as given, so a relative path stays relative to the
            // working directory.
            OurURL url = new OurURL("file:" + startfile);
            descendTree( url);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The imdi files to be indexed are collected from a directory
     * @param sessionDir the directory to look for imdi files
     */
    public IMDI2RDB(File sessionDir, String root) {
        // Only sessions are collected here. corpusVector stays null and corpora stays empty, so
        // main writes no hierarchy in this mode.
        this(root);
        imdiFilesFromDir( sessionDir);
    }

    /**
     * Options come as name and value pairs, and each recognised name consumes the next argument
     * through i++. Unknown arguments are stepped over one at a time. Nothing runs unless there are
     * at least two arguments.
     */
    public static void main(String [] arg) {
        String filename = "";
        File hryFile = null;
        String rdbName = null;
        String root = null;
        File sqlLogfile = null;
        File sessionDir = null;
        boolean includeDescriptions = false;
        boolean removeRootPath = true;

        if (arg.length >= 2) {
            for (int i =0; i < arg.length; i++) {
                if (arg[i].equals("-init")) {
                    filename = new String(arg[i+1]);
                    i++;
                } else if ( arg[i].equals("-separateKeyTables") ) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value, such as "yes", gives false.
                    SEPARATE_KEYVALUE_TABLES = Boolean.valueOf( arg[i+1]).booleanValue();
                    i++;
                } else if (arg[i].equals("-hry")) {
                    hryFile = new File(arg[i+1]);
                    i++;
                } else if (arg[i].equals("-dir")) {
                    sessionDir = new File( arg[i+1]);
                    // Exits with status 1 when the path is not an existing directory.
                    if (sessionDir == null || !sessionDir.isDirectory()) {
                        System.err.println("Is not a directory " + sessionDir);
                        System.exit(1);
                    }
                    i++;
                } else if (arg[i].equals("-rdb")) {
                    rdbName = arg[i+1];
                    // Changing the static dbName here, before construction, decides which database
                    // the constructor connects to.
                    dbName = rdbName;
                    i++;
                } else if (arg[i].equals("-root")) {
                    root = arg[i+1];
                    i++;
                } else if (arg[i].equals("-descr")) {
                    includeDescriptions = Boolean.valueOf(arg[i+1]).booleanValue();
                    i++;
                } else if (arg[i].equals("-removeRootPath")) {
                    removeRootPath = Boolean.valueOf(arg[i+1]).booleanValue();
                    i++;
                } else if (arg[i].equals("-sqllog")) {
                    sqlLogfile = new File(arg[i+1]);
                    // The log file is handed to RDBTable as soon as the option is read, before any
                    // table is created.
                    RDBTable.setLogFile( sqlLogfile);
                    i++;
                }
            }

            IMDI2RDB imdi2rdb = null;
            // When both -dir and -init are given, -dir wins.
            if (sessionDir != null ) {
                imdi2rdb = new IMDI2RDB( sessionDir, root);
            } else if (filename != null) {
                imdi2rdb = new IMDI2RDB(filename, root);
            } else {
                System.err.println("Error, need either start corpus hierarchy or directory");
                System.exit(1);
            }
            // The hierarchy exists only after a corpus walk. A -hry file takes precedence over
            // writing the hierarchy table.
            if ( sessionDir == null ) {
                if (hryFile != null) {
                    imdi2rdb.writeHryFile(hryFile);
                } else if (rdbName != null) {
                    imdi2rdb.hryInRdb();
                }
            }
            if (rdbName != null) {
                String rootPath = null; 
                // With a null rootPath, full URLs are stored; otherwise toRDB stores paths
                // relative to corpusroot and records the root in the admin table.
                if (removeRootPath && imdi2rdb.corpusroot != null) {
                    rootPath = imdi2rdb.corpusroot;
                }
                System.out.println("main: " + removeRootPath + " " +
                        imdi2rdb.corpusroot + " " + rootPath);
                imdi2rdb.toRDB(rdbName, includeDescriptions, rootPath);
            }
        } else {
            // Reached with fewer than two arguments; only the first one, if any, is shown.
            System.err.println("Arguments error: " + (arg.length > 0 ? arg[0] : ""));
        }
        System.exit(0);
    }

    /**
     * Starts a new work list holding only the start URL and walks from position 0. It always
     * returns true, because a failed read ends the program inside descendTree(int).
     */
    private boolean descendTree(OurURL url) {
        corpusVector = new Vector();
        corpusVector.add(url);
        descendTree(0);
        return true;
    }

    /**
     * Lists only the given directory, without recursing, and keeps names ending in ".imdi"
     * (case-sensitive). The URLs are added to sessionVector in the order listFiles returns them.
     */
    private Vector imdiFilesFromDir(File sessionDir) {
        System.out.println("Looking for .imdi files in " + sessionDir);
        File[] imdiFiles = sessionDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".imdi");
            }
        });
        try {
            if (imdiFiles.length == 0) {
                System.err.println("No imdi files in " + sessionDir);
                // With no matching files the program stops here with status 0.
                System.exit(0);
            } else {
                for (int j=0; j < imdiFiles.length; j++) {
                    sessionVector.add(new OurURL(imdiFiles[j].toURL()));
                }
            }
        } catch ( MalformedURLException mue ) {
        }
        System.out.println("Found " + sessionVector.size() + " imdi files");
        return sessionVector;
    }

    /**
     * Reads entries from index up to the size seen on entry; links appended during those reads are
     * handled by the recursive call that starts where this loop stopped. For example, a start
     * corpus with three subcorpora: the first call has n=1 and reads entry 0, and the list grows
     * to 4. Then i=1 differs from 4, so descendTree(1) reads entries 1..3. If those add nothing, i
     * equals 4 and the walk ends. Each call therefore handles one level of the tree.
     */
    private boolean descendTree(int index) {
        int n = corpusVector.size();
        System.out.println("descendTree: " + corpusVector.size() + ", " + index);
        int i;
        for (i=index; i < n; i++ ) {
            _currentURL = (OurURL) corpusVector.get(i);
            if (!read( _currentURL)) {
                System.err.println("ERROR processing: " + corpusVector.get(i));
                // A single unreadable corpus or session file stops the whole program.
                System.exit(0);
            }
        }
        // corpus nodes found while reading are appended; continue with those
        if (i == corpusVector.size()) {
            System.out.println("Finished, found " + corpusVector.size() +
                        " corpus Nodes and " + sessionVector.size() + " sessions");
        } else {
            descendTree(i);
        }
        return true;
    }

   /**
    * Output lines: an optional $LOCAL_CORPUSROOT="..." line, then one "C corpus  sub1 sub2" line per
    * corpus, then one "S session" line per session. Paths under corpusroot are written relative to
    * it.
    */
   public void writeHryFile(File hryFile) {

       try {
            // OutputStreamWriter without a charset writes in the platform default encoding.
            OutputStreamWriter hrystr = new OutputStreamWriter(new FileOutputStream(hryFile));
            if (corpusroot != null && !corpusroot.equals("")) {
                hrystr.write("$LOCAL_CORPUSROOT=\"" + corpusroot + "\"\n");
            }
            for (int k=0; k < corpora.size(); k++ ) {
                String corpus = (String) corpora.get(k);
                // Never null, because endElement puts the corpus into corpusHash in the same step
                // that adds it to corpora.
                Vector subcorpora = (Vector) corpusHash.get(corpus);

                // Only a URL that starts with corpusroot is shortened; others are written in full.
                if (corpusroot != null && corpus.startsWith(corpusroot)) {
                    corpus = corpus.substring(corpusroot.length());
                }
                hrystr.write("C " + corpus + " ");

                for (int i=0; i < subcorpora.size(); i++ ) {
                    String c = ((OurURL) subcorpora.get(i)).toString();
                    if (corpusroot != null && c.startsWith( corpusroot)) {
                        c =  c.substring(corpusroot.length());
                    }
                    hrystr.write(" " + c );
                }
                hrystr.write("\n");
            }
            for (int i=0; i < sessionVector.size(); i++) {
                String session = ((OurURL)sessionVector.get(i)).toString();
                if ( corpusroot != null && session.startsWith( corpusroot)) {
                    session = session.substring( corpusroot.length());
                }
                hrystr.write("S " + session + "\n");
            }
            hrystr.close();
            System.out.println("Finished writing to " + hryFile );

        } catch( Exception e) {
            System.err.println("Error writing to: " + hryFile);
            e.printStackTrace();
        }
    }

    public void hryInRdb() {
        String subcstring = "";
        try {

            System.out.println("Creating CorpusStructure table");
            Statement stat = connection.createStatement();
            // If the table already exists, CREATE TABLE throws, and the catch below ends the
            // method before any row is inserted.
            stat.execute("CREATE TABLE " + hryTableName +
                "(URL VARCHAR(255),TYPE VARCHAR(256), SUBCORPORA VARCHAR)");

            // One prepared statement is reused for every corpus row by resetting its three
            // parameters.
            PreparedStatement corpusInsert = connection.prepareStatement("INSERT  INTO " + hryTableName
                    + " (URL, TYPE, SUBCORPORA) VALUES(?, ?, ?)");
            for (int k=0; k < corpora.size(); k++ ) {
                String corpus = (String) corpora.get(k);
                Vector subcorpora = (Vector) corpusHash.get(corpus);

                if (corpusroot != null && corpus.startsWith(corpusroot)) {
                    corpus = corpus.substring(corpusroot.length());
                }
                subcstring = "";
                for (int i=0; i < subcorpora.size(); i++ ) {
                    String c = ((OurURL) subcorpora.get(i)).toString();
                    if (corpusroot != null && c.startsWith( corpusroot)) {
                        c =  c.substring(corpusroot.length());
                    }
                    // Builds a space-separated list with a leading space, e.g. " a.imdi b.imdi"
                    // for two subcorpora under the root.
                    subcstring += " " + c;
                }
                corpusInsert.setString(1, corpus);
                corpusInsert.setString(2, "CORPUS");
                corpusInsert.setString(3, subcstring);
		corpusInsert.execute();
            }
            corpusInsert.close();
            PreparedStatement sessionInsert = connection.prepareStatement("INSERT  INTO " + hryTableName
                    + " (URL, TYPE) VALUES(?, ?)");
            for (int i=0; i < sessionVector.size(); i++) {
                String session = ((OurURL)sessionVector.get(i)).toString();
                if ( corpusroot != null && session.startsWith( corpusroot)) {
                    session = session.substring( corpusroot.length());
                }
                sessionInsert.setString(1, session);
                sessionInsert.setString(2, "SESSION");
                sessionInsert.execute();
            }
            sessionInsert.close();
            // The URL index is created once all rows are inserted.
            String cmd = "CREATE INDEX URLIndex ON "+
                hryTableName + " ( URL )";
            stat.execute(cmd);            
            stat.close();
        } catch( SQLException sqle ) {
            System.err.println("SQLException: " + sqle);
            sqle.printStackTrace();

        }catch( Exception e) {
            System.err.println("Error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the collected imdi session files and stores their content (meta data) in
     * a relational database.
     * The layout of the database is very dependent on the
     * IMDI schema.
     */
    public boolean toRDB(String rdbName, boolean includeDescriptions, String rootPath) {
         System.out.println("Re-creating the database...");
         OurURL url = null;
         try {
             // The admin table holds settings that readers of the database need, such as the key
             // storage layout.
             IMDIRdbModel.createAdminTable( connection );
             // The flag is stored as "true" or "false", so the database records which Key layout
             // its tables use.
             IMDIRdbModel.insertAdminKey( connection, "SEPARATE_KEYVALUE_TABLES",
                                          new Boolean( SEPARATE_KEYVALUE_TABLES).toString() );
             // the root the stored URLs are relative to, read by the search
             if (rootPath != null) {
                 IMDIRdbModel.insertAdminKey( connection, "$CORPUSROOT", rootPath);
             }
             // One handler serves all sessions. Its row counters and its status carry over from
             // file to file, and once status turns false it stays false.
             IMDISessionCH sch = new IMDISessionCH( includeDescriptions, rootPath);
             xmlReader.setContentHandler( sch);
             InputSource inputSource = null;
             for (int i=0; i < sessionVector.size(); i++) {
                url = (OurURL)sessionVector.get(i);
                System.out.println("toDDB: before parsing " +  url);
                inputSource = new InputSource( url.openStream() );
                // The system id is the file's directory with a trailing slash, so relative
                // references in the document resolve next to it; file:/c/s1.imdi gives file:/c/.
                String uri = url.toString().substring(0, url.toString().lastIndexOf("/"));
                // The handler reads _currentURL to store the session URL and resolve links, so it
                // must be set before parse().
                _currentURL = url;
                inputSource.setSystemId( uri + "/");
                try {
                    xmlReader.parse( inputSource);
                } catch ( SAXException se) {
                    // a corpus file among the files of -dir is skipped
                    if (se.getMessage() == null || !se.getMessage().startsWith("CORPUS")) {
                        throw se;
                    }
                    System.out.println("toRDB: skipped corpus " + url);
                }
                // Checked after every file, so the first file with an SQL or value error stops the
                // run and returns false.
                if (!sch.status()) {
                     System.out.println("ERROR parsing " + url);
                     return false;
                }
            }
            // Reached only when every file parsed with good status.
            RDBTable.shutdown();
         } catch ( SAXException se) {
            // Session handlers report a non-SESSION file as a SAXException carrying the type;
            // CORPUS files were skipped in the loop.
            if (se.getMessage() == null || !se.getMessage().startsWith("Corpus")) {
                System.err.println("SAX error parsing file : " + url + '\n' + se.getMessage());
                se.printStackTrace();
                return false;
            }
         } catch (SQLException sqle) {
             // Any SQLException from the admin table setup or from parsing ends the run with
             // false.
             System.err.println("SQLException for: " + url + '\n' + sqle );
             return false;
         } catch ( FileNotFoundException e) {
             System.err.println("Could not find file: " + url);
             return false;
         } catch ( IOException ioe ) {
             System.err.println("IMDICorpus:read():io error parsing file : " +
                 url + '\n' + ioe);
             return false;
         } catch ( Exception e){
             System.err.println("IMDICorpus:read():error parsing file : " +
                 url + '\n' + e);
             e.printStackTrace();
             return false;
         }
         return true;
    }

    /**
     * Parses the content of an imdi corpus (corpus in a corpus structure),
     * collecting its subcorpora and sessions.
     */
    public boolean read( OurURL url )
    {
        try {
            // A new handler per file, so the corpus fields start empty for each document.
            xmlReader.setContentHandler( new IMDICorpusCH());
            InputSource inputSource = null;

            inputSource = new InputSource( url.openStream() );

            // Text up to the last "/" is the file's directory, used as the system id so relative
            // references resolve next to the file.
            String uri = url.toString().substring(0, url.toString().lastIndexOf("/"));

            inputSource.setSystemId( uri + "/");

            xmlReader.parse( inputSource);

         } catch ( SAXException se) {
            // The corpus handler throws a SAXException with message "Session" after it records a
            // session file; that case counts as success.
            if (! se.getMessage().startsWith("Session")) {
                System.err.println("SAX error parsing file : " + url + '\n' + se.getMessage());
                return false;
            }
         } catch ( FileNotFoundException e) {
             System.err.println("Could not find file: " + url);
             return false;
         } catch( IOException ioe ) {
             System.err.println("IMDICorpus:read():io error parsing file : " +
                 url + '\n' + ioe);
             return false;
         } catch ( Exception e){
             System.err.println("IMDICorpus:read():error parsing file : " +
                 url + '\n' + e);
             e.printStackTrace();
             return false;
         }
         return true;
    }

    /**
     * Inner class to parse the contents of an IMDI corpus structure file
     */
    private class IMDICorpusCH implements ContentHandler {
        /**
         * The fields below keep the attributes of the root element, and newcorpora collects this
         * corpus's links.
         */
        private Locator _locator;
        private String _elementTextContent = "";
        private String  _itemName;
        private String  _itemValue;
        private String  _followup;
        private String  _itemDescription;
        private String  _lastEntry;
        private String _date;
        private String _formatid;
        private String _type;
        private Vector newcorpora;

        /**
         * The third argument is the character count SAX passes. Text is appended because SAX may
         * deliver one element's text in several calls; startElement clears it.
         */
        public void characters( char [] ch, int start, int end)
        {
            String str = new String( ch, start, end);
            _elementTextContent += str;
        }

        protected String getTextContent()
        {
            // Leading and trailing whitespace is trimmed, so a link written across indented lines
            // still forms a clean URL string.
            return new String(_elementTextContent.trim());
        }

        IMDICorpusCH()
        {
        }
        public void startDocument()
        {
        }

        public void endDocument()
        {
        }

        public void processingInstruction(String target, String data)
        {
        }

        public void startPrefixMapping(String prefix, String uri)
        {
        }

        public void endPrefixMapping(String prefix)
        {
        }

        public void skippedEntity(String name)
        {
        }

        public void startElement(String namespaceURI,
                                String localName,
                                String qName,
                                Attributes atts)
                throws SAXException
        {

            _elementTextContent = "";
            String date;
            // Only the root element carries the file's Type; its value decides whether the file is
            // walked as a corpus.
            if (localName.equals("METATRANSCRIPT")) {
                if ((date = getValue(atts, "Date")) != null) {
                    _date = date;
                }
                String type;
                if ((type = getValue(atts, "Type")) != null) {
                    _type = type;
                }
                String formatid;
                if ((formatid = getValue(atts, "FormatId")) != null) {
                    _formatid = formatid;
                } 

                // For a type other than CORPUS or SESSION, only a message is printed and
                // newcorpora stays unset.
                if (!_type.startsWith("CORPUS")) {
                    if (_type.startsWith("SESSION")) {
                        // The session URL is recorded once, and the thrown exception stops parsing
                        // the rest of the session file.
                        if (!sessionVector.contains(_currentURL)) {
                            sessionVector.add(_currentURL);
                        }
                        System.out.println("Added Session: " +_currentURL);
                        // aborts parsing; read() treats this message as success
                        throw new SAXException("Session");
                    } else {
                        System.err.println("IMDICorpusCH: WRONG IMDI file type: " + _type );
                        return;
                    }
                }
                // Fresh list per corpus document; the endElement calls for CorpusLink fill it.
                newcorpora = new Vector();
             } else if (localName.equals("Corpus")
                || localName.equals("CorpusLink")
                 || localName.equals("Name")
                 || localName.equals("Title")
                 || localName.equals("Description")) {
            } else {
                // Unexpected elements are only reported; parsing continues.
                System.out.println("IMDICorpusCH::startElement(); Error, unexpected element " + localName);
            }
        }

        public void endElement( String namespaceURI, String localName, String qName)
        {
            if (localName.equals("Corpus")) {
                // The corpus is registered when its Corpus element closes, after all of its
                // CorpusLink elements have been read.
                corpusHash.put(_currentURL.toString(), newcorpora);
                corpora.add(_currentURL.toString());
            } else if (localName.equals("CorpusLink")) {
                try {
                    // The link text is resolved against the URL of the corpus file being read.
                    OurURL newURL = new OurURL(_currentURL, getTextContent());
                    // Every link is kept in the hierarchy, but the target is queued for reading
                    // only the first time its URL string is seen.
                    newcorpora.add(newURL);
                    if (candidateList.get(newURL.toString()) == null) {
                        corpusVector.add(newURL);
                        candidateList.put(newURL.toString(), "");
                    }
                } catch ( MalformedURLException mue ) {
                    System.err.println("Error creating URL from: " + getTextContent());
                }
            }
        }

        public void ignorableWhitespace(char[] s, int start, int i1)
        {
        }

        public void setDocumentLocator( Locator l)
        {
            _locator = l;
        }

        /**
         * Compares local names only and returns the first matching attribute value, or null when
         * none matches.
         */
        protected String getValue( Attributes atts, String str )
        {
            for (int i=0; i < atts.getLength(); i++) {
                if (atts.getLocalName(i).equals(str)) {
                    return atts.getValue(i);
                }
            }
            return null;
        }
    }

  /**
   * Returning null from resolveEntity tells the SAX parser to open the entity by its own system
   * id.
   */
  public static class MyResolver implements EntityResolver {
          public MyResolver() { }
          public InputSource resolveEntity(String publicId, String systemId) {
		return null;
          }
  }

    /**
    * Inner class to parse the contents of an IMDI session;
    * the contents are stored in a relational 'imdi' database.
    */

    private class IMDISessionCH implements ContentHandler {
        /**
         * Turns the elements of one session document into rows. A stack of open tables follows the
         * element nesting, and each insert is given the row numbers of all open tables.
         */
        private Locator _locator;
        private String _elementTextContent = "";
        /**
         * When false, Description elements and their text are skipped at both start and end, so
         * the element stacks stay balanced.
         */
        private boolean _includeDescriptions;
        /**
         * Prefix removed from stored session and link URLs, or null to keep full URLs.
         */
        private String  _root = null;

        private void cleanup() {
        }

        public void characters( char [] ch, int start, int end)
        {
            String str = new String( ch, start, end);
            _elementTextContent += str;
        }

        protected String getTextContent()
        {
            // Line breaks become spaces so each stored value is one line; "a\r\nb" becomes "a  b".
            return new String(_elementTextContent.trim().replace('\n', ' ').replace('\r', ' '));
        }

        /**
         * False after any SQL or other error in a callback. Parsing goes on, and toRDB checks this
         * after each file.
         */
        public boolean status() {
            return status;
        }

        IMDISessionCH( boolean includeDescriptions, String rootPath)
        {
            _includeDescriptions = includeDescriptions;
            _root = rootPath;
        }
        public void startDocument()
        {
        }

        public void endDocument()
        {
        }

        public void processingInstruction(String target, String data)
        {
        }

        public void startPrefixMapping(String prefix, String uri)
        {
            }

        public void endPrefixMapping(String prefix)
        {
        }

        public void skippedEntity(String name)
        {
        }
        private boolean status = true;

        private String  _itemName;
        private String  _itemValue;
        private String  _followup;
        private String  _itemDescription;
        private String  _lastEntry;
        private String  _date;
        private String  _formatid;
        private String  _type;
        private Vector newcorpora;

        /**
         * Local name of the most recently started element. At endElement, equality with the
         * closing name means no child was opened, so the element is a leaf with text. For
         * <Actor><Name>x</Name></Actor>, </Name> sees "Name" and is a leaf, while </Actor> also
         * sees "Name" and is not.
         */
        private String lastElementName = "";
        /**
         * Nesting level of the table being opened, passed to RDBTable.get; it rises with each
         * opened table and falls when one is closed.
         */
        private int tableDepth = 1;
        private RDBTable currentTable;
        private Stack tableStack;
        /**
         * Counter per table name: the first row of a table gets 0, the next 1, and so on. It is
         * never reset, so numbering continues across all sessions parsed by this handler.
         */
        private HashMap counterHash = new HashMap();
        /**
         * Row numbers of the open tables, outermost first. They are passed with every insert and
         * kept in step with tableStack.
         */
        private Stack ids;
        /**
         * Concatenated local names of the open elements from the root down, e.g.
         * "METATRANSCRIPTSessionMDGroup", given to IMDIRdbModel to build table and column names.
         */
        private String history;
        private Stack historyStack;

        private String keyname = null;

        /**
         * Opens a table for element s under path h: it saves the current table, gets the table for
         * the derived name at the current depth, takes the next row number and pushes it. Every
         * call must be matched in endElement by popping tableStack and ids and decrementing
         * tableDepth. For example, two Actor elements in one session get rows 0 and 1, and an
         * Actor in the next session gets row 2.
         */
        private void administrateTableElement(String s, String h) throws SQLException {
            tableStack.push(currentTable);

            currentTable = RDBTable.get(connection, IMDIRdbModel.toTableName(s,h), tableDepth);

            // running row counter per table
            Integer cnt = (Integer)counterHash.get(currentTable.getName());
            if (cnt == null) {
                cnt = new Integer(0);
            } else {
                int nc = cnt.intValue();
                cnt = new Integer(nc+1);
            }
            counterHash.put(currentTable.getName(), cnt);
            ids.add(cnt.toString());

            tableDepth++;        
        }

        public void startElement(String namespaceURI,
                                String localName,
                                String qName,
                                Attributes atts)
                throws SAXException
        {

            String value = "";
            _elementTextContent = "";
            lastElementName = localName;
            try {

            // lastElementName is set before this return, so a skipped Description still marks its
            // parent as not a leaf.
            if (! _includeDescriptions && localName.equals("Description")) {
                return;
            }

            String date;
            if (localName.equals("METATRANSCRIPT")) {
                if ((date = getValue(atts, "Date")) != null) {
                    _date = date;
                }
                String type;
                if ((type = getValue(atts, "Type")) != null) {
                    _type = type;
                }
                String formatid;
                if ((formatid = getValue(atts, "FormatId")) != null) {
                    _formatid = formatid;
                }
                // Any non-SESSION file ends parsing with its type as the message; toRDB skips the
                // file when that message starts with "CORPUS".
                if (!_type.startsWith("SESSION")) {
                    if (_type.startsWith("CORPUS")) {
                        System.err.println("IMDICorpusCH: WRONG IMDI file type: " + _type );
                        throw new SAXException(_type);
                    } else {
                        System.err.println("IMDICorpusCH: WRONG IMDI file type: " + _type );
                        throw new SAXException(_type);
                    }
                }
                // Per-document state is reset here, but counterHash is not, so row numbers keep
                // rising across files.
                newcorpora = new Vector();
                
                history = "";
                keyname = null;
                historyStack = new Stack();
                tableStack = new Stack();
                ids = new Stack();

             } else if (localName.equals("Session")) {
                // The Session element opens the top table and stores the file's URL, made relative
                // to the root when it starts with it.
                administrateTableElement( localName, history);
                value = _currentURL.toString();
                if (_root != null && value.startsWith(_root)) {
                    value = value.substring(_root.length());
                }
                currentTable.insert("URL", value, IMDIRdbModel.toColumnType( "URL"), ids);                
            } else if (localName.equals("Key")) { 
                // In the combined layout no table is opened, so the key's value goes into
                // whichever table encloses the Key.
                if ( IMDI2RDB.SEPARATE_KEYVALUE_TABLES ) {
                    administrateTableElement( localName, history );
                }
                // The Name attribute is kept until endElement, which uses it as the column name or
                // as the Name value.
                keyname = getValue(atts, "Name");
                
            } else if (IMDIRdbModel.mselements.contains(localName)) {
                // Elements listed in IMDIRdbModel.mselements open a table here; at their end they
                // store their own text in it and close it.
                administrateTableElement( localName, history );                
            } else if (IMDIRdbModel.mcelements.contains(localName)) {              
                // Elements listed in IMDIRdbModel.mcelements also open a table, which is closed at
                // their end without storing text.
                administrateTableElement( localName, history );                
             } 
             // The table above was opened with the parent's path; history is rebuilt after the
             // push so that the children see this element in it.
             historyStack.push(localName);
             history = "";
             for ( int i=0; i < historyStack.size(); i++) {
                 history = history + (String) historyStack.get(i);
             }
            } catch ( SQLException sqle) {
                 // The error is only recorded in status; the SAX parse is not aborted.
                 System.out.println("SQLException: " + sqle);
                 status = false;
            }
        }



        public void endElement( String namespaceURI, String localName, String qName)
        {
            try {
                if (! _includeDescriptions && localName.equals("Description")) {
                    return;
                }
                // A Key is handled before the leaf test, since it never opens a table in the
                // combined layout.
                if (localName.equals("Key")) {
                    String value = getTextContent();
                    if ( IMDI2RDB.SEPARATE_KEYVALUE_TABLES ) {
                        // Separate layout: Name and Value go into the key's own table, which is
                        // then closed, just as administrateTableElement opened it.
                        currentTable.insert("Name", keyname, "VARCHAR(64)", ids);
                        currentTable.insert("Value", value, "VARCHAR(64)", ids);

                        currentTable = (RDBTable) tableStack.pop();
                        ids.pop();
                        tableDepth--;
                    } else {
                        // Combined layout: the column is named after the key. For INTEGER and
                        // DECIMAL columns, "Unknown" and "Unspecified" are stored as NULL rather
                        // than as text.
                        String column = IMDIRdbModel.toColumnName(keyname, "");
                        String type = IMDIRdbModel.toColumnType( keyname );
                        if (type.equals( "INTEGER") || type.equals( "DECIMAL")) {
                            if  (value.equalsIgnoreCase("Unknown") || value.equals("Unspecified")) {
                                value = null;
                            }
                        }

                        currentTable.insert(column, value, type, ids);
                    }
                } else if (localName.equals(lastElementName)
                        && !IMDIRdbModel.mcelements.contains(localName)) { // an empty one that opened a table is closed below
                    String vstr = null;
                    String value = getTextContent();
                    // A leaf that opened its own table stores its text there and closes that table
                    // at once.
                    if (IMDIRdbModel.mselements.contains(localName)) {                              
                        String column = IMDIRdbModel.toColumnName(localName, history);
                        currentTable.insert(column, value, IMDIRdbModel.toColumnType( localName), ids);
                        currentTable = (RDBTable) tableStack.pop();
                        ids.pop();                               
                        tableDepth--;                             
                    } else if (localName.equals("Age")) {                            
                        // age as years[;months[.days]], stored as decimal years
                        float y = 0;  
                        int months;
                        int days;
                        // "4;6" gives 4 + 6/12 = 4.5, and "4;6.15" gives 4 + 0.5 + 15/365 ≈ 4.541.
                        // "4" gives 4.0, and Unknown or Unspecified give NULL. A value such as
                        // "4.5" matches no branch and is stored as NULL. Non-numeric text throws,
                        // and the catch below sets status to false.
                        int isc = value.indexOf(";");
                        int ip = value.indexOf(".");
                        if (isc == -1 && ip == -1) {
                            if (value.equalsIgnoreCase("Unspecified") || value.equalsIgnoreCase("Unknown") ) {
                                 vstr = null;
                            } else {
                                y = new Float(value).floatValue();                                
                                vstr = Float.toString(y);
                            }
                        } else if (isc != -1 && ip == -1) {
                            y = new Float(value.substring(0,isc)).floatValue();
                            months = new Integer(value.substring(isc+1)).intValue();
                            
                            y += (months/12.0F);
                            vstr = Float.toString(y);
                        } else if (isc != -1 && ip != -1) {
                            y = new Float(value.substring(0,isc)).floatValue();
                            months = new Integer(value.substring(isc+1, ip)).intValue();
                            days = new Integer(value.substring(ip+1)).intValue();
                            y += (months/12.0F + days/365.0F);
                            vstr = Float.toString(y);
                        }
                        String column = IMDIRdbModel.toColumnName(localName, history);
                        currentTable.insert(column, vstr, IMDIRdbModel.toColumnType( localName ), ids);
                        
                    } else if (localName.endsWith("Link") && value.startsWith(".")) {
                        String column = IMDIRdbModel.toColumnName(localName, history);
                        try {
                            OurURL url = new OurURL( _currentURL, value);
                            value =  url.toString();                                    
                        } catch( MalformedURLException mue ) {
                            System.err.println("ERROR making url from " + value );
                        }
                        if (_root != null && value.startsWith(_root)) {
                            value = value.substring(_root.length());
                        }
                        currentTable.insert(column, value, IMDIRdbModel.toColumnType( localName ), ids);                                
                    } else {
                        String column = IMDIRdbModel.toColumnName(localName, history);
                        String type = IMDIRdbModel.toColumnType( localName );
                        if (type.equals( "INTEGER") || type.equals( "DECIMAL")) {
                            if  (value.equalsIgnoreCase("Unknown") || value.equals("Unspecified")) {
                                value = null;
                            }
                        }
                        currentTable.insert(column, value, IMDIRdbModel.toColumnType( localName ), ids);
                    }
                } else if (!IMDIRdbModel.mselements.contains(localName)
                        && IMDIRdbModel.mcelements.contains(localName)) {
                    currentTable = (RDBTable) tableStack.pop();
                    ids.pop();
                    tableDepth--;                        
                }

                // Every element pushed in startElement is popped here, and history again names the
                // parent path.
                historyStack.pop();
                history = "";
                for ( int i=0; i < historyStack.size(); i++) {
                    history = history + (String) historyStack.get(i);
                }
            } catch ( SQLException sqle ) {
                 System.err.println("SQLException: " + sqle);
                 status = false;
            } catch ( Exception e ) {
                 e.printStackTrace();
                 status = false;
            }
        }

        public void ignorableWhitespace(char[] s, int start, int i1)
        {
        }

        public void setDocumentLocator( Locator l)
        {
            _locator = l;
        }

        /**
         * Same lookup as in the corpus handler: the first attribute whose local name matches, or
         * null.
         */
        protected String getValue( Attributes atts, String str )
        {
            for (int i=0; i < atts.getLength(); i++) {
                if (atts.getLocalName(i).equals(str)) {
                    return atts.getValue(i);
                }
            }
            return null;
        }
    }
}
