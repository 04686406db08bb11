/*
 * A metadata node holding a comma-separated list of values checked against a controlled
 * vocabulary. A string given to setValue is split into trimmed entries, then stored in the base
 * class as a rejoined string and kept here as an array. The icon and info line become ok for an
 * open list type or when every entry is in a closed list vocabulary, and an error otherwise.
 * createActions adds actions that show vocabulary info with a comment for each entry, reload the
 * vocabulary and check the list.
 */
package mpi.bc;

import java.awt.Color;
import java.util.StringTokenizer;
import java.util.Vector;

//*******************************************************************************/
// class CVListMetaDataNode
//*******************************************************************************/
public class CVListMetaDataNode extends CVMetaDataNode {
    /**
     * These hide the protected fields of the same names in CVMetaDataNode and hold equal values,
     * so comparisons with getTypeCV agree.
     */
    static int ClosedVocabulary = 0;
    static int ClosedVocabularyList = 1;
    static int OpenVocabulary = 2;
    static int OpenVocabularyList = 3;
    static String [] _typeCVstrings = {
	"ClosedVocabulary",
	"ClosedVocabularyList",
	"OpenVocabulary",
	"OpenVocabularyList"
    };

    CVListMetaDataNode(FileNode context, CorSesBCnode lastCorpus, String linkCV, int typeCV) {
	super(context, lastCorpus, linkCV, typeCV);
    }

    public void setValue(String csvalues) {
	// Splitting and rejoining drops spaces around commas, e.g. "a, b ,c" is stored as "a,b,c".
	setValue(cslist2array(csvalues));
    }

    public void setValue(String [] values) {
	// The joined string goes to the base class first, which may set the question-mark icon when
	// the vocabulary is unobtainable.
	super.setValue(array2cslist(values));
	_values = values;
	if (getCV() != null && getCV().getStatus()) {
	    // Only the two list types can pass; a node created with an item type such as
	    // OpenVocabulary falls into the error branch.
	    if (getTypeCV() == OpenVocabularyList) {
		setNodeIcon(_cv_ok_data_icon);
		setInfo("- " + getTag() + ": " + getValue() + " ; CV " + getCV().getName());
	    } else if (getTypeCV() == ClosedVocabularyList && getCV().containsArray(_values)) {
		setNodeIcon(_cv_ok_data_icon);
		setInfo("- " + getTag() + ": " + getValue() + " ; CV " + getCV().getName());
	    } else {
		String s = getValue();
		if (s.equals("")) s="<empty>";
		setNodeIcon(_cv_err_data_icon);
		setInfo("CV " + getCV().getName() + " does not allow: " + getTag() + ": " + s);
	    }
	}
    }

    /**
     * Null until setValue has been called.
     */
    public String [] getValues() {
	return _values;
    }

    public void createActions() {
	if (Browser.debug) System.out.println("CVListMetaDataNode:createActions; Entering");
	super.createActions();
	if (getCV() != null && getCV().getStatus()) {
	    actions.add(new NodeAction("Show CV info","showInfo", null,
			new Action() {
			    public String execute(Object co) {
				try {
				    String val = getValue().trim();
				    String str = "CV name: " + getCV().getName() + '\n'
					+ "CV origin: " + getCV().getURL() + '\n'
					+ "CV description: " + getCV().getDescription() + '\n'
					+ "CV #elements: " + getCV().getEntries().size() + '\n'
					+ "CV type: " + _typeCVstrings[getTypeCV()] + '\n';
				    if (getTypeCV() == OpenVocabularyList) {
				    // The whole joined value is quoted, and then each entry is listed with its
				    // comment.
				    str += "CV these elements: \""+val+"\" are always valid elements of an open CV"+'\n';
				    StringBuffer ss = new StringBuffer("CV elements commentary: "+'\n');					
					for (int i = 0; i < _values.length; i++) {
					    String key = _values[i];
					    String cmt = getCV().getComment(_values[i]);
					    // Entries without a comment are listed with an empty comment.
					    cmt = cmt==null ? "" : cmt;
					    ss.append(key + " -> " + cmt+'\n');
					}
					str += ss.toString();
				    } else if (getTypeCV() == ClosedVocabularyList && getCV().containsArray(_values)) {
				    str += "CV the elements: \""+val+"\" "
					+ "are valid elements of this CV"+'\n';
				    StringBuffer ss = new StringBuffer("CV elements commentary: "+'\n');					
					for (int i = 0; i < _values.length; i++) {
					    String key = _values[i];
					    String cmt = getCV().getComment(_values[i]);
					    cmt = cmt==null ? "" : cmt;
					    ss.append(key + " -> " + cmt+'\n');
					}
					str += ss.toString();
				    } else {
				    str += "CV these elements: \"" + val + "\" "
					+ "is are not all valid elements of this CV" + '\n';
				    }
				    return str;
				} catch (Exception e) { return "Error executing CV action: " + e; }
			    }
			}
			)
		    );
	}
	if (getCV() != null && getCV().getStatus()) {
	    actions.add(new NodeAction("Refresh CV ","showInfo", null,
			new Action() {
			    public String execute(Object co) {
				try {
				    // Reloads the vocabulary and reports its name; a failure is returned as text.
				    getCV().refresh();
				    return "refreshed " + getCV().getName();
				} catch (Exception e) { return "Error executing CV action: " + e; }
			    }
			}
			)
		    );
	}
	if (getCV() != null && getCV().getStatus()) {
	    actions.add(new NodeAction("Check value with CV","showInfo", null,
			new Action() {
			    public String execute(Object co) {
				try {
				    if (getTypeCV() == OpenVocabularyList) {
					return "Values: \"" + getValue() + "\" are valid elements of any open vocabulary";
				    } else if (getTypeCV() == ClosedVocabularyList && getCV().containsArray(_values) ) {
					return "Values: \"" + getValue() + "\" are valid elements of " + getCV().getURL();
				    } else {
					return "Values: \"" + getValue() + "\" are NOT all valid elements of " + getCV().getURL();		    
				    }
				} catch (Exception e) { return "Error executing CV action: " + e; }
			    }
			}
			)
		    );
	}
	if (Browser.debug) System.out.println("CVMetaDataNode:createActions; Leaving");
    }

    public String [] cslist2array(String cslist) {
	Vector v = new Vector();
	// StringTokenizer skips empty fields, so "a,,b" gives {"a","b"}, while "a, ,b" keeps a trimmed
	// empty entry. A null list throws NullPointerException.
	StringTokenizer st = new StringTokenizer(cslist, ",");
	while (st.hasMoreTokens()) {
	    v.add(st.nextToken().trim());
	}
	// For empty input, toArray fills the supplied one-slot array with a single null, which
	// array2cslist turns back into "".
	return (String[])v.toArray(new String[1]);
    }

    public String array2cslist(String [] sa) {
	if (sa == null || sa.length == 0) return "";
	// A null first entry is replaced with "" in the caller's own array.
	if (sa[0] == null) sa[0] = "";
	StringBuffer sb = new StringBuffer(sa[0]);
	if (sa.length > 1) {
	    for (int i = 1; i < sa.length; i++) 
		sb.append(',').append(sa[i]);
	}
	return sb.toString();
    }

    private String [] _values;

    /**
     * Hide the base class icons of the same names.
     */
    static SelectableIcon _cv_ok_data_icon = new SelectableIcon("cv_ok_data.xbm", Color.black);
    static SelectableIcon _cv_qm_data_icon = new SelectableIcon("cv_qm_data.xbm", Color.black);
    static SelectableIcon _cv_err_data_icon = new SelectableIcon("cv_err_data.xbm", Color.red);

    /**
     * The plain data icon is the default until setValue chooses a vocabulary icon.
     */
    protected void setDefaultNodeIcon() {
	setNodeIcon(_data_icon);
    }
}
