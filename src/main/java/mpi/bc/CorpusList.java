/*
 * Reads a corpus list from XML into a Vector of BCNodeId entries and writes entries back out as
 * XML. One static SAX reader serves every instance. readFromXmlSpec gives that reader a fresh
 * CorpusList_CH and parses; the handler appends one entry at each closing CorpusItem or
 * SessionItem. getXmlSpec turns the entries back into markup by their className, and
 * writeToXmlSpec saves that text to a file.
 */
package mpi.bc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class CorpusList {	
	static XMLReaderFactory xmlReaderFactory;
	static SAXParser saxParser;
	/**
	 * The single reader shared by all instances; each readFromXmlSpec call replaces its content
	 * handler, so the reader holds the handler of the latest parse.
	 */
	static XMLReader xmlReader;
	static {
		try {
			// The reader is created by class name, so the Xerces parser must be on the classpath
			// or creation throws.
			xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// With validation off, the document is not checked against any DTD it names.
			xmlReader.setFeature("http://xml.org/sax/features/validation", false);
			// external entities are not resolved
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch(Exception e) {
			System.err.println("error in setting up parser "+e);
			// Setup failure ends the process with status 0 when the class is first loaded, so no
			// CorpusList can exist without a working reader.
			System.exit(0);
		}
	}
	
	/**
	 * Returns the live field rather than a copy, so changes the caller makes to the Vector show up
	 * in this list.
	 */
	public Vector getEntries() { return _entries; }
	public int size() { return _entries.size(); }
	
	private Vector _entries;
	CorpusList() {
		if(Browser.debug) System.out.println("CorpusList:constr(); Entering ");
		// The initial capacity is 100; the Vector grows past that as needed.
		_entries = new Vector(100);
		if(Browser.debug) System.out.println("CorpusList:constr; Leaving ; ");
	}
	CorpusList(OurURL url) {
		if(Browser.debug) System.out.println("CorpusList:constr(); Entering "+url);
		_entries = new Vector(100);
		// The return value is ignored, so on a parse error the list keeps whatever entries were
		// added before the failure, possibly none.
		readFromXmlSpec(url);
		if(Browser.debug) System.out.println("CorpusList:constr; Leaving ; ");
	}
	public CorpusList(Vector entries) {
		if(Browser.debug) System.out.println("CorpusList:constr(); Entering ");
		// Keeps the caller's Vector itself, so both sides see later additions.
		_entries = entries;
		if(Browser.debug) System.out.println("CorpusList:constr; Leaving ; ");
	}
	
	/**
	 * Returns the total entry count, including entries present before the call, or -1 on any parse
	 * error; entries added before the error stay in the list.
	 */
	int readFromXmlSpec(OurURL url) {
		// A new handler per parse means the attribute fields and text left from an earlier parse
		// cannot leak into this one.
		xmlReader.setContentHandler(new CorpusList_CH());
		
		try {
			xmlReader.parse(url.toString());
		} catch (SAXException se) {
			System.err.println("SAX error parsing file : "+url+'\n'+se.getMessage());
			return -1;
		} catch (IOException ioe) {
			System.err.println("io error parsing file : "+url+'\n'+ioe);
			return -1;
		} catch (Exception e) {
			System.err.println("error parsing file : "+url+'\n'+e);
			e.printStackTrace();
			return -1;
		}
		
		// Prints every entry, including any already in the list before this parse.
		for(int i=0; i < _entries.size(); i++) {
			System.out.println("Added: "+((BCNodeId)_entries.get(i)).path+" to selected corpus set");
		}
			return _entries.size();
	}
	
	private class CorpusList_CH implements ContentHandler {
		/*
		 * Collects CorpusItem and SessionItem elements into the entries of the corpus list;
		 * the element text content is used as the description.
		 */
		private Locator _locator;
		/**
		 * Collects text across several characters calls, because SAX may deliver one text run in
		 * pieces.
		 */
		private String _elementTextContent; 
		
		private String name;
		private String link;
		private String desc;
		private String searchService;
		private String corpusStructureService;
		
	  public void characters(char ch[], int start, int length)
		{
		  String text = new String(ch, start, length);
			// Pieces are concatenated; for example, "Corpus " followed by "one" gives "Corpus
			// one".
			_elementTextContent = _elementTextContent + text;
		}
		
		protected String getTextContent()
		{
			return new String(_elementTextContent.trim());
		}
		
		CorpusList_CH() {
			_elementTextContent = "";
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
		
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
			// Reset at every start tag, so the description is only the text after the last start
			// tag. For <CorpusItem>a<b/>c</CorpusItem>, the start of b clears "a" and the
			// description becomes "c".
			_elementTextContent = "";
			// Attributes are looked up by local name; any attribute that is absent is stored as
			// null.
			if (localName.equals("CorpusItem") || localName.equals("SessionItem")) {
				name = getValue(atts, "Name");
				link= getValue(atts, "Link");
				searchService= getValue(atts, "SearchService");
				corpusStructureService= getValue(atts, "CorpusStructureService");
			}			
		}

		
		public void endElement(String namespaceURI, String localName, String qName){
			if (localName.equals("CorpusItem")) {
				desc = getTextContent();
				// The class name stored here is the one getXmlSpec tests to choose the element it
				// writes back.
				_entries.add(new BCNodeId(name, link, searchService, corpusStructureService, "mpi.bc.CorpusBCnode", desc));
			} else if (localName.equals("SessionItem")) {
				desc = getTextContent();
				_entries.add(new BCNodeId(name, link, searchService, corpusStructureService, "mpi.bc.SessionBCnode", desc));
			} else if (localName.equals("DirectoryItem")) {
				// A DirectoryItem only sets the description; no entry is added for it.
				desc = getTextContent();
			}
		}
		
		public void ignorableWhitespace(char[] ch, int start, int length) {
		}
		
		public void setDocumentLocator(Locator locator) {
			_locator = locator;
		}
		
		protected String getValue(Attributes atts, String attName) {
			for(int i = 0; i < atts.getLength(); i++){
				// The first attribute whose local name matches wins; the method returns null when
				// none matches.
				if(atts.getLocalName(i).equals(attName)){
					return atts.getValue(i);
				}
			}
			return null;
		}
	};
	
	/**
	 * Prints each entry through its toString and returns the number printed.
	 */
	int list() {
		int i;
		for(i=0; i < _entries.size(); i++)
			System.out.println(_entries.get(i)+"\n");
		return i;
	}
	
	/**
	 * Only CorpusItem carries the service attributes; a corpus with its own services is one too.
	 * SessionItem and DirectoryItem write Name and Link only. Entries with any other class name
	 * are left out.
	 */
	String getXmlSpec() {
		final StringBuffer sb;
		int nwritten = 0;
		sb = new StringBuffer();
		sb.append("<CorpusList>\n");
		for(int i=0; i < _entries.size(); i++) {
			// Each element must be a BCNodeId, or the cast throws ClassCastException.
			String className = ((BCNodeId)_entries.get(i)).className;
			String path = ((BCNodeId)_entries.get(i)).path;
			String name = ((BCNodeId)_entries.get(i)).name;
			String searchService =((BCNodeId)_entries.get(i)).searchService;
			String corpusStructureService = ((BCNodeId)_entries.get(i)).corpusStructureService;
			String desc = ((BCNodeId)_entries.get(i)).desc;
			
			if(className.equals("mpi.bc.CorpusBCnode") || className.equals("mpi.bc.SrchCorpusBCnode")) {
				sb.append("<CorpusItem Name=\"");
				sb.append(XMLUtil.toStdEnt(name)+"\" Link=\"");
				sb.append(XMLUtil.toStdEnt(path)+"\" SearchService=\"");
				sb.append(XMLUtil.toStdEnt(searchService)+"\" CorpusStructureService=\"");
				sb.append(XMLUtil.toStdEnt(corpusStructureService)+"\">\n");
				sb.append(XMLUtil.toStdEnt(desc));
				sb.append("</CorpusItem>\n");
				nwritten++;
			} else if(className.equals("mpi.bc.SessionBCnode")) {
				sb.append("<SessionItem Name=\"");
				sb.append(XMLUtil.toStdEnt(name)+"\" Link=\"");
				sb.append(XMLUtil.toStdEnt(path)+"\">\n");
				// The trailing newline does not survive a round trip: reading trims it, so "x" is
				// written as "x\n" and read back as "x".
				sb.append(XMLUtil.toStdEnt(desc)+"\n");
				sb.append("</SessionItem>\n");
				nwritten++;
			} else if(className.equals("mpi.bc.DirectoryNode")) {
				sb.append("<DirectoryItem Name=\"");
				sb.append(XMLUtil.toStdEnt(name)+"\" Link=\"");
				sb.append(XMLUtil.toStdEnt(path)+"\">\n");
				// A DirectoryItem is written with no text, and reading does not turn it back into
				// an entry.
				sb.append("</DirectoryItem>\n");
				nwritten++;
			}
		}
		sb.append("</CorpusList>\n");
		return new String(sb);
	}
	
	/**
	 * Any existing file is replaced. Returns 0 on success, not the entry count, and -1 if the file
	 * cannot be created. The file is written in UTF-8, the parser's default for a file without a
	 * declaration.
	 */
	int writeToXmlSpec(File f) throws IOException {
		int nwritten = 0;
		// The result of delete is ignored; if the old file stays, createNewFile returns false and
		// the method returns -1.
		if(f.exists()) f.delete();
		if(f.createNewFile()) {
			OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			// The whole document is built in memory by getXmlSpec before anything is written.
			fw.write(getXmlSpec());
			fw.close();
		} else {
			System.err.println("CorpusList:writeFromXmlSpec; error creating "+f);
			nwritten = -1;
		}
		return nwritten;
	}
}
