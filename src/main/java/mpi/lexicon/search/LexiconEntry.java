package mpi.lexicon.search;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * One entry of a lexicon: fields (elements with text) and attribute groups
 * (elements with attributes, e.g. the ids of the entry). The element names
 * are kept, so that the entry can be written again.
 */
public class LexiconEntry implements Serializable {
	/** the name of the entry element */
	public String elementName;
	/** the field names, in the order read */
	public final Vector fieldNames = new Vector();
	private final Hashtable fields = new Hashtable();
	/** element name -> Vector of its attribute names */
	private final Hashtable attributes = new Hashtable();
	/** element name -> Hashtable of attribute name -> value */
	private final Hashtable attributeValues = new Hashtable();

	public LexiconEntry(String elementName) {
		this.elementName = elementName;
	}

	public void setFieldValue(String field, String value) {
		if (!fields.containsKey(field)) {
			fieldNames.add(field);
		}
		fields.put(field, value);
	}

	public String getFieldValue(String field) {
		return (String) fields.get(field);
	}

	public void setAttributeValue(String key, String attribute, String value) {
		if (!attributes.containsKey(key)) {
			attributes.put(key, new Vector());
			attributeValues.put(key, new Hashtable());
		}
		((Vector) attributes.get(key)).add(attribute);
		((Hashtable) attributeValues.get(key)).put(attribute, value);
	}

	/** @return element name -> List of its attribute names */
	public Map getAttributes() {
		return attributes;
	}

	public String getAttributeValue(String key, String attribute) {
		Hashtable values = (Hashtable) attributeValues.get(key);
		return (values == null) ? null : (String) values.get(attribute);
	}
}
