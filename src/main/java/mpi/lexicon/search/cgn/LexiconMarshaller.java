package mpi.lexicon.search.cgn;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.naming.SizeLimitExceededException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class serializes an array of LexiconEntry objects to XML using
 * a specified output stream
 *
 */
public class LexiconMarshaller
    extends DefaultHandler {
    /**
     * Three spaces per indent level, written by nl() after each line separator.
     */
    protected static final String INDENT_STRING = "   ";
    protected static final String LINE_END =
        System.getProperty("line.separator");

    protected LexiconTool parent;
    protected int lexiconType;
    protected OutputStreamWriter writer = null;
    protected int indentLevel;
    /**
     * Set by characters() and cleared only by endElement(). It decides whether a closing tag stays
     * on the same line as the element's text or starts a new indented line.
     */
    protected boolean didCharacters = false;
    /**
     * Written as the id attribute of the root lex element. initWriter() replaces it with the
     * chosen file name minus its extension.
     */
    protected String id = "lexSubset";
    protected CacheManager cacheManager;

    /**
     * Creates a new LexiconMarshaller object.
     *
     * @param parent the parent
     * @param lexiconType the type of lexicon from which entries must be taken
     */
    public LexiconMarshaller(LexiconTool parent, int lexiconType) {
        this.parent = parent;
        this.lexiconType = lexiconType;
        // Every instance gets its cache manager here, whether or not a stream is given.
        init();
    }

    /**
     * Creates a new LexiconMarshaller object.
     *
     * @param parent the parent
     * @param lexiconType the type of lexicon from which entries must be taken
     * @param stream the stream to which the data is written
     */
    public LexiconMarshaller(LexiconTool parent, int lexiconType,
        OutputStream stream) {
        this.parent = parent;
        this.lexiconType = lexiconType;

        // With a null stream the writer stays null, so marshall() asks the user for a file
        // instead.
        if (stream != null) {
            writer = new OutputStreamWriter(stream);
        }

        init();
    }

    /**
     * Writes the lexicon entries that have the specified ID numbers
     *
     * @param entryIDs the ID numbers of the entries that must be written
     *
     * @throws SAXException when the lexicon entry objects cannot be accessed
     *         or their retrieval has been interrupted
     */
    public void marshall(int[] entryIDs)
        throws SAXException {
        // The keys are handed over before any output, so getObject(i) below returns the entry at
        // position i of entryIDs, not the entry whose ID is i.
        cacheManager.setRecordKeys(entryIDs);
        // Root-level tags sit at indent 0, and each startElement() moves one level deeper.
        indentLevel = 0;

        if (writer == null) {
            initWriter();

            // The dialog was cancelled or the file could not be opened. Nothing is written and no
            // exception is raised.
            if (writer == null) {
                return;
            }
        }

        startDocument();

        for (int i = 0; i < entryIDs.length; i++) {
            LexiconEntryMarshaller.marshall(cacheManager.getObject(i), this);
        }

        // endDocument() closes the writer, so each writer holds exactly one document.
        endDocument();
    }

    /**
     * {@inheritDoc}
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException {
        // Text is escaped before trimming. Whitespace-only text emits nothing but still keeps the
        // closing tag on this line.
        String s = EntityResolver.substitute(ch, start, length).trim();

        if (s.length() > 0) {
            emit(s);
        }

        didCharacters = true;
    }

    /**
     * {@inheritDoc}
     */
    public void endDocument()
        throws SAXException {
        // If start and end calls balanced, indentLevel is 0 here and the root closing tag is
        // unindented.
        nl();
        emit("</lex>");

        try {
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
            throw new SAXException("I/O error", ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
        if (!didCharacters) {
            // An element without text, or with nested children, gets its closing tag on a new line
            // aligned with its opening tag.
            nl();
        }

        emit("</" + localName + ">");
        didCharacters = false;
        // Decremented after the newline, so the closing tag uses the same indent as the matching
        // opening tag.
        indentLevel--;
    }

    /**
     * {@inheritDoc}
     */
    public void startDocument()
        throws SAXException {
        String dtdID;

        // The closing quote and '>' are part of dtdID. Type 1 yields <!DOCTYPE lex SYSTEM
        // "mlex.dtd">, any other type "lex.dtd".
        dtdID = ((lexiconType == 1) ? "m" : "") +
            "lex.dtd\">";
        emit("<?xml version=\"1.0\"?>");
        nl();
        emit("<!DOCTYPE lex SYSTEM \"" + dtdID);
        nl();
        emit("<lex id=\"" + id + "\">");
    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String namespaceURI, String localName,
        String qName, Attributes atts)
        throws SAXException {
        // Incremented before the newline, so entries directly under lex are indented one level and
        // their children two.
        indentLevel++;
        nl();

        StringBuffer sb = new StringBuffer("<");
        sb.append(localName);

        if (atts.getLength() > 0) {
            for (int i = 0; i < atts.getLength(); i++) {
                sb.append(" ").append(atts.getLocalName(i)).append("=\"")
                  .append(atts.getValue(i)).append("\"");
            }
        }

        sb.append(">");
        emit(sb.toString());
    }

    /**
     * Initializes the cache manager
     */
    protected void init() {
        // Records are fetched lazily from the CGNLexicon singleton for this marshaller's lexicon
        // type. A size-limit failure is printed and yields null instead of records.
        try {
            cacheManager = new SerializingCacheManager(new CacheManagerDataProvider() {
                        public Object[] getRecords(int[] keys) {
                            try {
                                return CGNLexicon.getInstance()
                                                 .getLexiconEntry(lexiconType,
                                        keys);
                            } catch (SizeLimitExceededException slee) {
                                slee.printStackTrace(System.err);

                                return null;
                            }
                        }
                    }, CGNLexicon.getTmpDir());
        } catch (IOException ioe) {
            // Failing to create the cache is turned into an Error, which escapes both constructors
            // unchecked.
            ioe.printStackTrace(System.err);
            throw new ExceptionInInitializerError("Cannot initialize " +
                "cacheManager for " + getClass() + " - " + ioe); //NOI18N
        }
    }

    /**
     * Initializes the writer. Retrieves the name and directory of the
     * destination file from the user.
     */
    protected void initWriter() {
        // A FileDialog is modal, so show() below returns only after the user has chosen or
        // cancelled.
        FileDialog fd = new FileDialog(parent, "Save lexicon entries",
                FileDialog.SAVE);
        fd.setFilenameFilter(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The extension test ignores case, so "A.LEX" is listed as well.
                    if (name.toLowerCase().endsWith(".lex")) {
                        return true;
                    }

                    return false;
                }
            });
        fd.setFile("*.lex");
        fd.show();

        // getFile() is null on cancel and empty when no name was given; in both cases writer stays
        // null.
        if ((fd.getFile() != null) && (fd.getFile().length() != 0)) {
            try {
                File f = new File(fd.getDirectory() + File.separator +
                        fd.getFile());
                f.createNewFile();
                System.out.println("Created file " + f.getAbsolutePath());
                // Opened with append false, so an existing file is overwritten. Like the
                // OutputStreamWriter in the constructor, it uses the platform default charset.
                writer = new FileWriter(f, false);
                // "nouns.lex" gives the root id "nouns".
                if (fd.getFile().lastIndexOf(".") != -1) id = fd.getFile().substring(0,
                        fd.getFile().lastIndexOf("."));
            } catch (IOException ex) {
                // The writer is only assigned after both calls succeed, so on failure it stays
                // null and marshall() returns.
                ex.printStackTrace(System.err);
            }
        }
    }

    /**
     * Prints the specified string to the output stream/writer and
     * does a flush.. Throws a SAXException when printing fails.
     *
     * @param s the string to print
     *
     * @throws SAXException thrown when printing the string fails
     */
    protected void emit(String s)
        throws SAXException {
        try {
            // Flushing after every piece pushes output to the file or stream as it is produced
            // rather than only at the end.
            writer.write(s);
            writer.flush();
        } catch (IOException ioe) {
            throw new SAXException("I/O error", ioe);
        }
    }

    /**
     * Prints a new line and the indentation to the output stream/writer.
     * Throws a SAXException when printing fails.
     *
     * @throws SAXException thrown when printing the newline fails
     */
    protected void nl()
        throws SAXException {
        try {
            // Example: at indentLevel 2 this writes the line separator followed by six spaces.
            writer.write(LINE_END);

            for (int i = 0; i < indentLevel; i++) {
                writer.write(INDENT_STRING);
            }
        } catch (IOException ioe) {
            throw new SAXException("I/O error", ioe);
        }
    }

    /**
     * This class implements a simple utility for resolving XML entities.
     */
    private static class EntityResolver {
        /** table containing the entity values for all non-standard characters */
        private static Map entityMap = new HashMap();

        static {
            // Only '&', '<', '>' and the accented Latin letters listed here are replaced. Apart from
            // amp, lt and gt, XML does not predefine these entities, so the DTD named in the DOCTYPE must
            // declare them for the output to parse.
            entityMap.put(new Character('&'), "&amp;");
            entityMap.put(new Character('<'), "&lt;");
            entityMap.put(new Character('>'), "&gt;");
            entityMap.put(new Character('\u00e4'), "&auml;");
            entityMap.put(new Character('\u00c4'), "&Auml;");
            entityMap.put(new Character('\u00eb'), "&euml;");
            entityMap.put(new Character('\u00cb'), "&Euml;");
            entityMap.put(new Character('\u00ef'), "&iuml;");
            entityMap.put(new Character('\u00cf'), "&Iuml;");
            entityMap.put(new Character('\u00f6'), "&ouml;");
            entityMap.put(new Character('\u00d6'), "&Ouml;");
            entityMap.put(new Character('\u00fc'), "&uuml;");
            entityMap.put(new Character('\u00dc'), "&Uuml;");
            entityMap.put(new Character('\u00e1'), "&aacute;");
            entityMap.put(new Character('\u00c1'), "&Aacute;");
            entityMap.put(new Character('\u00e9'), "&eacute;");
            entityMap.put(new Character('\u00c9'), "&Eacute;");
            entityMap.put(new Character('\u00ed'), "&iacute;");
            entityMap.put(new Character('\u00cd'), "&Iacute;");
            entityMap.put(new Character('\u00f3'), "&oacute;");
            entityMap.put(new Character('\u00d3'), "&Oacute;");
            entityMap.put(new Character('\u00fa'), "&uacute;");
            entityMap.put(new Character('\u00da'), "&Uacute;");
            entityMap.put(new Character('\u00e0'), "&agrave;");
            entityMap.put(new Character('\u00c0'), "&Agrave;");
            entityMap.put(new Character('\u00e8'), "&egrave;");
            entityMap.put(new Character('\u00c8'), "&Egrave;");
            entityMap.put(new Character('\u00ec'), "&igrave;");
            entityMap.put(new Character('\u00cc'), "&Igrave;");
            entityMap.put(new Character('\u00f2'), "&ograve;");
            entityMap.put(new Character('\u00d2'), "&Ograve;");
            entityMap.put(new Character('\u00f9'), "&ugrave;");
            entityMap.put(new Character('\u00d9'), "&Ugrave;");
            entityMap.put(new Character('\u00e2'), "&acirc;");
            entityMap.put(new Character('\u00c2'), "&Acirc;");
            entityMap.put(new Character('\u00ea'), "&ecirc;");
            entityMap.put(new Character('\u00ca'), "&Ecirc;");
            entityMap.put(new Character('\u00ee'), "&icirc;");
            entityMap.put(new Character('\u00ce'), "&Icirc;");
            entityMap.put(new Character('\u00f4'), "&ocirc;");
            entityMap.put(new Character('\u00d4'), "&Ocirc;");
            entityMap.put(new Character('\u00fb'), "&ucirc;");
            entityMap.put(new Character('\u00db'), "&Ucirc;");
            entityMap.put(new Character('\u00e7'), "&ccedil;");
            entityMap.put(new Character('\u00c7'), "&Ccedil;");
            entityMap.put(new Character('\u00e5'), "&aring;");
            entityMap.put(new Character('\u00c5'), "&Aring;");
            entityMap.put(new Character('\u00e3'), "&atilde;");
            entityMap.put(new Character('\u00f1'), "&ntilde;");
            entityMap.put(new Character('\u00f8'), "&oslash;");
            entityMap.put(new Character('\u00d8'), "&Oslash;");
        }

        /**
         * Checks for non-standard characters in the specified character
         * buffer and provides their XML entity equivalent. The standard
         * characters are copied.
         *
         * @param ch the input character buffer
         * @param start the start offset in the buffer
         * @param length the number of characters to check
         *
         * @return a string in which possible non-standard characters are
         *         replaced by their XML entities
         */
        public static String substitute(char[] ch, int start, int length) {
            // Reads ch[start] through ch[start + length - 1]. A length of 0 gives an empty string,
            // and unmapped characters are copied unchanged.
            StringBuffer sb = new StringBuffer();
            Object o;

            for (int i = start; i < start + length; i++) {
                o = entityMap.get(new Character(ch[i]));

                if (o != null) {
                    sb.append(o);
                } else {
                    sb.append(ch[i]);
                }
            }

            return sb.toString();
        }
    }
}
