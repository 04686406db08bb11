package mpi.metadata.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import mpi.bc.AuthenticatedHttpConnection;
import mpi.bc.OurURL;
import mpi.bc.StreamCopier;
import mpi.vocabs.SchemaCache;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The class for managing a single XML data file for the application. The
 * DOMParser class from Xerces parser is used.
 *
 * XmlFile.java
 *
 */
public class XmlFile {

    private StringBuffer buf;
    private File file;
    private boolean loaded = false;
    private ErrorHandler handler = new DefaultErrorHandler();
    private String encoding = "UTF-8";
    private Entities entities; //entities from internal doctype (of the file)
    private DocumentType doctype; //internal document type
    private boolean useSchema = true;
    private OurURL url;
    private boolean VALIDATE = false;
    /**
     * Static and shared by all instances: holds the URL of the most recent load, and
     * MyEntityResolver resolves every relative system id against it. It must be set before parse()
     * runs.
     */
    static String base;
    private Document xmldoc;
    private boolean validationFlag = true; // assume true

    /**
     * Creates an instance of XMLFile.
     */
    public XmlFile() {
    }

    /**
     * Creates an instace of XmlFile for this specific file.
     *
     * @param file the actual XML file
     */
    public XmlFile(File file) {
        this.file = file;
    }

    /**
     * Creates an instance of XmlFile using the specified encoding.
     *
     * @param encoding character encoding e.g. UTF-8 for this file
     */
    public XmlFile(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Creates a new instance of XMLFile
     *
     * @param file the actual XML file
     * @param encoding character encoding e.g. UTF-8 for this file
     */
    public XmlFile(File file, String encoding) {
        this.file = file;
        this.encoding = encoding;
    }

    /**
     * Create an instance of this class for the specified (reference to the)
     * file.
     *
     * @param file the actual XML file
     * @param useSchema a flag indicating whether a schema should be used to
     * parse or a DTD.
     */
    public XmlFile(File file, boolean useSchema) {
        this.file = file;
        this.useSchema = useSchema;
        handler = new DefaultSchemaErrorHandler();
    }

    /**
     * Sets the url for this file.
     *
     * @param url the http url of this file
     */
    public XmlFile(OurURL url) {
        this.url = url;
    }

    /**
     * Sets the url for this file.
     *
     * @param url the http url of this file
     * @param useSchema a flag indicating whether a schema should be used to
     * parse or a DTD.
     */
    public XmlFile(OurURL url, boolean useSchema) {
        this.url = url;
        this.useSchema = useSchema;
        handler = new DefaultSchemaErrorHandler();
    }

    /**
     * Create an instance of this class for the specified encoding,
     *
     * @param encoding character encoding e.g. UTF-8 for this file
     * @param useSchema a flag indicating whether a schema should be used to
     * parse or a DTD.
     */
    public XmlFile(String encoding, boolean useSchema) {
        this.encoding = encoding;
        this.useSchema = useSchema;
        handler = new DefaultSchemaErrorHandler();
    }

    /**
     * Create an instance of this class for the specified encoding,
     *
     * @param file the file on disk
     * @param encoding character encoding e.g. UTF-8 for this file
     * @param useSchema a flag indicating whether a schema should be used to
     * parse or a DTD.
     */
    public XmlFile(File file, String encoding, boolean useSchema) {
        this.file = file;
        this.encoding = encoding;
        this.useSchema = useSchema;
        handler = new DefaultSchemaErrorHandler();
    }

    /**
     * Clone this file. It will clone the buffer, file, url, entities,
     * doctype, flags and encoding. It will not clone handler, but an identity
     * copy of it.
     */
    public XmlFile cloneFile() {
        XmlFile xf = new XmlFile();
        try {
            xf.cloneprops(buf, file, loaded, handler, encoding, entities,
                    doctype, useSchema, url,
                    VALIDATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xf;
    }

    /**
     * Clones all given parameters
     */
    void cloneprops(StringBuffer buf,
            File file,
            boolean loaded,
            org.xml.sax.ErrorHandler handler,
            String encoding,
            Entities entities,
            DocumentType doctype,
            boolean useSchema,
            OurURL url,
            boolean validate) throws Exception {
        if (buf != null) {
            this.buf = new StringBuffer(buf.toString());
        }

        if (file != null) {
            // Rebuilt from parent and name so the clone holds its own File object for the same
            // path.
            this.file = new File(file.getParent(), file.getName());
        }

        this.loaded = loaded;
        this.handler = handler;
        this.encoding = new String(encoding);

        if (entities != null) {
            this.entities = entities.cloneEntities();
        }
        if (doctype != null) {
            this.doctype = doctype.cloneDocType();
        }
        this.useSchema = useSchema;
        if (url != null) {
            this.url = new OurURL(url.toString());
        }
        this.VALIDATE = validate;
    }

    /**
     * A local file takes precedence over the stored URL; if the file cannot be turned into a URL,
     * the stored URL is returned.
     */
    public OurURL getURL() {
        if (file != null) {
            try {
                return new OurURL(file.toURL());
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * Gets the encoding for this file.
     *
     * @return the encoding for this file
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the encoding for this file.
     *
     * @param encoding the encoding for this file.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public File getFile() {
        return file;
    }

    /**
     * Marks the content as not loaded, since it belonged to the previous file.
     */
    public void setFile(File file) {
        this.file = file;
        loaded = false;
    }

    /**
     * Loads the DOM tree from the file or url into memory and keeps it as the
     * current document.
     */
    public Document getDocument() throws FileNotFoundException,
            ParserConfigurationException,
            IOException,
            SAXException {
        Document xmldoc = load();
	this.xmldoc = xmldoc;
        return xmldoc;
    }
    
    /**
     * Get whatever document has been loaded
     */
    public Document getXMLDocument()  {

        return xmldoc ;
    }

    /**
     * Sets the document for the underlying file.
     */
    public void setDocument(Document xmldoc) throws IOException {
	save(xmldoc);
	this.xmldoc = xmldoc;
    }

    /**
     * Sets the document for the underlying file if ents for the doctype.
     */
    public void setDocument(Document xmldoc, Entities ents) throws IOException {
	save(xmldoc, ents);
	this.xmldoc = xmldoc;
    }

    /**
     * Loads the file into memory using the DOMParser. It also checks whether
     * the underlying file exists and has schema available to check
     */
    private Document load() throws FileNotFoundException,
            ParserConfigurationException,
            IOException,
            SAXException {
        Document xmldoc = null;
        buf = new StringBuffer();

        DOMParser parser = null;

        try {

            parser = new DOMParser();
            boolean jarfile = false;
            // A URL containing "jar!" points inside a jar archive; for such a source both DTD
            // validation and schema validation are switched off below.
            if (url != null && url.toString().indexOf("jar!") >= 0) { // temp hack
                jarfile = true;
            }
            // set up the feature
            parser.setFeature(
                    "http://apache.org/xml/features/dom/defer-node-expansion",
		    true);
            parser.setFeature(
                    "http://xml.org/sax/features/validation",
                    validationFlag && !jarfile);
            parser.setFeature("http://xml.org/sax/features/namespaces", true);

            parser.setFeature(
                    "http://apache.org/xml/features/validation/schema",
                    !jarfile);
            // External general and parameter entities are not loaded while parsing.
            parser.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            parser.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);

            parser.setEntityResolver(new MyEntityResolver());
            // The error handler is installed only when VALIDATE is true; otherwise the parser
            // keeps its default error handling.
            if (VALIDATE) {
                parser.setErrorHandler(handler);
            }



            if (file != null) { // if loading from a local file on disk

                // Copies the bundled schema next to the file if it is not already there, so
                // validation can find it.
                testForSchema(file);

                if (useSchema) {
                    String xsdf = file.getParent() + "/" + IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME;
                    if ((new File(xsdf)).exists() == false) {
                        // should be in jar...
                        new DTDPutter(file, IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME);
                    }
                }

                // Must be assigned before parse() because MyEntityResolver reads it during
                // parsing.
                try {
                    // used by custom entity resolver
                    XmlFile.base = file.toURL().toString();
                } catch (MalformedURLException me) {
                } // dont worry about it

                // replace "&" with "^" for non-predefined entities
                // so they don't get broken by the xerces entity resolver.
                PipedOutputStream pout = new PipedOutputStream();
                PipedInputStream pin = new PipedInputStream(pout);
                FileInputStream fin = new FileInputStream(file);
                (new EntityCheckThread(fin, pout)).start();
                InputSource is = new InputSource(pin);
                is.setSystemId(XmlFile.base);
                parser.parse(is);
                xmldoc = parser.getDocument();
                encoding = getEncoding(file);

            } else if (url != null) { // if loading from an online repository
                testForSchema(url);
                XmlFile.base = url.toString();
                AuthenticatedHttpConnection ahc = new AuthenticatedHttpConnection(url, new javax.swing.JFrame(), false, true);
                // replace "&" with "^" for non-predefined entities
                // so they don't get broken by the xerces entity resolver.
                PipedOutputStream pout = new PipedOutputStream();
                PipedInputStream pin = new PipedInputStream(pout);
                (new EntityCheckThread(ahc.getInputStream(), pout)).start();
                InputSource is = new InputSource(pin);
                is.setSystemId(url.toString());
                parser.parse(is);
                xmldoc = parser.getDocument();
            } else {
                System.out.println("No url or file to parse.");
            }
        } catch (IOException e) {
            // add a schema or DTD reference to the file and parse it again
            if (file != null) {
                if (useSchema) {
                    new DTDPutter(file, IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME);
                } else {
                    new DTDPutter(file);
                }
                if (parser != null) {
                    try {
                        // used by custom entity resolver
                        XmlFile.base = file.toURL().toString();
                    } catch (MalformedURLException me) {
                    } // dont worry about it

                    // replace "&" with "^" for non-predefined entities
                    // so they don't get broken by the xerces entity resolver.
                    PipedOutputStream pout = new PipedOutputStream();
                    PipedInputStream pin = new PipedInputStream(pout);
                    FileInputStream fin = new FileInputStream(file);
                    (new EntityCheckThread(fin, pout)).start();
                    InputSource is = new InputSource(pin);
                    is.setSystemId(XmlFile.base);

                    parser.parse(is);
                    xmldoc = parser.getDocument();
                }
                encoding = getEncoding(file);
            }
        }

        // The source is read a second time as raw text so DocumentType can recover the internal
        // DOCTYPE and entities, which the DOM does not keep in a form save() reuses. buf is set to
        // null at the end, so it never keeps the text after load().
        if (file != null) {

            FileReader finputstream = new FileReader(file);
            char b[] = new char[1024];
            int r = 0;

            while (r != -1) {

                r = finputstream.read(b, 0, 1024);
                if (r > 0) {
                    buf = buf.append(b, 0, r);
                }
            }
            finputstream.close();

            loaded = true;
            doctype = new DocumentType(new String(buf), file);
            finputstream = null;

        } else if (url != null) {
            AuthenticatedHttpConnection ahc = new AuthenticatedHttpConnection(url, new javax.swing.JFrame(), false, true);

            InputStream ins = ahc.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(ins));
            String inputLine;
            String str = "";
            while ((inputLine = in.readLine()) != null) {
                // Lines are joined with no separator, so the text given to DocumentType has its
                // line breaks removed.
                str += inputLine;
            }
            in.close();

            loaded = true;
            doctype = new DocumentType(str, url);

        }

        parser = null;
        buf = null;
        System.gc();
        return xmldoc;

    }

    /**
     * Writes the bundled schema into the directory of the given file when none exists there.
     * Failures are only printed and never stop loading or saving.
     */
    private static void testForSchema(File file) {
        try {
            System.out.println(
                    "[XmlFile] Testing for XML Schema availability.");

            if (file == null) {
                return; // NO-OP
            }

            File xsdfile = new File(file.getParentFile(),
                    IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME);

            if (!xsdfile.exists()) {
                OurURL url = new OurURL(XmlFile.class.getResource(
                        IMDIDocumentFactory.IMDI_SCHEMA_PATH
                        + IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME));
                System.out.println("[XmlFile]  Putting Schema at " + url);
                System.out.println("[XmlFile]  in " + xsdfile);
                StreamCopier.copy(url.openStream(),
                        new FileOutputStream(xsdfile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A leading "file:" is stripped so the remainder can be used as a local path; the schema is
     * then placed in that path's parent directory.
     */
    private static void testForSchema(OurURL fileurl) {
        try {
            String filename = fileurl.toString();
            if (filename.startsWith("file:")) {
                filename = filename.substring(5);
            }

            File file = new File(filename);

            System.out.println("[XmlFile] Testing for XML Schema availability: "
                    + filename);

            if (file == null) {
                return; // NO-OP
            }

            File xsdfile = new File(file.getParentFile(),
                    IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME);

            if (!xsdfile.exists()) {
                OurURL url = new OurURL(XmlFile.class.getResource(
                        IMDIDocumentFactory.IMDI_SCHEMA_PATH
                        + IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME));
                System.out.println("[XmlFile]  Putting Schema at " + url);
                System.out.println("[XmlFile]  in " + xsdfile);
                StreamCopier.copy(url.openStream(),
                        new FileOutputStream(xsdfile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the internal doctype (including internal entities) of the file at
     * load time.
     *
     * @return the doctype
     */
    public DocumentType getDocType() {
        return doctype;
    }

    /**
     * Sets the internal doctype (including internal entities) of the file at
     * load time.
     *
     * @param doctype he doctype
     */
    public void setDocType(DocumentType doctype) {
        // A null doctype is ignored and the current one is kept; a non-null one is bound to this
        // file when a file is set.
        if (doctype != null) {
            this.doctype = doctype;
            if (getFile() != null) {
                doctype.setFile(getFile());
            }
        }
    }

    /**
     * Returns the charset of the current file. Syntax expressions are used to
     * find if there is any encoding syntax in the file.
     *
     * @param f the file
     * @return the charset for this file.
     */
    private String getEncoding(File f) {
        String newEnc = encoding;
        /* reads characters from this file
         until there is an encoding specified.
         After break, it looks for the encoding string
         */

        try {

            int c = 0;
            int lastc = 0;
            FileReader in = new FileReader(f);
            String str = "";
            while ((c = in.read()) != -1) {
                // at the end of a line
                if (((lastc == '\r') && (c != '\n'))
                        || (lastc == '\n')) {
                    int ind = str.indexOf("encoding");
                    if (ind < 0) {
                        ind = str.indexOf("ENCODING");
                    }
                    if (ind < 0) {
                        ind = str.indexOf("Encoding");
                    }
                    if (ind >= 0) {
                        int quo1 = str.indexOf("\"", ind);
                        if (quo1 < 0) {
                            quo1 = str.indexOf("'", ind);
                        }
                        int quo2 = str.indexOf("\"", quo1 + 1);
                        if (quo2 < 0) {
                            quo2 = str.indexOf("'", quo1 + 1);
                        }
                        if (quo1 > 0 && quo2 > 0) {
                            newEnc = str.substring(quo1 + 1, quo2);
                        }

                        // Returns as soon as the keyword is seen, even when no quoted value
                        // followed, in which case the current encoding is kept.
                        return newEnc;
                    } else {
                        str = ""; // ready for the next line..
                    }

                } else {
                    str += (char) c;
                }
                lastc = c;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newEnc;
    }

    /**
     * Save the DOM tree to the file.
     *
     * @param doc the document to save
     */
    private void save(Document doc) throws IOException {

        try {

            testForSchema(file);


            // Requires the Xerces DocumentImpl; another Document implementation fails this cast.
            DocumentImpl xmldoc = (DocumentImpl) doc;

            OutputFormat format = new OutputFormat(xmldoc, encoding, true);
            format.setDoctype(null, null);

            format.setLineWidth(0);

            StringWriter stringOut = new StringWriter();

            XMLSerializer serial = new XMLSerializer(stringOut, format);
            serial.asDOMSerializer();

            // The DOCTYPE of the DOM is dropped (the format above takes none) and rebuilt from
            // this.doctype below.
            serial.serialize(xmldoc.getDocumentElement());
            String xmlstr = stringOut.toString();
            OutputStreamWriter out = new OutputStreamWriter(
                    new FileOutputStream(file), encoding);

            // Without a loaded doctype, one is derived from the file so ids and entities can still
            // be written.
            if (doctype == null) {
                doctype = new DocumentType(file);
            }

            // Position just past the "?>" of the XML declaration that the serializer writes; the
            // DOCTYPE is spliced in there.
            int pos = xmlstr.indexOf('>', xmlstr.indexOf("<?xml")) + 1;

            // With public id "P" and system id "S" this gives: PUBLIC "P" "S", with only "S":
            // SYSTEM "S". XML has no form for a public id alone, so it is then left out.
            String id = "";
            if ((doctype.getPublicId() != null) && (!doctype.getPublicId().equals("")) && (doctype.getSystemId() != null) && (!doctype.getSystemId().equals(""))) {
                id += "PUBLIC \"" + doctype.getPublicId() + "\" ";
            }

            if ((doctype.getSystemId() != null) && (!doctype.getSystemId().equals(""))) {
                id += (id.equals("") ? "SYSTEM \"" : "\"") + doctype.getSystemId() + "\" ";
            }

            Entities enti = doctype.getEntities();

            String docstr = "\n<!DOCTYPE METATRANSCRIPT "
                    + id + "[" + enti.getInternalSubset() + "]>";

            xmlstr = xmlstr.substring(0, pos) + docstr + xmlstr.substring(pos);

            // Reverses the "&" to "^" substitution that loading does for "...Prefix;" entity
            // references; other carets are text and stay.
            xmlstr = xmlstr.replaceAll("\\^([^;&^<>\\s]*Prefix;)", "&$1");

            
           // go for the xmlstr write
            out.write(xmlstr, 0, xmlstr.length());
            out.close();


            // Runs after the file is already written; a parse or validation failure is shown in a
            // dialog, not thrown, and the written file is kept.
            testFile(file);

            xmldoc = null;
            format = null;
            stringOut = null;
            serial = null;
            xmlstr = null;
            out = null;
            enti = null;
            docstr = null;
            System.gc();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    private void save(Document doc, Entities ents) throws IOException {
        try {


            testForSchema(file);

            // Entities already in the current doctype are copied into the caller's ents,
            // overwriting entries with the same key, so the loaded entities win over those passed
            // in. The caller's object is modified.
            if (ents != null) {
                Entities or;
                if (doctype != null) {
                    or = doctype.getEntities();
                } else {
                    or = new Entities();
                }
                Enumeration enumeration = or.keys();
                while (enumeration.hasMoreElements()) {
                    String key = (String) enumeration.nextElement();
                    String ent = (String) or.get(key);
                    ents.put(key, ent);
                }
            }
            DocumentImpl xmldoc = (DocumentImpl) doc;

            OutputFormat format = new OutputFormat(xmldoc, encoding, true);
            format.setDoctype(null, null);

            format.setLineWidth(0);

            StringWriter stringOut = new StringWriter();

            XMLSerializer serial = new XMLSerializer(stringOut, format);
            serial.asDOMSerializer();

            serial.serialize(xmldoc.getDocumentElement());
            String xmlstr = stringOut.toString();
            OutputStreamWriter out = new OutputStreamWriter(
                    new FileOutputStream(file), encoding);

            if (doctype == null) {
                doctype = new DocumentType(file);
            }

            int pos = xmlstr.indexOf('>', xmlstr.indexOf("<?xml")) + 1;

            String id = "";
            if ((doctype.getPublicId() != null) && (!doctype.getPublicId().equals("")) && (doctype.getSystemId() != null) && (!doctype.getSystemId().equals(""))) {
                id += "PUBLIC \"" + doctype.getPublicId() + "\" ";
            }

            if ((doctype.getSystemId() != null) && (!doctype.getSystemId().equals(""))) {
                id += (id.equals("") ? "SYSTEM \"" : "\"") + doctype.getSystemId() + "\" ";
            }




            // Unlike save(Document), no newline is put before the DOCTYPE here.
            String docstr = "<!DOCTYPE METATRANSCRIPT "
                    + id + "[" + (ents != null ? ents : doctype.getEntities()).getInternalSubset() + "]>";

            xmlstr = xmlstr.substring(0, pos) + docstr + xmlstr.substring(pos);
            xmlstr = xmlstr.replaceAll("\\^([^;&^<>\\s]*Prefix;)", "&$1");


            // go for the xmlstr write

            out.write(xmlstr, 0, xmlstr.length());
            out.close();


            testFile(file);

            xmldoc = null;
            format = null;
            stringOut = null;
            serial = null;
            xmlstr = null;
            out = null;
            docstr = null;
            System.gc();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Re-parses the saved file from disk with schema validation, and with DTD validation when
     * validationFlag is set. Any exception, I/O included, is reported only through an error
     * dialog.
     */
    private void testFile(File f) throws IOException {
        try {
            Document xmldoc = null;

            DOMParser parser = null;
            parser = new DOMParser();
            // set up the feature
            parser.setFeature(
                    "http://apache.org/xml/features/dom/defer-node-expansion",
		    true);
            parser.setFeature("http://xml.org/sax/features/validation", validationFlag);
            parser.setFeature("http://xml.org/sax/features/namespaces", true);

            parser.setFeature(
                    "http://apache.org/xml/features/validation/schema",
                    true);
            parser.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            parser.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            parser.parse(f.toURL().toString());
            xmldoc = parser.getDocument();

            parser = null;
            xmldoc = null;
            System.gc();
        } catch (Exception e) {
            JOptionPane.showMessageDialog((JFrame) null,
                    "Could not validate the file you just saved due to:\n" + e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);

        }

    }

    /**
     * Gets the error handler for this FIle.
     *
     * @return the error handler
     */
    public ErrorHandler getErrorHandler() {
        return handler;
    }

    /**
     * Sets the error handler for this file.
     *
     * @param handler the error handler for this file
     */
    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * custom entity resolver to resolve the schema entities.
     */
    public static class MyEntityResolver implements EntityResolver {

        @Override
        public InputSource resolveEntity(
                String publicId,
                String systemId) {
            System.out.println("XmlFile.MyEntityResolver: " + publicId
                    + ", " + systemId);

            InputSource inputSource = null;
            String fileName = systemId;

            try {
                OurURL url = new OurURL(new OurURL(XmlFile.base), fileName);
                File cf;
                cf = SchemaCache.get(url.toString());


                System.out.println("XmlFile.MyEntityResolver: File= " + cf);
                if (cf != null) {
                    inputSource = new InputSource(new FileInputStream(cf));
                }

            } catch (MalformedURLException murle) {
                System.err.println(
                        "XmlFile.MyEntityResolver:resolveEntity: "
                        + "error making URL: " + fileName);
            } catch (IOException ioe) {
                System.err.println(
                        "XmlFile.MyEntityResolver:resolveEntity: "
                        + "error reading: " + fileName);
            }

            return inputSource;
        }
    }

    /**
     * a minimal interface to our very special parser object
     */
    public interface DOMParserWrapper {

        public Document parse(String urlOrPath) throws IOException;

        public void setFeature(String attr, boolean val)
                throws SAXNotRecognizedException, SAXNotSupportedException;

        public void setErrorHandler(ErrorHandler waz);
    }
}
