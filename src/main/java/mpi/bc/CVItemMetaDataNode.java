/*
 * A metadata node for a single value checked against a controlled vocabulary. setValue stores the
 * value through the base class and then, when the vocabulary is available, picks an ok or error
 * icon and an info line. createActions adds actions that describe the vocabulary and check the
 * current value against it.
 */
package mpi.bc;

import java.awt.Color;

//*******************************************************************************/
// class CVItemMetaDataNode
//*******************************************************************************/
public class CVItemMetaDataNode extends CVMetaDataNode {
    

    CVItemMetaDataNode(FileNode context, CorSesBCnode lastCorpus, String linkCV, int typeCV) {
	super(context, lastCorpus, linkCV, typeCV);
    }

    public void setValue(String value) {
	// The base call stores the value and handles a missing link or an unobtainable vocabulary
	// before the checks below.
	super.setValue(value);
	if (getCV() != null && getCV().getStatus()) {
	    super.setValue(value);
	    // An open vocabulary accepts anything. Any other type must contain the value exactly as
	    // given, untrimmed.
	    if ((getTypeCV() != OpenVocabulary) && !getCV().contains(value)) {
		// Only the displayed text becomes "<empty>"; the stored value is unchanged.
		if (value.trim().equals("")) value="<empty>";
		setNodeIcon(_cv_err_data_icon);
		setInfo("CV " + getCV().getName() + " does not allow: " + getTag() + ": " + value);
	    } else {
		setNodeIcon(_cv_ok_data_icon);
		setInfo("- " + getTag() + ": " + value + " ; CV " + getCV().getName());
	    }
	}
    }


    public void createActions() {
	if (Browser.debug) System.out.println("CVMetaDataNode:createActions; Entering");
	super.createActions();
	if (getCV() != null && getCV().getStatus()) {
	    actions.add(new NodeAction("Show CV info","showInfo", null,
			new Action() {
			    public String execute(Object co) {
				try {
				    // Here the value is trimmed before lookup, unlike in setValue.
				    String val = getValue().trim();
				    String str = "CV name: " + getCV().getName() + '\n'
					+ "CV origin: " + getCV().getURL() + '\n'
					+ "CV description: " + getCV().getDescription() + '\n'
					+ "CV #elements: " + getCV().getEntries().size() + '\n'
					+ "CV type: " + _typeCVstrings[getTypeCV()] + '\n';
				    if (getTypeCV() == OpenVocabulary) {
					str += "CV this element: \""+val
					    +"\" is always a valid element of an open CV\n"
					    + "CV element comment: " + getCV().getComment(val) + '\n';
				    } else if (getTypeCV() == ClosedVocabulary && getCV().contains(val)) {
					str += "CV this element: \"" + val + "\" "
					    + "is a valid element of this CV" + '\n'
					    + "CV element comment: " + getCV().getComment(val) + '\n';
				    } else {
					str += "CV this element: \"" + val + "\" "
					    + "is NOT a valid element of this CV" + '\n';
				    }
				    return str;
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
				    if (getTypeCV() == OpenVocabulary) {
					return "Value: \"" + getValue() + "\" is a valid element of any open vocabulary";
				    } else if (getTypeCV() == ClosedVocabulary && getCV().contains(getValue().trim())) {
					return "Value: \"" + getValue() + "\" is a valid element of " + getCV().getURL();
				    } else {
					return "Value: \"" + getValue() + "\" is NOT a valid element of " + getCV().getURL();		    
				    }
				} catch (Exception e) { return "Error executing CV action: " + e; }
			    }
			}
			)
		    );
	}
	if (Browser.debug) System.out.println("CVMetaDataNode:createActions; Leaving");
    }

    /**
     * These static icons hide the base class icons of the same names, and setValue in this class
     * uses them.
     */
    static SelectableIcon _cv_ok_data_icon = new SelectableIcon("cv_ok_data.xbm", Color.black);
    static SelectableIcon _cv_qm_data_icon = new SelectableIcon("cv_qm_data.xbm", Color.black);
    static SelectableIcon _cv_err_data_icon = new SelectableIcon("cv_err_data.xbm", Color.red);

    /**
     * The plain data icon is the default; the vocabulary icons come only from setValue and the
     * base constructor.
     */
    protected void setDefaultNodeIcon() {
	setNodeIcon(_data_icon);
    }
}
