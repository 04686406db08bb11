/*
 * Reads tool definitions from a validated XML configuration file into LocalToolEntry objects and
 * merges them with the registry defaults from LocalSystemTools. setConfiguration chooses the cache
 * directory and, when the file is missing there, copies it from a network URL or from a bundled
 * resource. The singleton constructor then parses that file, so setConfiguration must run first
 * for the chosen directory to take effect. A SAX content handler builds entries from Entry,
 * Resources and Command elements and keeps only those whose platform is a prefix of the current OS
 * name.
 */
package mpi.bc.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import mpi.bc.BCApp;
import mpi.bc.Browser;
import mpi.bc.OurURL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class provides services to read local tools definitions
 * from a xml file. Default applications found in the system registry
 * are added through LocalSystemTools.
 */
public class LocalTools {
    private static String defaultConfigFilePath = "/mpi/bc/tools/resources/";
    String _platform = null;

    /**
     * Defaults to the working directory until setConfiguration replaces it.
     */
    static File cacheDir = new File(".");
    public static File getConfigFile() {
        return new File(cacheDir, Browser.ltConfigFileName);
    }
    
    private Vector localToolEntries = new Vector(10);
    private Vector localSystemToolEntries;

    public String toString() {
        StringBuffer sb = new StringBuffer("LocalTools content:\n");
        for (int i = 0; i < localToolEntries.size(); i++) {
            sb.append("\t");
            sb.append(localToolEntries.get(i).toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    public static void setConfiguration(String configURL, String cacheDirName) {
        File cd = new File(cacheDirName);
        // The directory is kept only if it exists or can be created and is a directory; otherwise
        // cacheDir keeps its previous value, while the config file below is still looked up in cd.
        if ((cd.exists() || cd.mkdirs()) && cd.isDirectory()) {
	    cacheDir = cd;
            System.out.println("LocalTools: set local tools cache directory to " + cd);
	} else {
            System.err.println("LocalTools: directory " + cd + " does not exist");
	}
        File cfgFile = new File(cd, Browser.ltConfigFileName);
        // An existing cached file is not replaced. A network copy is tried first, and the bundled
        // default is used when the network is unavailable or that copy fails.
        if (!cfgFile.exists()) {
            if (BCApp.networkAvailable && configURL != null) {
                try {
            	    copyToCache(new OurURL(configURL+'/'+Browser.ltConfigFileName), cfgFile);
                    return;
                } catch (Exception e) {
                    System.err.println("LocalTools:setConfiguration; Cannot get config file from "+
                                    configURL+'/'+Browser.ltConfigFileName);
                }
            }
            OurURL cfgURL = null;
            try {
            	cfgURL = new OurURL(LocalTools.class.getResource
                                          (defaultConfigFilePath+Browser.ltConfigFileName));
            	copyToCache(cfgURL, cfgFile);
                System.out.println("LocalTools: copied default Local Tools config file from: "+cfgURL.toString());
            } catch (Exception e) {
                System.err.println("LocalTools:setConfiguration; Cannot get default "+
                                   Browser.ltConfigFileName+" from "+
                                   defaultConfigFilePath+Browser.ltConfigFileName+" "+cfgURL+"\n"+e);
            }
        }
    }

    private static LocalTools _me = null;
    
    /**
     * The os argument takes effect only on the first call; later calls return the same instance.
     */
    public static LocalTools getLocalTools(String os) {
        if (_me == null) {
        	_me = new LocalTools(os);
        }
        return _me;
    }
    
    private LocalTools(String os) {
        _platform = os;
        File cf = getConfigFile();
        if (cf.exists()) {
            // _status records whether parsing succeeded; a missing file leaves localToolEntries
            // empty.
            _status = read(cf);
        } else {
            System.err.println("Error can not find file: " + cf.getPath());
        }

        // System defaults are fetched in every case, so registry entries are available even
        // without a config file.
        LocalSystemTools lst = LocalSystemTools.getLocalSystemTools();
        localSystemToolEntries = lst.getSystemDefaults();
    }
    
    private boolean read(File file) {
        try {
            OurURL url = new OurURL("file", "", -1, file.getPath());
            return read(url);
        } catch (MalformedURLException mue) {
            return false;
        }
    }
    
    private boolean read(OurURL url) {
        // A new handler is set for each parse, because the shared static reader keeps whatever
        // handler was set last, and element state must start empty.
        xmlReader.setContentHandler(new LocalTools_CH());
        try {
	        System.out.println("LocalTools::read(): parsing file: " + url);
	        xmlReader.parse(url.toString());
        } catch (SAXException se) {
	        System.err.println("SAX error parsing file : " + url + '\n' + se + '\n' + se.getMessage());
        	se.printStackTrace();
	        	return false;
        } catch (IOException ioe) {
	        System.err.println("io error parsing file : " + url + '\n' + ioe);
	        	return false;
        } catch (Exception e) {
	        System.err.println("error parsing file : " + url + '\n' + e);
        	e.printStackTrace();
	        return false;
        }
        return true;
    }
    
    /**
     * Configured entries come first, then registry defaults, and both are filtered by exact class
     * name through matchesNode.
     */
    public Vector getLocalToolEntries(Class c) {
        Vector ents = new Vector(2);
        for (int i = 0; i < localToolEntries.size(); i++) {
            if (((LocalToolEntry)localToolEntries.get(i)).matchesNode(c)) {
                ents.add(localToolEntries.get(i));
            }
        }
        for (int j = 0; j < localSystemToolEntries.size(); j++) {
            if (((LocalToolEntry)localSystemToolEntries.get(j)).matchesNode(c)) {
                ents.add(localSystemToolEntries.get(j));
            }
        }
        return ents;
    }
    
    private File _cf = null;
    private boolean _status = false;
    
    // xml parsing
    static XMLReaderFactory xmlReaderFactory;
    static SAXParser saxParser;
    static XMLReader xmlReader;
    
    // set up a validating parser
    static {
        // Validation is switched on, so documents are validated while they are parsed; if the
        // reader cannot be created, the whole process exits.
        try {
            xmlReader = XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser" );
            xmlReader.setFeature("http://xml.org/sax/features/validation",true);
            
        } catch (Exception e) {
	        System.err.println("error in setting up parser "+e);
	        System.exit(0);
        }
    }
    
    private class LocalTools_CH implements ContentHandler {
        private Locator _locator;
        private String _elementTextContent = "";
        private LocalToolEntry lte; // the entry being constructed

        /**
         * SAX may deliver text in several chunks, so they are concatenated. Because startElement
         * clears the text, a Command's text is whatever follows its last start tag.
         */
        public void characters(char[] ch, int start, int length) {
        	String text = new String(ch, start, length);
	        _elementTextContent += text;
        }

        protected String getTextContent() {
            return new String(_elementTextContent.trim());
        }

        LocalTools_CH() {
        }

        public void startDocument() {
        }

        public void endDocument() {
        }
        public void processingInstruction(String target, String data) {

        }

        public void startPrefixMapping(String prefix, String uri) {
        }

        public void endPrefixMapping(String prefix) {
        }

        public void skippedEntity(String name) {
        }
        
        Vector _subItems = new Vector(10);

        Stack _itemStack = new Stack();
        Vector types = null;
        String nodeName = null, name = null, def = null, platform = null;
    	
        /**
         * Command copies the current nodeName, name, def and types, so the Entry attributes and a
         * Resources element must come before the Command they apply to. Every Command shares the
         * same types Vector until the next Resources element.
         */
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            _elementTextContent = "";
	        if (localName.equals("Entry")) {
                nodeName = getValue(atts, "Node");
                if (nodeName == null || nodeName.equals("")) {
                    System.err.println("no Node attribute for element Entry");
            	} else {
                    // Short Node values are mapped by prefix to node class names, e.g. "Sound" or
                    // "SoundFile" to mpi.bc.SoundFileNode; an unknown value is reported and kept
                    // as it is.
                    if (nodeName.startsWith("Info")) {
                        nodeName = "mpi.bc.InfoFileNode";
                    } else if (nodeName.startsWith("Session")) {
                        nodeName = "mpi.bc.SessionBCnode";
                    } else if (nodeName.startsWith("Corpus")) {
                        nodeName = "mpi.bc.CorpusBCnode";
                    } else if (nodeName.startsWith("Sound")) {
                        nodeName = "mpi.bc.SoundFileNode";
                    } else if (nodeName.startsWith("Video")) {
                        nodeName = "mpi.bc.VideoFileNode";
                    } else if (nodeName.startsWith("Picture")) {
                        nodeName = "mpi.bc.PictureFileNode";
                    } else if (nodeName.startsWith("Media")) {
                        nodeName = "mpi.bc.MediaFileNode";
                    } else if (nodeName.startsWith("Transcript")) {
                        nodeName = "mpi.bc.TranscriptFileNode";
                    } else {
                        System.err.println("LocalTools: unknown value for Node attribute: " + nodeName);
                    }
            	}
                def = getValue(atts, "Default");
                name = getValue(atts, "Name");
	        } else if (localName.equals("Command")) {
                lte = new LocalToolEntry();
                lte.nodeName = nodeName;
                lte.name = name;
                lte.platform = getValue(atts, "Platform");
                lte.types = types;
		        if (def != null && def.equalsIgnoreCase("true")) {
	                lte.def = true;
		        }
            } else if (localName.equals("Resources")) {
                types = new Vector(2);
                // Up to four attributes, MimeType1 to MimeType4, are added in order, and that
                // order decides which resource fills each numbered parameter in the command.
                if (getValue(atts, "MimeType1") != null) {
                    types.add(getValue(atts, "MimeType1"));
                }
                if (getValue(atts, "MimeType2") != null) {
                    types.add(getValue(atts, "MimeType2"));
                }
                if (getValue(atts, "MimeType3") != null) {
                    types.add(getValue(atts, "MimeType3"));
                }
                if (getValue(atts, "MimeType4") != null) {
                    types.add(getValue(atts, "MimeType4"));
                }
	        } else if (! localName.equals("LocalTools")) {
	            // just check whether the name of the root element is ok
	            System.err.println("LocalTool: unknown element found: " + localName);
	        }
        }
        
        public void endElement(String namespaceURI, String localName, String qName) {
	        if (localName.equals("Entry")) {
	        } else if (localName.equals("Resources")) {
            } else if (localName.equals("Command")) {
                lte.command = getTextContent();
                // Entries for other platforms are dropped here, using the same prefix test as
                // LocalToolEntry.matchesPlatform.
                if (_platform.startsWith(lte.platform)) {
                    localToolEntries.add(lte);
                }
                lte = null;
	        } else {
                // probably the root element, nothing to do here, 
                // don't complain as the name and contents are checked in startElement
            }
        }
        
        public void ignorableWhitespace(char[] ch, int start, int length) {
        }
        
        public void setDocumentLocator(Locator locator) {
	    	_locator = locator;
        }

        /**
         * Matches by local name and returns null when the attribute is absent, which callers treat
         * as not set.
         */
        protected String getValue(Attributes atts, String attName) {
	        for (int i = 0; i < atts.getLength(); i++) {
		        if (atts.getLocalName(i).equals(attName)) {
		            return atts.getValue(i);
                }
	        }
	        return null;
        }
    }
    /**
     * Creates missing parent directories, then copies the URL content in 1024-byte chunks. Any
     * IOException is reported and rethrown with its message, which makes setConfiguration fall
     * back to the bundled file after a failed network copy.
     */
    private static boolean copyToCache(OurURL url, File cf) throws IOException
    {
        try
        {
            InputStream is;
            FileOutputStream os;
            int n;
            byte[] b = new byte[1024];
            if (!cf.getParentFile().exists())
                cf.getParentFile().mkdirs();
            
            is = url.openStream();
            os = new FileOutputStream(cf);
            
            while ((n = is.read(b)) != -1)
                os.write(b, 0, n);
            
            os.close();
        
        } catch (IOException ioe) {
            System.err.println("copyToCache: Error copying "+url+" to "+cf.getPath());
            throw new IOException(ioe.toString());
        }

        System.out.println("copyToCache: Copied "+url+" to "+cf.getPath());
        return true;
    }
}
