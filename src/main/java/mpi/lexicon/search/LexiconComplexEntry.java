package mpi.lexicon.search;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A lexicon entry of several words, its parts; each part has fields of its own.
 */
public class LexiconComplexEntry extends LexiconEntry {
	/** the name of the part elements */
	public String partElementName;
	private final Vector partFieldNames = new Vector();
	/** one Hashtable field -> value per part */
	private final Vector parts = new Vector();

	public LexiconComplexEntry(String elementName) {
		super(elementName);
	}

	/** Adds a part; its fields are set with setPartFieldValue. */
	public void addPart(String elementName) {
		partElementName = elementName;
		parts.add(new Hashtable());
	}

	/** Sets a field of the last part. */
	public void setPartFieldValue(String field, String value) {
		if (!partFieldNames.contains(field)) {
			partFieldNames.add(field);
		}
		((Hashtable) parts.lastElement()).put(field, value);
	}

	/** @return the names of the fields of the parts */
	public List getPartFieldNames() {
		return partFieldNames;
	}

	public int getNumberOfParts() {
		return parts.size();
	}

	public String getPartFieldValue(String field, int part) {
		return (String) ((Hashtable) parts.get(part)).get(field);
	}
}
