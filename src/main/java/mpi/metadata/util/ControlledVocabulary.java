/*
 * Wraps a vocabulary fetched by link. The type string decides whether any value is accepted (open)
 * or only listed entries (closed), and whether a value is one entry or a comma-separated list.
 * Instances are cached in a static table keyed by type plus link once a vocabulary with entries
 * has loaded, and getControlledVocabulary returns a cached instance or a new unloaded one. Loading
 * happens either synchronously through IMDIVocab.get or in a background task whose listener stores
 * the result later. For typing assistance, getContext and hasContext prefix-match input against
 * entry names, and getSelection works out which part of a completion to highlight.
 */
package mpi.metadata.util;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import mpi.metadata.tools.mdeditor.app.gui.Context;
import mpi.metadata.tools.mdeditor.app.gui.LookAheadContext;
import mpi.metadata.tools.mdeditor.app.gui.SelectionInterval;
import mpi.metadata.tools.mdeditor.app.imdi.IMDIConstants;
import mpi.metadata.tools.mdeditor.event.TaskEvent;
import mpi.metadata.tools.mdeditor.event.TaskEventListener;
import mpi.metadata.tools.mdeditor.util.CVLoaderTask;
import mpi.metadata.tools.mdeditor.util.Task;
import mpi.vocabs.IMDIVocab;

public class ControlledVocabulary implements LookAheadContext, Constrained, Serializable, IMDIConstants {
	
	/**
	 * Both flags are derived from type; setCVType keeps them in step when the type changes.
	 */
	private boolean isOpen=false;
	private boolean isList=false;
	/**
	 * Static, so it affects every instance; only isValidEntry reads it.
	 */
	private static boolean caseInsensitive = true;
	private IMDIVocab vocab;
	protected String type;
	protected String link;
	/**
	 * Shared cache keyed by the type string joined directly to the link.
	 */
	private static Hashtable loadedCVs = new Hashtable();

    public static String CLOSED_VOCABULARY = "ClosedVocabulary";
    public static String CLOSED_VOCABULARY_LIST = "ClosedVocabularyList";
    public static String OPEN_VOCABULARY = "OpenVocabulary";
    public static String OPEN_VOCABULARY_LIST = "OpenVocabularyList";

    /**
     * Instantiates a new cv.
     * 
     * @param type the vocabulary type
     * @param link the Controlled Vocabulary link
     */
    public ControlledVocabulary(String type, String link) {
	this.link = link;
	
	// An unrecognized type leaves both flags false and is treated as a closed single-value
	// vocabulary.
	if ((type.equals(OPEN_VOCABULARY) || type.equals(OPEN_VOCABULARY_LIST))) isOpen = true;
	if ((type.equals(CLOSED_VOCABULARY_LIST) || type.equals(OPEN_VOCABULARY_LIST))) isList = true;
	
	this.type = type;
	
	vocab = IMDIVocab.get(link);
	// Loads at once, but caches only when the vocabulary has at least one entry.
	if ((vocab != null) && (vocab.getEntries().size() > 0)) loadedCVs.put(type + link, this);
    }
    
    /**
     * Instantiates a new cv.
     * 
     * @param type 
     * @param link 
     * @param tasked 
     */
    public ControlledVocabulary(String type, String link, boolean tasked) {
	// Neither branch loads the vocabulary; loading is left to loadVocabulary or to the on-demand
	// checks in the other methods.
	if (tasked) {
	    this.link = link;
	
	    if ((type.equals(OPEN_VOCABULARY) || type.equals(OPEN_VOCABULARY_LIST))) isOpen = true;
	    if ((type.equals(CLOSED_VOCABULARY_LIST) || type.equals(OPEN_VOCABULARY_LIST))) isList = true;
	    this.type = type;

	} else {
	    this.link = link;
	
	    if ((type.equals(OPEN_VOCABULARY) || type.equals(OPEN_VOCABULARY_LIST))) isOpen = true;
	    if ((type.equals(CLOSED_VOCABULARY_LIST) || type.equals(OPEN_VOCABULARY_LIST))) isList = true;
	    this.type = type;
	}
    }
    
    /**
     * Load vocabulary.
     * 
     * @param tasked 
     */
    public void loadVocabulary(boolean tasked) {
	if (tasked) loadVocabulary();
	else {
	    vocab = IMDIVocab.get(link);
	}
    }
    
    /**
     * Load vocabulary (in a Task)
     * 
     */
    public void loadVocabulary() {
	final ControlledVocabulary thisCV = this;
	// Does nothing if a vocabulary is already present. Until the task reports back, vocab stays
	// null, so other methods that need it load it synchronously in the meantime.
	if (vocab == null) {
	    final Task cvlt = new CVLoaderTask(link);
	    cvlt.addTaskEventListener(
				      new TaskEventListener() {
					  public void taskEventHappened(TaskEvent e) {
					      vocab = (IMDIVocab) cvlt.getValue();
					      // Caching here tests name entries, while the one-argument constructor
					      // tests getEntries.
					      if ((vocab != null) && (vocab.getNameEntries().size() > 0)) loadedCVs.put(type + link, thisCV);					    
					  }
				      }						      
				      );
	    TASKMANAGERSERVER.getTaskManager().addTask(cvlt);
	}
    }

    public String tagToValue(String str) {
	return IMDIVocab.tagToValue(str,link);
    }

    public String valueToTag(String value) {
	return IMDIVocab.valueToTag(value, link);
    }

    /**
     * Gets the control vocabulary.
     * 
     * @param type the ControlledVocabulary type
     * @param link the Controlled Vocabulary link
     * 
     * @return the control vocabulary with the given parameters
     */
    public static ControlledVocabulary getControlledVocabulary(String type, String link, boolean tasked) {
	// The cache key already contains the type, so setCVType only resets the flags to match the
	// requested type.
	if (loadedCVs.containsKey(type + link)) { 
	    ControlledVocabulary cv = (ControlledVocabulary) loadedCVs.get(type + link);
	    cv.setCVType(type);
	    return cv;
	} else { 
	    // A cache miss returns an instance without a vocabulary; it is cached only after a later
	    // load yields entries.
	    ControlledVocabulary cv = new ControlledVocabulary(type,link,tasked);
	    return cv;		
	}	
    }

    /**
     * Gets the CV type.
     * 
     * @return the Controlled Vocabulary type
     */
    public String getCVType() {return type;}
	
    /**
     * Sets the CV type.
     * 
     * @param type the new CV type
     */
    public void setCVType(String type) {
	this.type = type;
	// An unrecognized type string is stored, but the flags keep their previous values.
	if (type.equals(CLOSED_VOCABULARY)) {
	    isOpen = false;
	    isList = false;
	}
	if (type.equals(CLOSED_VOCABULARY_LIST)) {
	    isOpen = false;
	    isList = true;
	}
	if (type.equals(OPEN_VOCABULARY)) {
	    isOpen = true;
	    isList = false;
	}
	if (type.equals(OPEN_VOCABULARY_LIST)) {
	    isOpen = true;
	    isList = true;
	}
    }
	
    /**
     * Gets the link to the Vocabulary File.
     * 
     * @return the link
     */
    public String getLink() {return link;}
	
    /**
     * Gets a general Description of the Vocabulary.
     * 
     * @return the description
     */
    public String getDescription() {
	// Loaded synchronously on first use, because the vocabulary may not have been fetched yet.
	if (vocab == null) vocab = IMDIVocab.get(getLink());
	return vocab.getDescription();
    }
	
    /**
     * Gets a Description for a specific Entry of the Vocabulary.
     * 
     * @param entry the entry to describe
     * 
     * @return the entry description
     */
    public String getEntryDescription(String entry) {
	if (vocab == null) vocab = IMDIVocab.get(getLink());
	return vocab.getComment(entry);		
    }

    /**
     * Gets the follow-up for a specific Entry of the Vocabulary.
     * 
     * @param entry the entry
     * 
     * @return the entry follow-up
     */
    public String getFollowUp(String entry) {
	if (vocab == null) vocab = IMDIVocab.get(getLink());
	return vocab.getFollowUp(entry);		
    }


    /**
     * Checks if is open vocabulary.
     * 
     * @return true, if is open
     */
    public boolean isOpen() {return isOpen;}
	
    /**
     * Checks if the vocabulary is a list.
     * 
     * @return true, if is list
     */
    public boolean isList() {return isList;}
	


    /* (non-Javadoc)
     * @see mpi.metadata.tools.mdeditor.app.gui.LookAheadContext#getContext(java.lang.String, int)
     */
    public Context getContext(String input, int pos) {
	if (vocab == null) loadVocabulary(false);

	// A trailing comma gets a space so the tokenizer sees an empty last item. A caret at the end
	// moves past that space: "red," with pos 4 becomes "red, " with pos 5.
	if (input.endsWith(",")) {
	    if (pos == input.length()) pos++;
	    input = input + " ";
	}
		
	String oinput = input;
	Vector vect = new Vector();
	// Without a vocabulary, the input is returned unchanged with no candidates, selected from 0 to
	// pos.
	if (vocab == null) return new Context(oinput, oinput, new Vector(0), new SelectionInterval(0, pos));
	Vector vocabV = vocab.getNameEntries();
		
	Vector pvec = new Vector(); // if a cv is a list
	// Single value: candidates are the entries starting with the input, in vocabulary order, and
	// the first is the completion. Entries Male, Female and input "F" give ["Female"].
	if (!isList) {
	    for (int i = 0; i < vocabV.size(); i++) {
		String str = (String) vocabV.elementAt(i);
		if (str.startsWith(input)) vect.addElement(str);
	    }
	    String context = oinput;
	    if (vect.size() > 0) context = (String) vect.elementAt(0);
	    SelectionInterval selection = getSelection(oinput, context, vect, pos);
	    Context cont = new Context(oinput, context, vect, selection);
	    return cont;
			
	} else {
	    // List: each comma item loses one leading space and collects its matching entries. A
	    // non-empty item with no match is kept literally. An empty item collects nothing.
	    StringTokenizer tok = new StringTokenizer(input, ",");
	    while (tok.hasMoreElements()) {
		String part = (String) tok.nextElement();
		Vector ppvec = new Vector();
		if (part.startsWith(" ")) part = part.substring(1);
		boolean found = false;
		for (int i = 0; i < vocabV.size(); i++) {
		    String str = (String) vocabV.elementAt(i);
		    if (str.startsWith(part) && !part.equals("")) {
			ppvec.addElement(str);
			found = true;
		    }
		}
		if (!found && !part.equals("")) ppvec.addElement(part);
		pvec.addElement(ppvec);
	    }
				
	}
	if ((pvec.size() >= 1) && isList) {
	    // makeset forms every combination. If an item collected nothing, there are no
	    // combinations, and the next step falls back to the raw input.
	    vect = makeset(pvec, 0);
	}
	if ((pvec.size() >= 1) && !isList) {
	    vect = (Vector) pvec.elementAt(0);
	}
	// Ensures there is at least one candidate, so the first element always exists.
	if (vect.size() <= 0) vect.addElement(oinput);
	String context = oinput;
	if (vect.size() > 0) context = (String) vect.elementAt(0);
	SelectionInterval selection = getSelection(oinput, context, vect, pos);
	String catpos = getContextAtPos(context, selection.start);
	Context cont = new Context(oinput, context,catpos, vect, selection);
	return cont;
    }
	
    /**
     * Finds the comma-delimited item around pos and returns the first entry beginning with it, or
     * the item itself. For "red, gr" with pos 6: p=5, ", " is found at 3, so s=5, no comma
     * follows, e=7, and the item is "gr".
     */
    private String getContextAtPos(String context, int pos) {
	if (vocab == null) loadVocabulary(false);

	Vector vocabV = vocab.getNameEntries();
		
	int p = pos-1;
	if (p < 0) p = pos;

	int s = context.lastIndexOf(", ", p);
	if (s < 0) s = 0;
	else s = s+2;
	
	int e = context.indexOf(",",pos);
	if (e < s) e = context.length();
	
	String instr = context.substring(s,e);
	for (int i=0; i < vocabV.size(); i++) {
	    String str = (String) vocabV.elementAt(i);
	    if (str.startsWith(instr)) return str;
	}
	return instr;
    }
	
    /**
     * Cross product of the per-item candidate lists, joined by ", ", with the first item varying
     * slowest. [[a,b],[x]] gives ["a, x","b, x"]. The result size is the product of the list
     * sizes.
     */
    private Vector makeset(Vector input, int index) {
	Vector result = new Vector();
	Vector first = (Vector) input.elementAt(index);
	for (int i=0; i < first.size(); i++) {
	    String c =  (String) first.elementAt(i);
	    Vector sec = new Vector();
	    if ((index+1) < input.size()) {
		sec = makeset(input, index+1);
		for (int o=0; o < sec.size(); o++) {
		    String c2 = (String) sec.elementAt(o);
		    String cont = c + ", " + c2;
		    result.addElement(cont);
		}
					
	    } else {
		result.addElement(c);
	    } 
	}
	return result;
    }
	

    /**
     * A vocabulary with no entries accepts any input. For lists, every item must be a prefix of
     * some entry; an empty item always passes, since every string starts with "".
     */
    public boolean hasContext(String input, int pos) {
	if (vocab == null) loadVocabulary(false);
	if (vocab == null) return false;
	Vector vocabV = vocab.getNameEntries();
	if (vocabV == null) return false;
        if (vocabV.size() <= 0) return true;
		
	if (!isList) {
	    for (int i=0; i < vocabV.size(); i++) {
		String str = (String) vocabV.elementAt(i);
		if (str.startsWith(input)) return true;
	    }
	    return false;
	} else {
	    StringTokenizer tok = new StringTokenizer(input, ",");
	    while (tok.hasMoreElements()) {
		String part = (String) tok.nextElement();
		if (part.startsWith(" ")) part = part.substring(1);
		boolean found = false;
		for (int i=0;i<vocabV.size();i++) {
		    String str = (String) vocabV.elementAt(i);
		    if (str.startsWith(part)) found = true;
		}
		if (!found) return false;
	    }
	    return true;
	}
    }
    /**
     * The highlight ends at the end of the completion, or for lists at the next comma after pos.
     * In an open vocabulary, an input equal to its completion with the caret before the end gives
     * an empty selection at pos. In a closed vocabulary, the start moves to the branch point.
     */
    private SelectionInterval getSelection(String input, String context, Vector set, int pos) {
	int end = context.length();
	if (this.isList) {
	    int kom = context.indexOf(",", pos);
	    if (kom >= 0) end = kom; 
	}
		
	if (this.isOpen && (input.length() > pos) && input.equals(context)) {
	    end = pos;
	}
		
	// get branch point
	if (!this.isOpen) {
	    pos = getBranchPoint(input, context, set, pos);
	} 
	return new SelectionInterval(pos, end); 
    }

    /**
     * Returns the first index from start where some candidate differs from context, capped by the
     * shortest candidate and, for lists, by the next comma. Context "Female", set
     * ["Female","Fellow"], start 1: bp starts at 6, "Fellow" differs at index 2, so 2 is returned.
     */
    private int getBranchPoint(String input, String context, Vector set, int start) {
	if ((set == null) || (set.size() < 1)) return start;
	String content = context;
	int bp = content.length();
	if (this.isList && content.indexOf(",", start) > 0) bp = content.indexOf(",", start);
	for (int i=0; i < set.size(); i++) {
	    String s = (String) set.elementAt(i);
	    if (s.length() < bp) bp = s.length();
	    for (int o=start; o < bp; o++) {
		if (content.charAt(o) != s.charAt(o)) bp = o;
		if (bp == start) return start;
	    }
	    if (bp == start) return start;
	}
	return bp;
    }
	
    /* (non-Javadoc)
     * @see mpi.metadata.tools.mdeditor.app.gui.LookAheadContext#getItemSelectionAtPosition(java.lang.String, int)
     */
    public SelectionInterval getItemSelectionAtPosition(String content, int pos) {
	// A single-value vocabulary selects the whole content; lists use the same item bounds as
	// getContextAtPos.
	if (!isList) return new SelectionInterval(0,content.length());
	int p = pos-1;
	if (p < 0) p = pos;

	int s = content.lastIndexOf(", ", p);
	if (s < 0) s = 0;
	else s = s+2;
	
	int e = content.indexOf(",",pos);
	if (e < s) e = content.length();
	return new SelectionInterval(s, e);
    }
    
    /**
     * Returns an empty vector when no vocabulary can be loaded.
     */
    public Vector getAllElements() {
	if (vocab == null) loadVocabulary(false);
	if (vocab == null) return new Vector();
	return vocab.getNameEntries();	
    }
    
    /* (non-Javadoc)
     * @see mpi.metadata.util.Constrained#getType()
     */
    public short getType() {
	return Constrained.CONTROLLED_VOCABULARY;
    }
    
    /**
     * Gets the name of the ControlledVocabulary type and its respective link.
     * 
     * @return the string of the ControlledVocabulary name and its link
     */
    public String toString() {
	String str = "";
	str = str + type + " -> " + link;
	return str;
    }
    
    /**
     * (non-Javadoc)
     * @see mpi.metadata.util.Constrained#isValidEntry(java.lang.String)
     */
    public boolean isValidEntry(String entry) {
	// Open types accept anything, even null or empty. A closed vocabulary that cannot be loaded,
	// or has no entries, accepts any non-empty value.
	if (isOpen()) return true;
	if (vocab == null) loadVocabulary(false);
	if ((entry == null) || entry.equals("")) return false;
	if (vocab == null) return true; //no Entries
	
	// Other type strings fall through to false. For lists, StringTokenizer skips empty items, so
	// "a,,b" checks only a and b, each after trimming.
	if (getCVType().equals(CLOSED_VOCABULARY)) {
	    Vector entries = vocab.getNameEntries();
	    if (entries.size() <= 0) return true;
	    if (caseInsensitive) return entryContains(entries, entry);
	    else return entries.contains(entry);
	} else if (getCVType().equals(CLOSED_VOCABULARY_LIST)) {
	    Vector entries = vocab.getNameEntries();
	    if (entries.size() <= 0) return true; // no entries
	    StringTokenizer tok = new StringTokenizer(entry,",");
	    while (tok.hasMoreElements()) {
		String ent = tok.nextToken();
		ent = ent.trim();
		if (caseInsensitive) {
		    if (!entryContains(entries,ent)) return false;
		} else if (!entries.contains(ent)) return false;
	    }
	    return true;
	}
	return false;
    }

    /**
     * Compares lower-cased forms, so entry "Male" matches input "male".
     */
    private static boolean entryContains(Vector entries, String entry) {
	for (int i=0; i < entries.size(); i++) {
	    String sp = (String) entries.elementAt(i);
	    if (sp.toLowerCase().equals(entry.toLowerCase())) return true;
	}
	return false;
    }

    public IMDIError getError(String path, String value) {
			// Reads vocab directly, so the vocabulary must already be loaded.
			String ed = ("The value \"" + value + "\" is not a valid entry for the closed controlled vocabulary " + vocab.getName());
			ed = ed + " at \"" + getLink() + "\". ";
			String cd = vocab.getDescription();
			String cl = getEncodingDescription();
			return new IMDIError(path, ed, cd, cl);
    }
    
    /**
     * (non-Javadoc)
     * @see mpi.metadata.util.Constrained#getConstraintDescription()
     */
    public String getConstraintDescription() {
	return vocab.getDescription();
    }

    /**
     * (non-Javadoc)
     * @see mpi.metadata.util.Constrained#getEncodingDescription()
     */
    public String getEncodingDescription() {
	// With fewer than 10 entries, all of them are listed: three give "'A', 'B', and 'C'." With 10
	// or more, only the first nine are shown, followed by ", ..." and the total count.
	String cl = "Valid entries for this vocabulary are: ";
	Vector nen = vocab.getNameEntries(); 
	if (nen.size() < 10) {
	    for (int i=0; i < nen.size(); i++) {
		cl = cl + "'" + nen.elementAt(i) + "'";
		if (i < nen.size()-2) cl = cl + ", ";
		else if (i < nen.size()-1) cl = cl + ", and ";
		else cl = cl + ".";
	    }
	} else {
	    for (int i=0; i < 9;i++) {
		cl = cl + "'" + nen.elementAt(i) + "'";
		if (i < 8) cl = cl + ", ";
		else cl = cl + ", ...";				
	    }
	    cl = cl + " ("+nen.size()+" entries in total).";
	}
	return cl;
    }

    /* (non-Javadoc)
     * @see mpi.metadata.util.Constrained#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
	// Equality depends only on type and link; flags and loaded contents are not compared.
	if (obj instanceof ControlledVocabulary) {
	    ControlledVocabulary c =  (ControlledVocabulary) obj;
	    if (type.equals(c.type)) {
		if (link.equals(c.link)) return true;
	    }
	}
	return false;
    }


}
