package mpi.lexicon.search.cgn;

import java.io.File;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.naming.SizeLimitExceededException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import mpi.bc.CorpusStructure;
import mpi.bc.OurURL;
import mpi.lexicon.search.LexiconComplexEntry;
import mpi.lexicon.search.LexiconEntry;

/**
 * The lexica of the corpus: the standard lexicon (type 0, cgnlex.lex) and the
 * multi-word lexicon (type 1, cgnmlex.lex), read from the directory given by
 * the system property LexiconRoot, by default the directory "lexicon" in the
 * corpus root. An entry is an element under the root: its children with text
 * are fields, its children with attributes hold ids, and in the multi-word
 * lexicon its children with children are the parts (words) of the entry.
 * The key of an entry is its position in the file.
 */
public class CGNLexicon {
	/** the most entries handed out by one call of getLexiconEntry */
	public static final int MAX_ENTRIES = 100;

	private static final String[] fileNames = { "cgnlex.lex", "cgnmlex.lex" };
	private static final String[][] searchFields = { { "ort", "lemma", "pos" }, { "ort", "word", "tag" } };
	private static final String[][] contentSearchFields = { { "nlid" }, { "nlid" } };

	private static CGNLexicon lexicon = null;

	private final Vector[] entries = new Vector[fileNames.length];

	public static CGNLexicon getInstance() {
		if (lexicon == null) {
			lexicon = new CGNLexicon();
		}
		return lexicon;
	}

	public static File getTmpDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	public static int[] getLexiconTypes() {
		return new int[] { 0, 1 };
	}

	/** @return the resource keys of the lexicon types */
	public static String[] getLexiconKeys() {
		return new String[] { "standard", "multiword" };
	}

	/**
	 * @return the fields of the entries; for the multi-word lexicon the fields
	 *         of the entry followed by the fields of its parts
	 */
	public static String[] getSearchFields(int type) {
		return searchFields[type];
	}

	/** @return the id fields, whose values can be searched in the corpus */
	public static String[] getContentSearchFields(int type) {
		return contentSearchFields[type];
	}

	/**
	 * @throws SizeLimitExceededException for more than MAX_ENTRIES keys
	 */
	public Object[] getLexiconEntry(int type, int[] keys) throws SizeLimitExceededException {
		if (keys.length > MAX_ENTRIES) {
			throw new SizeLimitExceededException("At most " + MAX_ENTRIES + " lexicon entries at once");
		}
		Vector all = getEntries(type);
		Object[] result = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			result[i] = all.get(keys[i]);
		}
		return result;
	}

	/**
	 * @param pattern a regular expression the whole value must match, ignoring
	 *        case; empty for all entries
	 * @return the keys of the entries with a matching value of field, also in a part
	 */
	public int[] search(int type, String field, String pattern) {
		Pattern p = Pattern.compile(pattern.equals("") ? ".*" : pattern, Pattern.CASE_INSENSITIVE);
		Vector all = getEntries(type);
		Vector found = new Vector();
		for (int i = 0; i < all.size(); i++) {
			LexiconEntry entry = (LexiconEntry) all.get(i);
			boolean match = entry.getFieldValue(field) != null && p.matcher(entry.getFieldValue(field)).matches();
			for (int part = 0; !match && entry instanceof LexiconComplexEntry &&
				part < ((LexiconComplexEntry) entry).getNumberOfParts(); part++) {
				String value = ((LexiconComplexEntry) entry).getPartFieldValue(field, part);
				match = value != null && p.matcher(value).matches();
			}
			if (match) {
				found.add(Integer.valueOf(i));
			}
		}
		int[] keys = new int[found.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = ((Integer) found.get(i)).intValue();
		}
		return keys;
	}

	private synchronized Vector getEntries(int type) {
		if (entries[type] == null) {
			String root = System.getProperty("LexiconRoot");
			try {
				if (root == null) {
					root = new OurURL(CorpusStructure.getCurrent().getCorpusRoot()).getFile() + "lexicon";
				}
				entries[type] = read(new File(root, fileNames[type]), type == 1);
			} catch (Exception e) {
				System.err.println("CGNLexicon: cannot read lexicon " + fileNames[type] + " in " + root + ": " + e);
				entries[type] = new Vector();
			}
		}
		return entries[type];
	}

	/**
	 * Reads the entries of a lexicon file; its DTD is read from the file's directory.
	 */
	static Vector read(File file, final boolean complex) throws Exception {
		final Vector result = new Vector();
		SAXParserFactory.newInstance().newSAXParser().parse(file, new DefaultHandler() {
			private int depth = 0;
			private LexiconEntry entry;
			private String childName;
			private boolean childIsPart;
			private StringBuffer text = new StringBuffer();

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				depth++;
				text.setLength(0);
				if (depth == 2) {
					entry = complex ? new LexiconComplexEntry(qName) : new LexiconEntry(qName);
				} else if (depth == 3) {
					childName = qName;
					childIsPart = false;
					for (int i = 0; i < atts.getLength(); i++) {
						entry.setAttributeValue(qName, atts.getQName(i), atts.getValue(i));
					}
				} else if (depth == 4 && !childIsPart && complex) {
					childIsPart = true;
					((LexiconComplexEntry) entry).addPart(childName);
				}
			}

			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				String value = text.toString().trim();
				if (depth == 2) {
					result.add(entry);
				} else if (depth == 3 && !childIsPart && value.length() > 0) {
					entry.setFieldValue(qName, value);
				} else if (depth == 4 && childIsPart) {
					((LexiconComplexEntry) entry).setPartFieldValue(qName, value);
				}
				text.setLength(0);
				depth--;
			}
		});
		return result;
	}
}
