package mpi.metadata.search;

import java.util.Vector;

import mpi.bc.BCApp;

/**
 * One element of a search profile: the IMDI element name, the label shown (for a Key its name),
 * the value type, the default value and the sub-items. multiple means the sub-items can occur
 * more than once, so their chooser gets an occurrence index.
 */
class MDPathItem {
	private String name;
	private String tag;
	private boolean multiple;
	private String type = null;
	private String defaultValue = null;
	private Vector subItems = new Vector();

	MDPathItem(String name, String tag, boolean multiple) {
		this.name = name;
		this.tag = tag;
		this.multiple = multiple;
	}

	String getName() {
		return name;
	}

	String getTag() {
		return tag;
	}

	boolean isMultiple() {
		return multiple;
	}

	String getType() {
		return type;
	}

	void setType(String type) {
		this.type = type;
	}

	String getDefaultValue() {
		return defaultValue;
	}

	void setDefaultValue(String value) {
		defaultValue = value;
	}

	Vector getSubItems() {
		return subItems;
	}

	void addSubItem(MDPathItem item) {
		subItems.add(item);
	}

	void print() {
		if (BCApp.debug) {
			System.out.println("MDPathItem: " + name + " tag=" + tag + " type=" + type + " default=" + defaultValue
					+ " multiple=" + multiple + " subitems=" + subItems.size());
		}
	}

	public String toString() {
		return tag;
	}
}
