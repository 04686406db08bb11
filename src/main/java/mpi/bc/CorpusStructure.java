package mpi.bc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * CorpusStructure represents a hierarchical organisation of corpora,
 * subcorpora and sessions.
 *
 */

public class CorpusStructure  {

    protected CORPUS corpus = null;
    protected String  _searchService = null;
    protected String  _corpusStructureService = null;
    protected String _corpusRoot=null;
    protected String _topCorpus=null;
    protected boolean _existsAsFile = false; // set to true when the structure is read from a file
    protected String		corpus_id = "";

    static Hashtable _csHash = new Hashtable();

    public boolean existsAsFile () { return _existsAsFile; }

    /**
     * print out the contents of a CorpusStructure
     */

    public String print () {
	// One line per entry, prefixed CS, C or S by table, in Hashtable order.
	StringBuffer sb = new StringBuffer();
	for (Enumeration ke = _corpusStructureHash.keys(); ke.hasMoreElements();) {
		String key = (String) ke.nextElement();
		sb.append("CS " + key);
		sb.append(": " + _corpusStructureHash.get(key));
		sb.append("\n");
	}
	for (Enumeration ke = _corpusHash.keys(); ke.hasMoreElements();) {
		String key = (String) ke.nextElement();
		sb.append("C " + key);
		sb.append(": " + _corpusHash.get(key) );
		sb.append("\n");
	}
	for (Enumeration ke = _sessionHash.keys(); ke.hasMoreElements();) {
		String key = (String) ke.nextElement();
		sb.append("S " + key);
		sb.append(": " + _sessionHash.get(key));
		sb.append("\n");
	}
	return sb.toString();
    }

    /**
     * reads the XML corpus specification at urlstr into this structure,
     * unless the corpus is already present
     */

    public void addToCorpusStructure (String urlstr) {
	System.out.println("CorpusStructure: addToCorpusStructure " + urlstr + " is already present " + isCorpusInStructure(urlstr)  );
	// The URL is built only to reject a malformed name before parsing.
	if (!isCorpusInStructure (urlstr)) {
		try {
	        OurURL url = new OurURL(urlstr);
		// read corpusstructure file

		readFromXmlSpec(urlstr);

		} catch (MalformedURLException e) {
			System.err.println("CorpusStructure: error creating URL from: " +
				urlstr);
	        }
	}
    }


    /**
     * Records only the outcome of the most recent readFromXmlSpec call.
     */
    private boolean _status = false;
    void readFromXmlSpec (String urlstr) {
	long starttimer = System.currentTimeMillis();
	// The shared static reader gets a new handler on each call, so parses must not overlap.
	xmlReader.setContentHandler(new CorpusStructure_CH(this,urlstr));
      try {
        System.out.println("readFromXmlSpec: parsing: "+urlstr);
	xmlReader.parse(urlstr);
	//tbd: handle loading errors and exceptions properly
	//giving proper warnings about the cause of the problem
	_status = true;
      } catch (SAXException se) {
	System.err.println("SAX error parsing file : "+urlstr+'\n'+se.getMessage());
	_status = false;
      } catch (IOException ioe) {
	System.err.println("io error parsing file : "+urlstr+'\n'+ioe);
	_status = false;
      } catch (Exception e) {
	System.err.println("error parsing file : "+urlstr+'\n'+e);
        e.printStackTrace();
	_status = false;
      }
	long endtimer = System.currentTimeMillis();
	long duration = endtimer - starttimer;
	System.out.println("CorpusStructure:readFromXmlSpec: initialising from file "+urlstr+ " took "+duration+" ms");
   }

   private static class CorpusStructure_CH implements ContentHandler {


	private Locator _locator;
	private String _elementTextContent = "";

	public void characters (char[] ch, int start, int end) {
		// The third argument is used as a character count. Text is accumulated because SAX may
		// deliver one element's text in several calls.
		String str = new String(ch,start,end);
		_elementTextContent = _elementTextContent + str;
	}

	protected String getTextContent() {
		return new String(_elementTextContent.trim());
	}

	CorpusStructure_CH(CorpusStructure cs, String filename) {
		corpusStructure = cs;
		memyself = filename;
	}
	private String memyself;
	private CorpusStructure corpusStructure;
	private Vector _subcorpora;
	private String name;
	private String link;
	private String type;

	public void startDocument() {
		// nothing happens
	}

	public void endDocument() {
		// nothing to be done
	}

	public void processingInstruction(java.lang.String target, java.lang.String data) {
		// nothing to be done
	}

	public void startPrefixMapping(java.lang.String prefix,
  	java.lang.String uri) {
		// nothing to be done
	}
	public void endPrefixMapping(java.lang.String prefix) {
		// nothing to be done
	}
	public void skippedEntity(java.lang.String name) {
		// nothing to be done
	}

	private boolean cont = true;

	public void startElement(java.lang.String namespaceURI,
 	java.lang.String localName,
 	java.lang.String qName,
 	org.xml.sax.Attributes atts) {
		// Text is reset at every start tag, so getTextContent returns only the text since the most
		// recently opened element.
		_elementTextContent = "";
		if (cont) {
			if (localName.equals("METATRANSCRIPT")) {
				type = getValue(atts,"Type");
				// A CORPUS document collects its CorpusLink targets. A SESSION document registers
				// this file as a session with no annotation. In both the SESSION case and any
				// other type, cont becomes false and the rest of the document is ignored.
				if (type.equals("CORPUS")) {
					cont = true;
					_subcorpora = new Vector(4);
				} else if (type.equals("SESSION")) {
					corpusStructure.addSession (memyself,null);
					cont = false;
				} else {
					cont = false;
				}
			} else if (localName.equals("CorpusLink"))
				name = getValue(atts,"Name");
		}
	}

	public void endElement(java.lang.String namespaceURI,
		java.lang.String localName,
		java.lang.String qName) {

		if (cont) {
			if (localName.equals("CorpusLink")) {
				link = getTextContent();
				try {
				link = CORPUS.remDoubleSlash(link);
				// Links are resolved against this document's URL, so relative links are taken to
				// be relative to the document.
				OurURL url = new OurURL(new OurURL(memyself),link);
				_subcorpora.add(url.toString());
				} catch (MalformedURLException mue) {
				System.err.println("CorpusStructure_CH: error making URL from " + link);
				}
			} else if (localName.equals("METATRANSCRIPT")) {
				corpusStructure.addCorpus(memyself,_subcorpora);
  			}
		}

	}

	public void ignorableWhitespace(char[] ch, int start, int end) {
		// nothing to be done
	}

	public void setDocumentLocator(Locator locator) {
		_locator = locator;
	}

	/**
	 * Matches on local name and returns null when the attribute is absent.
	 */
	protected String getValue(Attributes atts, String str) {
		for (int i=0; i<atts.getLength(); i++){
			if (atts.getLocalName(i).equals(str))
				return atts.getValue(i);
			}
		return null;
	}

	}

	private Hashtable _corpusHash  = new Hashtable();
	private Hashtable _sessionHash = new Hashtable();
	private Hashtable _corpusStructureHash = new Hashtable();
	private Vector allConnectedCorpusStructures = new Vector();
	private File corpusListingFile;

	/**
	 * First insertion wins, and a corpus already present is ignored. The subcorpora vector is
	 * normalised in place and stored, not copied.
	 */
	public void addCorpus (String corpus, Vector subcorpora) {
		corpus = CORPUS.remDoubleSlash(corpus);
		for (int i=0;i<subcorpora.size();i++) {
			subcorpora.set(i,CORPUS.remDoubleSlash((String)subcorpora.elementAt(i)));
		}
		if (!isCorpusInStructure(corpus))
			_corpusHash.put(corpus,subcorpora);
	}

	public void addCorpusStructure (String corpus, String corpusStructureService) {
		corpus = CORPUS.remDoubleSlash(corpus);
		corpusStructureService = CORPUS.remDoubleSlash(corpusStructureService);
		// The check looks in _corpusHash, so a CS entry is dropped when the same name is already a
		// plain corpus. A repeated CS name replaces the earlier service.
		if (!isCorpusInStructure(corpus))
			_corpusStructureHash.put(corpus, corpusStructureService);
	}

	public void addSession(String session, String annotation) {
		session = CORPUS.remDoubleSlash(session);
		// Hashtable cannot hold null values, so a missing annotation is stored as "".
		// isSessionInStructure still finds such sessions because it tests for null.
		if (annotation!=null)
			annotation = CORPUS.remDoubleSlash(annotation);
		else
			annotation = "";
		if (!isSessionInStructure(session))
			_sessionHash.put(session, annotation);
	}

	public boolean isCorpusInStructure (String corpus) {
		corpus = CORPUS.remDoubleSlash(corpus);
		boolean isIn = false;
		// A key stored relative to the corpus root also matches. With root "file:/c/",
		// "file:/c/a.imdi" is looked up as "a.imdi".
		if ( _corpusHash.get(corpus)!= null ) {
				isIn = true;
		} else if (_corpusRoot!=null &&
		corpus.startsWith(_corpusRoot) &&  _corpusHash.get(corpus.substring(_corpusRoot.length())) != null ) {
				isIn = true;
		}
		return isIn;
	}

	public boolean isSessionInStructure (String session) {
		session = CORPUS.remDoubleSlash(session);
		boolean isIn = false;
		if ( _sessionHash.get(session) != null  ) {
			isIn = true;
		} else if (_corpusRoot!=null &&
		session.startsWith(_corpusRoot) && _sessionHash.get(session.substring(_corpusRoot.length())) != null   ) {
			isIn = true;
		} else {
			isIn = false;
		}
		return isIn;
	}

	static XMLReaderFactory xmlReaderFactory;
	static SAXParser saxParser;
	static XMLReader xmlReader;
	static { //static template parser
	   try {
		 xmlReader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader
		("org.apache.xerces.parsers.SAXParser");
		xmlReader.setFeature("http://xml.org/sax/features/validation",false);
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities",false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
	  } catch (Exception e) {
		System.err.println("error in setting up parser "+e);
		System.exit(0);
	  }
	}
	private String corpusID = "";


	/**
	 * get the corpusID, if set. Corpus types are now MPI and CGN,
	 * and generic (= something else)
	 */
	public String getCorpusID() {
		return corpusID;
	}

	/**
	 * Used to set the location of the corpus root on the local filesystem.
	 * @param root url or path of new path of corpus root
	 * @return url of new corpus root or null on failure
	 */
	public String setCorpusRoot(String root) {
		OurURL url;
		try {
			url = new OurURL(root);
		} catch (MalformedURLException e) {
			try {
				// A plain path that is not a URL is retried as a "file" URL.
				url = new OurURL("file","",-1,root); //try to make url with "file:" protocol
			} catch (MalformedURLException me) {
				System.err.println("CorpusStructure: ERROR creating corpusroot from: "
					+ root);
				return null;
			}
		}
		System.out.println("CorpusStructure: setCorpusRoot(): "+root);
		_corpusRoot = url.toString();
		// The stored root always ends with '/', so prefix stripping in the lookups leaves a
		// relative name.
		if (!_corpusRoot.endsWith("/")) _corpusRoot += "/";
		corpus.setCorpusRoot(_corpusRoot);
		return _corpusRoot;
	}

	/**
	 *  get the CorpusRoot for this CorpusStructure
	 */
	public String getCorpusRoot() {
		// With no top corpus but CS entries, the result joins each sub-structure's root with a
		// trailing ';', e.g. "a/;b/;", in Hashtable order.
		if (_topCorpus == null &&  _corpusStructureHash.size() != 0) {
			StringBuffer root = new StringBuffer("");
			// this CorpusStructure does not have a top corpus.
			// it means that there are only CorpusStructures to be explored
			// delegate this method to those subCorpusStructures
			for (Enumeration ke = _corpusStructureHash.keys(); ke.hasMoreElements();) {
				Object k = ke.nextElement();
				CorpusStructure cs =
					  get((String)_corpusStructureHash.get(k));
				root.append(cs.getCorpusRoot());
				root.append(";");
			}
			return root.toString();
		} else {
			// this CorpusStructure has a top corpus, so return it.
			return _corpusRoot;
		}
	}

	/**
	 *  get the SearchService for this CorpusStructure
	 */
	public String getSearchService() {
		// Same joining as getCorpusRoot: each sub-structure's service followed by ';'.
		if (_topCorpus == null &&  _corpusStructureHash.size() != 0) {
			StringBuffer services = new StringBuffer("");
			// this CorpusStructure does not have a top corpus.
			// it means that there are only CorpusStructures to be explored
			// delegate this method to those subCorpusStructures
			for (Enumeration ke = _corpusStructureHash.keys(); ke.hasMoreElements();) {
				Object k = ke.nextElement();
				CorpusStructure cs =
					  get((String)_corpusStructureHash.get(k));
				services.append(cs.getSearchService());
				services.append(";");
			}
			return services.toString();
		} else {
			// this CorpusStructure has a top corpus, so return it.
			return _searchService;
		}

	}

	public void setSearchService(String searchService) {
		_searchService = searchService;
	}

	private CorpusStructure( String urlstr, String type) throws MalformedURLException {
		System.out.println("CorpusStructure constr: called for: "+urlstr);
		_corpusStructureService=urlstr;
		if (type.equalsIgnoreCase("CGN")) {
			corpus = new CGN_CORPUS(urlstr);
		} else {
			corpus = new MPI_CORPUS(urlstr);
		}

		// The first structure ever constructed becomes the current one until setCurrent is called.
		if (_current == null) _current = this;
	}

	public String toString() {
		return _corpusStructureService;
	}


    static private CorpusStructure _lastCreated;
	/**
	 * returns the (cached) CorpusStructure object constructed from urlstr
	 * @returns CorpusStructure or null in case the construction of the object failed
	 */
	public static CorpusStructure get(String urlstr) {
		System.out.println("### CorpusStructure.get(): " + urlstr);
		return get(urlstr,"","","");
	}

	public static CorpusStructure get(String urlstr, String type, String corpusRoot, String cdRoot) {
		System.out.println("CorpusStructure get: "+urlstr+", "+type+", "+corpusRoot+", "+cdRoot);
		CorpusStructure cs = null;
		if (urlstr == null || urlstr.equals(""))  {
			System.out.println("### CorpusStructure.get(): urlstr = empty so get Browser.defCorpusStructure: " + Browser.defCorpusStructure);
			return Browser.defCorpusStructure;
		}
		urlstr = CORPUS.toURLstr(urlstr);
		// The cache key is the normalised string without a trailing ';', so "a.hry;" and "a.hry"
		// share one entry. A string with several ';'-separated parts becomes a composite structure
		// whose parts are fetched or built recursively and cached under their own names.
		if (urlstr.endsWith(";")) urlstr = urlstr.substring(0,urlstr.length()-1);
		if ((cs = (CorpusStructure)_csHash.get(urlstr))==null) {
			try {
				StringTokenizer tokenizer = new StringTokenizer(urlstr, ";");
				cs = new CorpusStructure(urlstr, type);
				if (tokenizer.countTokens()>1) { //there are multiple corpus structures
					while (tokenizer.hasMoreTokens()) {
						String u = tokenizer.nextToken();
						if (u.equals("")) continue;
						// get or make cs for u
						CorpusStructure css = get(u,type,corpusRoot,cdRoot);
						// Each part is registered under its own top corpus. This assumes the
						// part's get() returned non-null.
						cs.addCorpusStructure(css.getTopCorpus(), u);
						cs.allConnectedCorpusStructures.add(css);
					}
				} else {
					if (corpusRoot !=null && !corpusRoot.equals(""))
						cs.corpus.setCorpusRoot(corpusRoot);
					if (corpusRoot !=null && !corpusRoot.equals(""))
						cs.setCorpusRoot(corpusRoot);
					if (cdRoot !=null && !cdRoot.equals(""))
						cs.corpus.setCDRoot(cdRoot);
					cs.readCorpusStructureFromFile(urlstr);
				}
				_csHash.put(urlstr,cs);
				System.out.println("CorpusStructure: New CorpusStructure " + urlstr);
			} catch (MalformedURLException murle) {
				System.out.println("CorpusStructure: error no valid url for CorpusStructure from "+urlstr+"\n");
				cs = null;
			} catch (IOException ioe) {
				// A missing default.hry, or any other read error, still caches the half-built
				// structure, so later calls get it without retrying the read. Only a malformed URL
				// or another exception returns null and leaves the cache untouched.
				if (urlstr.endsWith("default.hry")) { // if default.hry was not present
					_csHash.put(urlstr,cs);
				} else { // it was another error ...
					System.out.println("CorpusStructure: IOError reading CorpusStructure from "+urlstr+"\n");
					ioe.printStackTrace();
                    JOptionPane.showMessageDialog(null,
                                                  "Error reading CorpusStructureService: "+ urlstr + "\nContinuing without structure info",
                                                  "Info",
                                                  JOptionPane.INFORMATION_MESSAGE);
                    _csHash.put(urlstr,cs);
				}
			} catch (Exception e) {
				System.out.println("CorpusStructure: Error creating CorpusStructure from "+urlstr+"\n"+e);
				e.printStackTrace();
				cs = null;
			}
		} else {
			// Only a cache hit updates _lastCreated and _default; a newly built structure changes
			// neither.
			System.out.println("CorpusStructure: got: " + urlstr + " from cache " + cs);
			_lastCreated = cs;
            if (_default == null)
                _default = cs;
		}
		return cs;
	}

     // the CorpusStructure last returned from the cache
         static public CorpusStructure lastCreated() {
             return _lastCreated;
         }

    /**
     * get the (MPI)corpus associated with this CorpusStructure
     */

    public CORPUS getCorpus() {
	return corpus;
    }
    public void setCorpus (CORPUS corpus) {
	this.corpus = corpus;
    }
    public CORPUS getCurrentCorpus() {
	return getCurrent().getCorpus();
    }

   /**
    * contains the current CorpusStructure
    */
    private static CorpusStructure _current;
    private static CorpusStructure _default;

    public static CorpusStructure getCurrent(){
    	return _current;
    	}

    public static void setCurrent(CorpusStructure cs) {
	_current = cs;
    }

    public static void setCurrent(String csname) {
        CorpusStructure cs;
    	// Falls back to the application default when get returns null. An empty name yields
    	// Browser.defCorpusStructure rather than null.
    	if ((cs = get(csname))==null) cs = _default; // if none set was (new file etc.) then get default
    	_current = cs;
    	System.out.println("CorpusStructure: current cs set to: "+cs.toString());
    }

    public static void setCurrent(String csname, CorpusStructure def) {
        CorpusStructure cs;
    	if ((cs = get(csname))==null) cs = def; // if none set was (new file etc.) then get default and not the default for the application
    	_current = cs;
    }

    private String toAbsolutePath (String abspath, String relpath) {
	try {
	OurURL url = new OurURL(new OurURL(abspath), relpath);
	return url.toString();
	} catch (Exception e) {
		System.err.println("CorpusStructure:createAbsolutePath: error creating url from: " +
		 abspath + " " + relpath);
		// On failure the relative part is returned unchanged.
		return relpath;
	}
    }

    /**
     * populates a CorpusStructure from a file
     */

    void readCorpusStructureFromFile(String urlstr) throws IOException, MalformedURLException {
	System.out.println("readCorpusStructureFromFile: " + urlstr);
	long starttimer = System.currentTimeMillis();
	OurURL url = null;
	BufferedReader br = null;
	try {
		// The gzipped file urlstr + ".gz" is tried first. Any IOException while opening it,
		// including a missing file or a bad gzip header, falls back to the plain file.
		url = new OurURL(urlstr+".gz"); // we assume there's a zipped version of the file

		InputStream istr;
		if (url.getProtocol().equals("file")) {
			// Strips the five characters of "file:", e.g. "file:/data/top.hry" becomes
			// "/data/top.hry".
			File ifile = new File (url.toString().substring(5)); //remove the protocol
			istr = new FileInputStream(ifile);
		    } else {
			istr = url.openStream();
		    }

		br = new BufferedReader(
				new InputStreamReader(
				new GZIPInputStream(istr)));
			System.out.println("CorpusStructure: zipped file: "+url.toString());
	} catch (IOException e) { // we try unzipped if the zipped one could not be opened for some reason
		url = new OurURL(urlstr);

		InputStream istr;
		    if (url.getProtocol().equals("file")) {
			File ifile = new File (url.toString().substring(5)); //remove the protocol
			istr = new FileInputStream(ifile);
		    } else {
			istr = url.openStream();
		    }

		br = new BufferedReader(
				new InputStreamReader(istr));
		System.out.println("CorpusStructure: normal file: "+url.toString());
	}
	    _existsAsFile = true ;

	    String line;
	    StringTokenizer st;
	    while ( (line=br.readLine()) != null) {
			// Lines starting with '$' are annotations. The LOCAL_ and REMOTE_ variants are chosen
			// by whether urlstr starts with "http:". Relative values are resolved against urlstr.
			if  ( line.startsWith("$") ) {
				// is an annotation
				if (line.startsWith("$REMOTE_CORPUSROOT") && urlstr.startsWith("http:")) {
					int start = line.indexOf("=");
					String root = deQuote(line.substring(start+1));
					root = toAbsolutePath(urlstr,root);
					if (!root.endsWith("/")) root = root + "/";
					setCorpusRoot(root);
					corpus.setCorpusRoot(root);
					System.out.println("CorpusStructure: CORPUSROOT = " + root);
				} else if (line.startsWith("$LOCAL_CORPUSROOT") && !urlstr.startsWith("http:")){
					int start = line.indexOf("=");
					String root = deQuote(line.substring(start+1));
					root = toAbsolutePath(urlstr,root);
					if (!root.endsWith("/")) root = root + "/";
					setCorpusRoot(root);
					//this makes the corpusroot known to the corpus
					corpus.setCorpusRoot(root);
					System.out.println("CorpusStructure: CORPUSROOT = " + root);
				} else if  (line.startsWith("$REMOTE_CDROOT") && urlstr.startsWith("http:")) {
					int start = line.indexOf("=");
					String root = deQuote(line.substring(start+1));
					root = toAbsolutePath(urlstr,root);
					if (!root.endsWith("/")) root = root + "/";
					corpus.setCDRoot(root);
					System.out.println("CorpusStructure: CD_ROOT = " + root);
				} else if (line.startsWith("$LOCAL_CDROOT") && !urlstr.startsWith("http:")) {
					int start = line.indexOf("=");
					String root = deQuote(line.substring(start+1));
					if (!root.endsWith("/")) root = root + "/";
					root = toAbsolutePath(urlstr,root);
					corpus.setCDRoot(root);
					Browser.useCDname = true;
					System.out.println("CorpusStructure: CD_ROOT = " + root);
				} else if (line.startsWith("$SEARCHSERVICE")) {
					int start = line.indexOf("=");
					String ss = deQuote(line.substring(start+1));
					ss = toAbsolutePath(urlstr,ss);
					_searchService = ss;
					System.out.println("CorpusStructure: SEARCHSERVICE = " + _searchService);
				} else if (line.startsWith("$LOCAL_SEARCHSERVICE") && !urlstr.startsWith("http:")){
					int start = line.indexOf("=");
					String ss = deQuote(line.substring(start+1));
					ss = toAbsolutePath(urlstr,ss);
					_searchService = ss;
					System.out.println("CorpusStructure: SEARCHSERVICE = " + _searchService);
				} else if (line.startsWith("$REMOTE_SEARCHSERVICE") && urlstr.startsWith("http:")) {
					int start = line.indexOf("=");
					String ss = deQuote(line.substring(start+1));
					ss = toAbsolutePath(urlstr,ss);
					_searchService = ss;
					System.out.println("CorpusStructure: SEARCHSERVICE = " + _searchService);
				} else if (line.startsWith("$CORPUSID")) {
					int start = line.indexOf("=");
					String id = deQuote(line.substring(start+1));
					// The corpus object is replaced, keeping its corpus root and CD root. C, CS
					// and S lines read before this line were resolved with the previous corpus
					// object, so $CORPUSID should come before them.
					if (id.equals("CGN")) {
						System.out.println("CorpusStructure: CORPUSID = CGN");
						corpusID = "CGN";
						CGN_CORPUS newcgncorpus = new CGN_CORPUS(urlstr);
						if (corpus.getCorpusRoot() != null) newcgncorpus.setCorpusRoot(corpus.getCorpusRoot());
						if (corpus.getCDroot() != null) newcgncorpus.setCDRoot(corpus.getCDroot());
						Browser.useCDname = true;
						newcgncorpus.useCDname = true;
						System.out.println("CorpusStructure: CDRoot = " + corpus.getCDroot());
						System.out.println("CorpusStructure: useCDname = " + Browser.useCDname);
						corpus = newcgncorpus;
					} else if (id.equals("MPI")) {
							System.out.println("CorpusStructure: CORPUSID = MPI");
							corpusID = "MPI";
							CORPUS newcorpus = new MPI_CORPUS(urlstr);
							if (corpus.getCorpusRoot() != null) newcorpus.setCorpusRoot(corpus.getCorpusRoot());
							if (corpus.getCDroot() != null) newcorpus.setCDRoot(corpus.getCDroot());
							corpus = newcorpus;
					} else {
						corpusID = id;
					}

				}

			} else {
				st = new StringTokenizer(line);
				Vector corpora = null;
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					// A C line is "C name sub1 sub2 ..." and consumes the rest of the line. A C
					// line with no name throws NoSuchElementException out of this method.
					if (token.equals("C")) {
						corpora = new Vector();
						String name = deQuote(st.nextToken());
						String key = corpus.toAbsoluteName(name);
						// the first corpus line gives the top corpus
						if (_topCorpus==null) _topCorpus = key;
						while (st.hasMoreTokens())
							corpora.add(corpus.toAbsoluteName(deQuote(st.nextToken())));
						// add (corpus,corpora) to the _corpusHash
						addCorpus(key,corpora);
					} else if (token.equals("CS")) {
						String name = deQuote(st.nextToken());
						String key = corpus.toAbsoluteName(name);
						String csfile = corpus.toAbsoluteName(deQuote(st.nextToken()));
						// add (key,csfile) to _corpusStructureHash
						addCorpusStructure(key,csfile);
					} else if (token.equals("S")) {
						// An S line is "S session [searchfile]". Without a search file, the corpus
						// derives one from the session name.
						String session = corpus.toAbsoluteName(deQuote(st.nextToken()));
						String seafile = "";
						try { seafile = corpus.toAbsoluteName(deQuote(st.nextToken())); }
						catch (NoSuchElementException e) {
							 // no search file given, derive it from the session
							 seafile = corpus.getSearchFileFromSession(session);
						 }
						 // add (session,seafile) to _sessionHash
						 addSession(session, seafile);
					} else {
						System.err.println("readCorpusStructureFromFile: error format; " + line + " " + token);
					}
				}
			} // line not comment
		} // per line
		long endtimer = System.currentTimeMillis();
		long duration = endtimer - starttimer;
		System.out.println("CorpusStructure:readCorpusStructureFromFile: subcorpora = "+
			_corpusHash.size() + ", sessions =" + _sessionHash.size() +
			", CorpusStructures = "  + _corpusStructureHash.size() + " in " +
			duration + " ms");
    }
    private String deQuote(String s) {
	// The string must be non-empty. If it starts with a quote, the first and last characters are
	// dropped, e.g. "'abc'" becomes "abc".
	if (s.charAt(0)=='\'' || s.charAt(0)=='"')
	    s = s.substring(1,s.length()-1); // delete quotes
	return s;
    }


    public String getTopCorpus() {
    	return _topCorpus;
        }

    public Vector getSubCorpora (String corpus) {
	return (Vector)_corpusHash.get(corpus);
    }

    //getSessionsFromCorpora takes as input a Vector of subcorpora and/or session selected in te interface
    // and get the subvectors and/or sessions under that corpora
    public Vector getSessionsFromCorpora (Vector corpora) {
	System.out.println("getSessionsFromCorpora: " + corpora);
	Vector sessionV= new Vector();
	Hashtable sessions = new Hashtable();
	SessionsFromCorpora(corpora,sessions);
	for (Enumeration sessionEnum = sessions.keys(); sessionEnum.hasMoreElements();) {
		sessionV.add(sessions.get(sessionEnum.nextElement()));
	}
	// Returns the collected session names.
	return new Vector(sessions.keySet());
    }
    /**
     * Recurses through subcorpora and collects session names as Hashtable keys, so duplicates
     * collapse. This assumes the corpus graph has no cycles.
     */
    private void SessionsFromCorpora(Vector corpora, Hashtable sessions) {
	if (corpora.size() == 0) return;
	Vector subcorpora;
	for (int i=0;i<corpora.size();i++) {
		String corpus = CORPUS.remDoubleSlash((String)corpora.get(i));
		if (isSpecialSearchResultCorpus(corpus)) {
			   // Code has introduced the possibility of selecting the search result corpus
				   // this corpus is constructed from selected search results from the search menu
				   // this corpus maps onto the selected sessions in the search result corpus
				   // this can be perceived as a virtual session to be fed to the session list
				   // because it can be processed further in the same way
				   // like a normal session.

				   // get the file names contained in this fake corpus
				   // can be more than 1.

				   System.out.println("SessionsFromCorpora: is Special Search Result Corpus: " +corpus);
				   Vector s = new Vector(10);
				   s = getSessionNamesFromResultCorpus(corpus, false);
				  for (int j=0;j<s.size();j++) {
					sessions.put(s.get(j),"");
				  }

		  // assuming that searchResultCorpus cannot be a subcorpus of a corpus
		  // so we continue
		  } else if ((subcorpora = (Vector)_corpusHash.get(corpus)) != null) {
		  	 if (subcorpora.size()>0) SessionsFromCorpora (subcorpora,sessions);
		  } else  if (_sessionHash.get(corpus) != null)
			sessions.put(corpus,"");
		 else {
			// A corpus that maps to another structure is resolved there, passing only this corpus
			// name.
			if (_corpusStructureHash.get(corpus) != null) {
				String path = (String)_corpusStructureHash.get(corpus);
				System.out.println("SessionsFromCorpora: corpus points to CS: "+path);
				CorpusStructure ncs = get(path);
				Vector cc = new Vector();
				cc.add(corpus);
				if (ncs != null) ncs.SessionsFromCorpora(cc,sessions);
		  	} else {  // maybe a subcorpus that points to another hierarchy???

				// An unknown name sends the whole selection to every connected structure.
				for (int j = 0; j<allConnectedCorpusStructures.size();j++)
					((CorpusStructure)allConnectedCorpusStructures.get(j)).SessionsFromCorpora(corpora,sessions);
		  	}

			// Tests the shared collection, so the message appears only when nothing at all has
			// been collected so far.
			if (sessions.size()==0) {
				System.out.println("CorpusStructure: Dead end corpus: " +corpus);
				//tbd: dead end corpus!!
			}
		}
	}
    }

    /**
     * get searchfile associated with the session name of corpusbrowsernodes in the corp vector
     */
    public Vector getSearchFilesFromCorpora (CorpusList cl) {
	Vector corpora= new Vector();
	Vector sessions = new Vector();

	Vector _entries = cl.getEntries();
	for (int i=0; i<_entries.size(); i++) {
		final String classname = ((BCNodeId)_entries.get(i)).className;
		// Only session, corpus and search-corpus nodes are used; other entries are logged and
		// skipped.
		if (classname.equals("mpi.bc.SessionBCnode") ||
		    classname.equals("mpi.bc.CorpusBCnode") ||
		    classname.equals("mpi.bc.SrchCorpusBCnode")) {
			corpora.add(((BCNodeId)_entries.get(i)).path);
		    } else {
			System.err.println("getSearchFilesFromCorpora: unexpected object in selectedNodes: " +
			    ((BCNodeId)_entries.get(i)).className);
		    }
	}
	return getSearchFilesFromCorpora(corpora);
    }

    /**
     * returns true if the name of the corpus denotes a special Code search result corpus
     * this kind is used as a temporary corpus in the session browser and links to
     * a session selection from a search result in the Search Menu
     */
   public static boolean isSpecialSearchResultCorpus(String corpus) {
	boolean result =true;
	// Backslashes become '/', so a cache dir "C:\cache" matches "file:C:/cache/SEARCH/",
	// "file:/C:/cache/SEARCH/" or "C:/cache/SEARCH/".
	String ncache = BCApp.cacheDir.replace('\\','/');
	if (!(corpus.startsWith("file:"+ ncache + "/SEARCH/") ||
	      corpus.startsWith("file:/"+ ncache + "/SEARCH/")||
	      corpus.startsWith(ncache + "/SEARCH/")))
		result = false;
	return result;
   }


    /**
     * gets the search file names  linked to the selected corpora
     * the names returned start with file: protocol
     */
    private Vector getSearchFilesFromCorpora (Vector c) {
	Vector corpora= new Vector();
	Vector searchFiles = new Vector();
	Hashtable sessions = new Hashtable();
	String corpus, session,seaurl;
	// A null or empty selection returns the search file of every session in this structure.
	if ((c == null) || (c.size()==0)) {
	    		//read all seahash values in (i.e. for directory level call )
	    		for (Enumeration sessionEnum = _sessionHash.keys(); sessionEnum.hasMoreElements();) {
				session = (String)sessionEnum.nextElement();
				seaurl = (String)_sessionHash.get(session);
				if (seaurl != null && !seaurl.equals(""))
 					searchFiles.add(seaurl);
				else System.err.println("CorpusStructure:getSearchFilesFromCorpora: cannot get searchfile for: " + session);
	    		}
		} else {
			for (int i=0;i<c.size();i++) {
				corpus = getCurrent().getCorpus().normalize((String)c.get(i));
				if (isSpecialSearchResultCorpus(corpus)) {
					Vector files = getSessionNamesFromResultCorpus(corpus,true);
					if (files != null && files.size() > 0) {
						for (int j=0; j < files.size(); j++) {
							session = (String)files.get(j);
							// check if session name contains ";" which separates name and speakercode
							// if so, retrieve the seaurl for only that part
							int l = -1;
							// A ';' separates a session name from a speaker code. The lookup uses
							// the name part and then appends the suffix back, e.g.
							// "file:/d/s1.imdi;AB" gives the search URL of "file:/d/s1.imdi"
							// followed by ";AB".
							if ((l = session.indexOf(';')) > -1) {
								seaurl = ((String)_sessionHash.get(session.substring(0,l)));
							} else {
								seaurl = ((String)_sessionHash.get(session));
							}
							if (seaurl != null && !seaurl.equals("")) {
								if (l > -1) seaurl = seaurl + session.substring(l);
 								searchFiles.add(seaurl);
							} else System.err.println("CorpusStructure:getSearchFilesFromCorpora: cannot get searchfile for: " + session + ", " + this);
						}
					} else corpora.add(corpus); // search result file is probably not available
				} else corpora.add(corpus);
			}
			SessionsFromCorpora(corpora,sessions);
			for (Enumeration sessionEnum = sessions.keys(); sessionEnum.hasMoreElements();) {
				session = (String)sessionEnum.nextElement();
				seaurl = (String)_sessionHash.get(session);
				if (seaurl != null && !seaurl.equals(""))
					searchFiles.add(seaurl);
				else System.err.println("CorpusStructure:getSearchFilesFromCorpora: cannot get searchfile for: " + session);
			}
		}



	if (searchFiles.size()==0)
		System.out.println("CorpusStructure: getSearchFilesFromCorpora() return , NO sea files available");
	else System.out.println("CorpusStructure: getSearchFilesFromCorpora() return " +
		searchFiles.size() + " files. First element is " + searchFiles.firstElement());
	return searchFiles;
    }

    /**
     * collect session names from result file in a Vector
     */
    private Vector getSessionNamesFromResultCorpus(String urlstr, boolean doSpeakerCodes ) {

	Vector sessions = null;
	OurURL url=null;
	BufferedReader br = null;
	try {
		sessions=new Vector(10);
		url = new OurURL(urlstr);
		br = new BufferedReader(new InputStreamReader(url.openStream()));
		_existsAsFile = true ;
		String line;
		while ( (line=br.readLine()) != null) {
			// Only lines "#SF name [Code=xx ...]" count. A name without "file:" or "http:" is
			// given "file:". With doSpeakerCodes, "#SF /d/s1.imdi Code=ab" yields
			// "file:/d/s1.imdi;AB".
			if  (line.startsWith("#SF ")) {
				StringTokenizer st = new StringTokenizer(line);
				st.nextToken(); // skip first token.
				String filename = deQuote(st.nextToken());
				if (!filename.startsWith("file:") && !filename.startsWith("http:")) filename = "file:"+filename;
				String session = filename;
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					if (doSpeakerCodes) {
						if (s.startsWith("Code=")) {
							session = session + ";" + deQuote(s.substring(5).toUpperCase());
						}
					}
				}
				sessions.add(session);
			}
		}
	}
	catch (MalformedURLException mue) { System.err.println("getSessionNamesFromResultCorpus: Error creating URL from " + urlstr); }
	catch (IOException e) {  System.err.println("getSessionNamesFromResultCorpus: Error opening file " + urlstr); }

	// On a read error, the names gathered before the error are returned. The result is null only
	// if the vector could not be created.
	return sessions;
   }


   public static File getLocalCorpusStructureService(CorSesBCnode node) {
	String urlstr = node.getFullPath();
	String name = null;
	//tbd: OS specific
	if (urlstr.indexOf('/') != -1)
		name = urlstr.substring(urlstr.lastIndexOf('/'));
	else name = urlstr;
 	File hryfile = new File(BCApp.searchDir,  name + ".hry");
 	System.out.println("getLocalCorpusStructureService(): checking existence of: " + hryfile);
	if (hryfile.exists()) return hryfile;
	else return null;
   }


	    public static File getLocalSearchService(CorSesBCnode node) {
 		String urlstr = node.getFullPath();
 		String name = null;
 		//tbd: OS specific
 		if (urlstr.indexOf('/') != -1)
 			name = urlstr.substring(urlstr.lastIndexOf('/'));
 		else name = urlstr;

 		// Same naming as the .hry lookup, with ".dbf" appended.
 		File dbffile = new File(BCApp.searchDir, name + ".dbf");
 		System.out.println("getLocalSearchService(): checking existence of: " + dbffile);
 		if (dbffile.exists()) return dbffile;
 		   else
 		return null;
 	}

    }
