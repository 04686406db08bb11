package mpi.metadata.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Checks the nodes of an IMDI document against their constraints
 * (e.g. controlled vocabularies) and keeps the errors found.
 */
public class IMDIErrorParser {

    /**
     * One parser per document id for the life of the JVM; entries are never removed.
     */
    private static Hashtable parsers = new Hashtable();
    private String id = null;
    private Vector errors = new Vector();

    /**
     * Returns the parser for a particular document, creating it if needed.
     * Only one instance per document is allowed
     * @param docid the document id
     */
    public static IMDIErrorParser getIMDIErrorParser(String docid) {
        // A null docid makes Hashtable.get throw NullPointerException.
        IMDIErrorParser parser = (IMDIErrorParser) parsers.get(docid);
        if (parser == null) {
            parser = new IMDIErrorParser(docid);
            parsers.put(docid, parser);
        }
        return parser;
    }

    /**
     * Returns the parser for a document, creating it if needed.
     * Only one instance per document is allowed
     * @param doc the document
     */
    public static IMDIErrorParser getIMDIErrorParser(IsleDocument doc) {
        // A null document maps to "default" and shares the parser returned for the id "default".
        String id = "default";
        if (doc != null) {
            id = doc.getDocumentID();
        }
        IMDIErrorParser parser = (IMDIErrorParser) parsers.get(id);
        if (parser == null) {
            parser = new IMDIErrorParser(id);
            parsers.put(id, parser);
        }
        return parser;
    }

    /**
     * Private constructor, only call from the static creation method
     */
    private IMDIErrorParser(String id) {
        this.id = id;
    }

    /**
     * Parse the document and report existing errors.
     * All previously collected errors are discarded first.
     * @param doc the IMDI Document to analyse
     */
    public void parse(IsleDocument doc) throws IllegalArgumentException {
        String did = "default";
        if (doc != null) {
            did = doc.getDocumentID();
        }
        // A document with another id is rejected, so one document's errors never land in another's
        // list.
        if (!(did.equals(this.id))) {
            throw new IllegalArgumentException("The specified IMDI document (ID="+
                                                    did+
                                                    " does not have the same id as the document associated" +
                                                    " with the IMDIErrorParser (ID="+this.id+").");
        }
        // Clearing first makes errors of nodes no longer in the document disappear;
        // parse(IsleNode) only replaces per xpath.
        errors.removeAllElements();
        parseNode(doc);
    }

    /**
     * Parse the node and its children and report existing errors
     * @param node the IMDI Node to analyse
     */
    public void parse(IsleNode node) throws IllegalArgumentException {
        String did = "default";
        if (node != null) {
            if (node.getDocumentNode() != null) {
                did = node.getDocumentNode().getDocumentID();
            }
        }
        if (!(did.equals(this.id))) {
            throw new IllegalArgumentException("The parent IMDI document (ID="+
                                                    did+
                                                    " does not have the same id as the document associated" +
                                                    " with the IMDIErrorParser (ID="+this.id+").");
        }
        parseNode(node);
    }

    /**
     * Check the text value against the constraints that applie to this IMDINode.
     * A previous error for the node is replaced; a new error is stored and returned
     */
    public IMDIError isValid(IsleNode node, String text) throws IllegalArgumentException {
        String did = "default";
        if (node != null) {
            if (node.getDocumentNode() != null) {
                did = node.getDocumentNode().getDocumentID();
            }
        }
        if (!(did.equals(this.id))) {
            throw new IllegalArgumentException("The parent IMDI document (ID="+
                                                    did+
                                                    " does not have the same id as the document associated" +
                                                    " with the IMDIErrorParser (ID="+this.id+").");
        }
        int oldpos = -1;
        // At most one error is kept per xpath.
        IMDIError olderror = getError(node.getXPath());
        if (olderror != null) {
            // The old index is kept so a replacement error stays at the same place in the list; a
            // node that is now valid just loses its entry.
            oldpos = errors.indexOf(olderror);
            errors.remove(olderror);
        }
        Constrained constr = getConstraint(node);
        if (constr != null) {
            if (!constr.isValidEntry(text)) {
                IMDIError error = constr.getError(node.getXPath(), text);
                if (oldpos < 0) {
                    errors.addElement(error);
                } else {
                    errors.insertElementAt(error, oldpos);
                }
                return error;
            }
        }
        // Null means the text is valid or no constraint applies; either way any previous error for
        // the node is gone.
        return null;
    }

    /**
     * Check the text value against the specified constraints.
     * A previous error for the node is replaced; a new error is stored and returned
     */
    public IMDIError isValid(IsleNode node,
                             String text,
                             Constrained constraint) throws IllegalArgumentException {
        // This overload skips the document id check; a null constraint only removes the node's
        // previous error.
        int oldpos = -1;
        IMDIError olderror = getError(node.getXPath());
        if (olderror != null) {
            oldpos = errors.indexOf(olderror);
            errors.remove(olderror);
        }
        if (constraint != null) {
            if (!constraint.isValidEntry(text)) {
                IMDIError error = constraint.getError(node.getXPath(), text);
                if (oldpos < 0) {
                    errors.addElement(error);
                } else {
                    errors.insertElementAt(error, oldpos);
                }
                return error;
            }
        }
        return null;
    }

    /**
     * Parse an individual node and add an error object if something is wrong.
     */
    private void parseNode(IsleNode node) {
        int oldpos = -1;
        IMDIError olderror = getError(node.getXPath());
        if (olderror != null) {
            oldpos = errors.indexOf(olderror);
            errors.remove(olderror);
        }
        Constrained constr = getConstraint(node);
        if (constr != null) {
            String text = node.getText();
            if (!constr.isValidEntry(text)) {
                IMDIError error = constr.getError(node.getXPath(), text);
                if (oldpos < 0) {
                    errors.addElement(error);
                } else {
                    errors.insertElementAt(error, oldpos);
                }
            }
        }
        // Depth-first recursion, so after a full parse the errors follow document order.
        Vector cnd = node.getIsleNodes();
        for (int i=0; i<cnd.size(); i++) {
            parseNode((IsleNode) cnd.elementAt(i));
        }
    }

    /**
     * Create a constraint for the specified node
     */
    private Constrained getConstraint(IsleNode node) {
        Constrained constr = null;
        // A node with both Link and Type is checked against the vocabulary they name; otherwise
        // the factory supplies the constraint, which may be null.
        IsleAttribute link = node.getIsleAttributeImpl("Link");
        IsleAttribute type = node.getIsleAttributeImpl("Type");
        if (link != null && type != null) {
            constr = new ControlledVocabulary(type.getValue(),
                                                      link.getValue());
        } else {
            constr = IMDIDocumentFactory.getConstraint(node);
        }
        return constr;
    }

    /**
     * Try to find an error object for a given xpath
     */
    public IMDIError getError(String xpath) {
        // Linear scan returning the first match.
        for (int i = 0; i < errors.size(); i++) {
            IMDIError error = (IMDIError) errors.elementAt(i);
            if (error.getXPath().equals(xpath)) {
                return error;
            }
        }
        return null;
    }

    /**
     * Gets all errors collected so far
     * @return list of errors
     */
    public IMDIError[] getErrors() {
        // The array is a copy; changing it does not change the stored errors.
        IMDIError[] ers = new IMDIError[errors.size()];
        for (int i = 0; i < errors.size(); i++) {
            ers[i] = (IMDIError) errors.elementAt(i);
        }
        return ers;
    }

    /**
     * check validity of a given xpath value
     * @return boolean: true if valid, else false
     */
    public boolean isValid(String xpath) {
        // True for any xpath without a stored error, including one never checked.
        if (getError(xpath) == null) {
            return true;
        } else {
            return false;
        }
    }

}
