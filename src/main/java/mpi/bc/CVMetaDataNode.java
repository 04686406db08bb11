/*
 * Base for metadata nodes tied to a controlled vocabulary. The constructor looks up the vocabulary
 * from its link and records the vocabulary type. setValue stores the value and shows a
 * question-mark icon when the link is empty or the vocabulary cannot be obtained, leaving the ok
 * and error icons to subclasses. createActions adds reload and list-all-entries actions while the
 * vocabulary is available.
 */
package mpi.bc;

import java.awt.Color;

import mpi.vocabs.IMDIVocab;

//*******************************************************************************/
// class CVMetaDataNode
//*******************************************************************************/
public abstract class CVMetaDataNode extends MetaDataNode {
    /**
     * Type codes, also used as indexes into _typeCVstrings.
     */
    protected static int ClosedVocabulary = 0;
    protected static int ClosedVocabularyList = 1;
    protected static int OpenVocabulary = 2;
    protected static int OpenVocabularyList = 3;
    protected static String [] _typeCVstrings = {
	"ClosedVocabulary",
	"ClosedVocabularyList", 
	"OpenVocabulary", 
	"OpenVocabularyList"
    };

    public IMDIVocab getCV() {
	return _cv;
    }
    public int getTypeCV() {
	return _typeCV;
    }

    CVMetaDataNode(FileNode context, CorSesBCnode lastCorpus, String linkCV, int typeCV) {
	super(context, lastCorpus);
	// With a null link, _cv stays null and _typeCV stays ClosedVocabulary, so setValue uses
	// MetaDataNode's behaviour and no vocabulary actions are added.
	if (linkCV != null) {
	    _typeCV = typeCV;
	    _link = linkCV;
	    _cv = IMDIVocab.get(linkCV);
	    // A vocabulary whose status is false is shown with the question-mark icon from the start.
	    if (!getCV().getStatus()) {
		setNodeIcon(_cv_qm_data_icon);
	    }
	}
    }
    
    public void setValue(String value) {
	// When a vocabulary exists, the inherited field is set directly and MetaDataNode's setValue is
	// skipped.
	_value = value;
	if (getCV() != null) {
	    if (_link.equals("")) {
		setNodeIcon(_cv_qm_data_icon);
		setInfo("- " + getTag() + ": " + value);
	    } else {
		// When the status is true, icon and info are left for the subclass to set after this call.
		if (!getCV().getStatus()) {
		    setNodeIcon(_cv_qm_data_icon);
		    setInfo("- " + getTag() + ": " + value + " ; CV " + "UNOBTAINABLE");
		}
	    }
	} else super.setValue(value);
    }

    public void createActions() {
	if (Browser.debug) System.out.println("CVMetaDataNode:createActions; Entering");
	super.createActions();
	if (getCV() != null && getCV().getStatus()) {
	    actions.add(new NodeAction("Refresh CV ","showInfo", null,
			new Action() {
			    public String execute(Object co) {
				try {
				    getCV().refresh();
				    return "refreshed " + getCV().getName();
				} catch (Exception e) { return "Error executing CV action: " + e; }
			    }
			}
			)
		    );
	}
	if (getCV() != null && getCV().getStatus()) {
	    actions.add(new NodeAction("Show all CV entries","showInfo", null,
			new Action() {
			    public String execute(Object co) {
				    StringBuffer sb = new StringBuffer("");
				   	// Entries are read as Strings, and the entry list is fetched again on every
				   	// pass.
				   	for (int i = 0; i < getCV().getEntries().size(); i++) {
					    String key = (String)getCV().getEntries().get(i);
					    String cmt = getCV().getComment(key);
					    cmt = cmt==null ? "" : cmt;
					    sb.append(key + " -> " + cmt+'\n');
					}
					return sb.toString();
			    }
			}
			)
		    );
	}
       	if (Browser.debug) System.out.println("CVMetaDataNode:createActions; Leaving");
    }

    private IMDIVocab _cv = null;
    private int _typeCV = ClosedVocabulary;
    private String _link = "";

    protected static SelectableIcon _cv_ok_data_icon = new SelectableIcon("cv_ok_data.xbm", Color.black);
    protected static SelectableIcon _cv_qm_data_icon = new SelectableIcon("cv_qm_data.xbm", Color.black);
    protected static SelectableIcon _cv_err_data_icon = new SelectableIcon("cv_err_data.xbm", Color.red);

    protected void setDefaultNodeIcon() {
	setNodeIcon(_data_icon);
    }
}
