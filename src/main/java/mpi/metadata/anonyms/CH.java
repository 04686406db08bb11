package mpi.metadata.anonyms;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import mpi.bc.BCApp;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A class for handling AnonymList data from xml files
 */
class CH implements ContentHandler {

    //Document locator
    protected Locator _locator;

    //Simple stack for keeping track of previous elements
    //so as to ensure current element is inside the right parent
    private Stack _lastElements = new Stack();
    private String _elementTextContent = "";
    protected boolean _status = true;

    /* whether the last element visited was recognized
    * as an Anonym or not
    */
    public boolean
        _element_recognised;

    private Vector _rootNodes;

    private static Hashtable htCodes = new Hashtable();

    XMLReader xmlReader;

    /**
     * Static and replaced on every AnonymList element, so getAnonymList returns the list from the
     * last parsed root. Anonym elements are added to whichever list is current.
     */
    private static AnonymList anonymlist = new AnonymList();

    //constructors
    public CH() {
    }

    public CH(File f) {
        try {
            // Creates the Xerces SAX parser by class name; this throws SAXException when that
            // class cannot be loaded.
            xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // do not resolve external entities
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(this);
            System.out.println("**** parsing file: " + f.getAbsoluteFile().toString());
            xmlReader.parse(new InputSource(f.getAbsoluteFile().toString()));
            // Reached only when parsing succeeds, and stores the bare file name without its
            // directory.
            anonymlist.setFilename(f.getName());
        } catch (SAXException se) {
            // Parse failures are only logged, not thrown. The list keeps whatever was read before
            // the error.
            System.err.println(" --> SAX error parsing file : " +
                               f.getAbsoluteFile().toString()+'\n' + se.getMessage());
        } catch (IOException ioe) {
            System.err.println("    **** **** **** --> io error parsing file : " +
                               f.getAbsoluteFile().toString()+'\n' + ioe);
        } catch (Exception e) {
            System.err.println(" --> error parsing file : " +
                               f.getAbsoluteFile().toString()+'\n' + e);
            e.printStackTrace();
        }
    }

    public static AnonymList getAnonymList() {
        return anonymlist;
    }

    /**
     * Callback method called on a sequence of characters between an
     * opening tag and a closing tag.
     *
     * <P>
     * Note: The `_elementTextContent` String holds the whole contents
     * of the current element -up until the point in time this method
     * is invoked)
     * <P>
     * @param ch[] char[] containing characters sequence.
     * @param start int representing starting position.
     * @param end int representing the number of characters.
     */
    public void characters(char ch[], int start, int end) {
      // The third argument is a character count, not an end index.
      String text = new String(ch, start, end);
      // Text is appended because the parser may deliver one text node in several calls.
      _elementTextContent = _elementTextContent + text;
    }

    /**
     * Callback method called at the beginning of the document to be parsed.
     */
    public void startDocument() {
    }

    /**
     * Callback method called at the end of the document to be parsed.
     */
    public void endDocument() {
    }

    /**
     * Callback method called once a new namespace prefix declaration
     * is encountered.
     *
     * @param prefix String used as namespace prefix.
     * @param uri String representing the global namespace identifier
     *
     */
    public void startPrefixMapping(String prefix, String uri) {
    }

    /**
     * Callback method called when existing namespace prefix declaration
     * is no longer valid.
     *
     * @param prefix String used as namespace prefix.
     *
     */
    public void endPrefixMapping(String prefix) {
    }

    /**
     * Callback method called on processing instructions.
     *
     */
    public void processingInstruction(String target, String data) {
    }

    /**
     * Callback method called by the parser if an entity is found and NOT processed.
     *
     */
    public void skippedEntity(String name) {
    }

    /**
     * Returns whether last element parsed was recognised or not.
     *
     */
    protected boolean elementRecognised() {
        return _element_recognised;
    }

    protected boolean status() {
        return _status;
    }

    /**
     * Callback method called at the beginning of each xml element.
     *
     * <P>
     * Note: 1) The _elementTextContent builder is reset at each
     * startElement() call
     * 2) expected elements are the following:
     *		0) AnonymList element with attributes: Fullname, Email, UserId, ProjectId, InstituteId
     *		1) Anonym element with attributes: InstituteId, ProjectId, UserId, Code, Name
     * <P>
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {

        //reset the element text content
        _elementTextContent = "";
        // set default value to true;
        _element_recognised = true;

        //record current element into `_lastElements` stack
        _lastElements.push(localName);

        // Missing root attributes are passed on as null.
        if (localName.equals("AnonymList")) {
            anonymlist = new AnonymList(getValue(atts, "Fullname"), getValue(atts, "Email"), getValue(atts, "UserId"), getValue(atts, "ProjectId"), getValue(atts, "InstituteId"));     
        }

        if (localName.equals("Anonym")) {
            if (BCApp.debug) {
                System.out.println("Anonyms: Creating new anonym");
            }

            // Code and Name are required. InstituteId, ProjectId and UserId may be null. An Anonym
            // lacking Code or Name is skipped and sets _status to false, and parsing continues.
            if (getValue(atts, "Code") != null && getValue(atts, "Name") != null) {
                String instituteid = getValue(atts, "InstituteId");
                String projectid = getValue(atts, "ProjectId");
                String userid = getValue(atts, "UserId");
                String code = getValue(atts, "Code");
                String name = getValue(atts, "Name");
                anonymlist.setAnonym(new Anonym(instituteid, projectid, userid, code, name));
            } else {
                System.err.println("Error: CH; can't find a matching code and name");
                _status = false;
            }
        } else {
            // set flag to false
            _element_recognised = false;
        }
    }

    /**
     * Matches attributes by local name and returns the first match, or null when the attribute is
     * absent.
     */
    protected String getValue(Attributes atts, String attName) {
        for (int i = 0; i < atts.getLength(); i++) {
            if (atts.getLocalName(i).equals(attName)) {
                return atts.getValue(i);
            }
        }
        return null;
    }

    /**
     * Callback method called on closing tags like </tag>
     * <P>
     * @param localName local name of current element (w/o namespace prefix).
     */
    public void endElement(String namespaceURI, String localName, String qName) {

    _element_recognised = true;

    // verify matching opening/closing tags
    if (!((String)_lastElements.peek()).equals(localName)) {
        System.err.println("CH: Error expected: " + localName + " got " + _lastElements.peek());
        _status = false;
    }
    // The element is popped even after a mismatch, so the stack stays in step with the parser.
    _lastElements.pop();

    // Only Anonym counts as recognised; every other element, including AnonymList, clears the
    // flag.
    if (localName.equals("Anonym")) {
        // nothing to be done
    } else {
        //non recognized element
        _element_recognised = false;
    }
}

/**
 * Callback method to receive notification of ignorable whitespace in element content. Ignored!
 *
 *
 */
public void ignorableWhitespace(char[] ch, int start, int end) {
}

/**
 * Receive an object for locating the origin of SAX document events.
 *
 */
public void setDocumentLocator (Locator locator) {
    _locator = locator;
}


}
