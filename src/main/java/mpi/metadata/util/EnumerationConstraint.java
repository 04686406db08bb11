/*
 * Keeps a list of allowed string values and checks entries against it by membership. It is filled
 * from an array or a comma-separated string, and a rejected value yields an IMDIError whose
 * encoding text names up to ten allowed entries.
 */
package mpi.metadata.util;

import java.util.StringTokenizer;
import java.util.Vector;

public class EnumerationConstraint extends Vector implements Constrained {
    protected EnumerationConstraint () { }

    public EnumerationConstraint(String[] entries) {
	for (int i = 0; i < entries.length; i++)
	    addElement (entries[i]);
    }

    /**
     * Tokens are split on commas only and are not trimmed, so "a, b" stores " b" with its leading
     * space.
     */
    public EnumerationConstraint(String list) {
	StringTokenizer tok = new StringTokenizer(list, ",");
	while (tok.hasMoreElements()) {
	    addElement((String)tok.nextElement());
	}
    }

    public short getType() {
	return Constrained.ENUMERATION;
    }

    public boolean isValidEntry(String entry) {
	return contains(entry);
    }

    public IMDIError getError(String path, String value) {
	String ed = "The value \"" + value + "\" is not a valid entry in this list.";
	String cd = getConstraintDescription();
	String cl = getEncodingDescription();
	return new IMDIError(path, ed, cd, cl);
    }

    public String getConstraintDescription() {
	return ("");
    }

    public String getEncodingDescription() {
	String cl = "Valid entries in this list are: ";
	Vector entries = this;
	// Fewer than ten entries are all listed, the last two joined by ", and " and ending with a
	// period; for x, y, z this gives "x, y, and z.", while ten or more show only the first ten
	// followed by ", ...".
	if (entries.size() < 10) {
	    for (int i = 0; i < entries.size(); i++) {
		cl += "" + entries.elementAt(i);
		if (i < entries.size() - 2)
		    cl += ", ";
		else
		    if (i < entries.size() - 1)
			cl += ", and ";
		    else
			cl += ".";
	    }
	} else {
	    for (int i = 0; i < 10; i++) {
		cl += "" + entries.elementAt(i);
		if (i < 9)
		    cl += ", ";
		else
		    cl += ", ...";
	    }
	}
	return cl;
    }

    public boolean equals(Object other) {
	if (other instanceof EnumerationConstraint) {
	    EnumerationConstraint constraint = (EnumerationConstraint)other;
	    for (int i = 0; i < size(); i++) {
		Object element = elementAt(i);
		if (!constraint.contains(element))
		    return false;
	    }
	    return true;
	}
	return false;
    }
}
