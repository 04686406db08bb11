/*
 * Sends one lexicon entry to a content handler as SAX events at the three levels that
 * CGNLexicon.read reads back. The entry element comes first. Inside it are the text fields in the
 * order they were read, then one empty element per attribute group, then, for a multi-word entry,
 * one element per part. No document start or end is sent, so the caller wraps the entries.
 */
package mpi.lexicon.search.cgn;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import mpi.lexicon.search.LexiconComplexEntry;
import mpi.lexicon.search.LexiconEntry;

/**
 * Hands a lexicon entry to a content handler as the elements CGNLexicon reads.
 */
public class LexiconEntryMarshaller {
	/**
	 * Shared by all elements without attributes; it is never changed.
	 */
	private static final AttributesImpl noAttributes = new AttributesImpl();

	public static void marshall(Object object, ContentHandler h) throws SAXException {
		LexiconEntry entry = (LexiconEntry) object;
		h.startElement("", entry.elementName, entry.elementName, noAttributes);
		for (int i = 0; i < entry.fieldNames.size(); i++) {
			String field = (String) entry.fieldNames.get(i);
			element(h, field, entry.getFieldValue(field));
		}
		// Attribute groups come out in Hashtable key order, not in the order they were read.
		for (Iterator it = entry.getAttributes().keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			AttributesImpl atts = new AttributesImpl();
			List names = (List) entry.getAttributes().get(key);
			for (int i = 0; i < names.size(); i++) {
				atts.addAttribute("", (String) names.get(i), (String) names.get(i), "CDATA",
					entry.getAttributeValue(key, (String) names.get(i)));
			}
			h.startElement("", key, key, atts);
			h.endElement("", key, key);
		}
		if (entry instanceof LexiconComplexEntry) {
			LexiconComplexEntry complex = (LexiconComplexEntry) entry;
			for (int part = 0; part < complex.getNumberOfParts(); part++) {
				// Every part gets the element name of the last addPart call.
				h.startElement("", complex.partElementName, complex.partElementName, noAttributes);
				for (int i = 0; i < complex.getPartFieldNames().size(); i++) {
					String field = (String) complex.getPartFieldNames().get(i);
					// A field that a part lacks is skipped, so a field set only in part 0 is
					// written only there.
					if (complex.getPartFieldValue(field, part) != null) {
						element(h, field, complex.getPartFieldValue(field, part));
					}
				}
				h.endElement("", complex.partElementName, complex.partElementName);
			}
		}
		h.endElement("", entry.elementName, entry.elementName);
	}

	private static void element(ContentHandler h, String name, String value) throws SAXException {
		h.startElement("", name, name, noAttributes);
		// The value is sent as one characters call.
		h.characters(value.toCharArray(), 0, value.length());
		h.endElement("", name, name);
	}
}
