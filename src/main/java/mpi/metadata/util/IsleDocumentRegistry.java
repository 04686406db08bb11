/*
 * Keeps process-wide static tables of loaded documents and of their nodes and attributes keyed by
 * id, plus a second pair of tables holding cloned snapshots taken on load and on save. Lookups go
 * either by id or by an xpath whose first step carries the document id in braces; the xpath is
 * then walked one step at a time by child name and position. The notifying methods change the live
 * tree, re-sort the parent's children, register or unregister ids and send panel notifications,
 * while addIsleDocument and removeIsleDocument only update the tables. A document must be added
 * before it can be looked up, edited, saved or checked with needsSaving.
 */
package mpi.metadata.util;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** A Global Registry for all documents loaded.
 */
public class IsleDocumentRegistry {

	/**
	 * Live documents by document id; savedDocuments holds the clones made by addIsleDocument and
	 * saveDocument, which needsSaving compares against.
	 */
	private static Hashtable<String, IsleDocument> documents = new Hashtable<String, IsleDocument>(); // documents id -> IsleDocument
	private static Hashtable<String, IsleDocument> savedDocuments = new Hashtable<String, IsleDocument>(); // documents id -> IsleDocument
	/**
	 * Elements and attributes share one key space, so the same id can't name both; a later put
	 * under an existing id, even from another document, replaces the earlier entry.
	 */
	private static Hashtable<String, Object> nodes = new Hashtable<String, Object>(); // nodeid -> IsleNode || IsleAttribute
	private static Hashtable<String, Object> savednodes = new Hashtable<String, Object>(); // nodeid -> IsleNode || IsleAttribute

	public static IsleDocument getIsleDocument(String docId) {
		return documents.get(docId);
	}

    /**
     * Prefers the node's getDocumentNode link and falls back to getIsleDocument; an id that is
     * unregistered or names an attribute makes the lookup return null and this call throw a
     * NullPointerException.
     */
    public static IsleDocument getIsleDocumentForNode(String nodeid){
        IsleDocument doc = IsleDocumentRegistry.getIsleNodeFromID(nodeid).getDocumentNode();
        if(doc == null){
            doc = IsleDocumentRegistry.getIsleNodeFromID(nodeid).getIsleDocument();
        }
        return doc;
    }

	/**
	 * Returns null both for an unknown id and for an id registered to an attribute.
	 */
	public static IsleNode getIsleNodeFromID(String nodeid) {
		Object obj = nodes.get(nodeid);
		if (!(obj instanceof IsleNode)) {
			return null;
		}
		return (IsleNode) obj;
	}

	public static IsleAttribute getIsleAttributeFromID(String nodeid) {
		Object obj = nodes.get(nodeid);
		if (!(obj instanceof IsleAttribute)) {
			return null;
		}
		return (IsleAttribute) obj;
	}

	/**
	 * An xpath without the "/{id}" prefix yields a null document id, and Hashtable.get with a null
	 * key throws a NullPointerException.
	 */
	public static IsleNode getIsleNodeFromXPath(String xpath) {
		return getIsleNode(xpath, getIsleDocument(getDocIdFromXPath(xpath)));
	}

	public static IsleAttribute getIsleAttributeFromXPath(String xpath) {
		return getIsleAttribute(xpath, getIsleDocument(getDocIdFromXPath(xpath)));
	}

	/**
	 * The null guard makes unprefixed xpaths resolve against a null document here instead of
	 * throwing from the table lookup.
	 */
	public static IsleDocument getSavedIsleDocument(String docId) {
		if (docId == null) {
			return null;
		}
		return savedDocuments.get(docId);
	}

	/**
	 * Casts without a type check, so an id whose saved entry is an attribute throws
	 * ClassCastException rather than returning null as the live lookup does.
	 */
	public static IsleNode getSavedIsleNodeFromID(String nodeid) {
		return (IsleNode) savednodes.get(nodeid);
	}

	public static IsleAttribute getSavedIsleAttributeFromID(String nodeid) {
		return (IsleAttribute) savednodes.get(nodeid);
	}

	public static IsleNode getSavedIsleNodeFromXPath(String xpath) {
		return getIsleNode(xpath, getSavedIsleDocument(getDocIdFromXPath(xpath)));
	}

	public static IsleAttribute getSavedIsleAttributeFromXPath(String xpath) {
		return getIsleAttribute(xpath, getSavedIsleDocument(getDocIdFromXPath(xpath)));
	}

	public static boolean containsNodeWithID(String id) {
		return nodes.containsKey(id);
	}

	/**
	 * Replaces the snapshot of one document: the old snapshot's nodes are dropped from savednodes,
	 * the live document is cloned, and the clone and all of its nodes become the new snapshot.
	 */
	public static void saveDocument(String docId) {
		System.out.println("-----------SAVING NODES-------------");
		// Matches by each saved node's document link, so saved nodes that no longer point to any
		// document are not removed here.
		Vector ids = getAllNodeIDsWithDocumentIDFromList(docId, savednodes);
		for (int i = 0; i < ids.size(); i++) {
			savednodes.remove(ids.elementAt(i));
		}
		// The document must be registered in the live table, otherwise this throws a
		// NullPointerException.
		IsleDocument cdoc = getIsleDocument(docId).cloneDocument();
		Vector idsn = getAllNodesFrom(cdoc);
		for (int i = 0; i < idsn.size(); i++) {
			Object node = idsn.elementAt(i);
			String id = "";
			if (node instanceof IsleNode) {
				id = ((IsleNode) node).getNodeId();
			}
			if (node instanceof IsleAttribute) {
				id = ((IsleAttribute) node).getNodeId();
			}
			savednodes.put(id, node);
		}

		savedDocuments.remove(docId);
		savedDocuments.put(docId, cdoc);
	}

	/**
	 * True when the live content differs from the snapshot taken by the last addIsleDocument or
	 * saveDocument for this id.
	 */
	public static boolean needsSaving(String docId) {
		IsleDocument d1 = getIsleDocument(docId);
		IsleDocument d2 = getSavedIsleDocument(docId);
		return !d1.equalContent(d2);
	}

	// manipulating documents - notifications are sent automatically

	public static void updateIsleNodeTextFromID(String id, String text) {
		// The node must exist in the live table; the notification sent afterwards carries the new
		// text under the node's own id.
		IsleNode node = getIsleNodeFromID(id);
		node.setText(text);
		IslePanelNotificationCenter.notify(node.getNodeId(), text, IslePanelNotificationCenter.UPDATE_NODE);
	}

	public static void updateIsleAttributeFromID(String id, String text) {
		IsleAttribute attr = getIsleAttributeFromID(id);
		attr.setValue(text);
		// Attribute changes are announced with the same UPDATE_NODE kind as element text changes.
		IslePanelNotificationCenter.notify(attr.getNodeId(), text, IslePanelNotificationCenter.UPDATE_NODE);
	}

	public static void updateIsleNodeTextFromXPath(String xpath, String text) {
		IsleNode node = getIsleNodeFromXPath(xpath);
		node.setText(text);
		IslePanelNotificationCenter.notify(node.getNodeId(), text, IslePanelNotificationCenter.UPDATE_NODE);
	}

	public static void updateIsleAttributeFromXPath(String xpath, String text) {
		IsleAttribute attr = getIsleAttributeFromXPath(xpath);
		attr.setValue(text);
		IslePanelNotificationCenter.notify(attr.getNodeId(), text, IslePanelNotificationCenter.UPDATE_NODE);
	}

	/**
	 * The parent link is set before the child is added, then the parent's children are re-sorted,
	 * so the index the child ends up at comes from NodeComparator, not from the order of adding.
	 */
	public static void addIsleNodeToParentWithID(String parentID, IsleNode node) {
		IsleNode parent = getIsleNodeFromID(parentID);
		node.setParentNode(parent);
		parent.addIsleNode(node);
		sortSubNodes(parent);

		nodes.put(node.getNodeId(), node);

		IslePanelNotificationCenter.notify(node.getNodeId(), node.getText(), IslePanelNotificationCenter.ADD_NODE);
		// getAllNodesFrom excludes the node it starts from, which is why the new node is
		// registered and notified on its own beforehand.
		Vector nds = getAllNodesFrom(node);
		for (int i = 0; i < nds.size(); i++) {
			Object obj = nds.elementAt(i);
			String id = "";
			String text = "";
			if (obj instanceof IsleNode) {
				id = ((IsleNode) obj).getNodeId();
				text = ((IsleNode) obj).getText();
			}
			if (obj instanceof IsleAttribute) {
				id = ((IsleAttribute) obj).getNodeId();
				text = ((IsleAttribute) obj).getValue();
			}
			// Descendants are announced in the walk's order: each child element before its
			// subtree, and an element's attributes after all of its child subtrees.
			IslePanelNotificationCenter.notify(id, text, IslePanelNotificationCenter.ADD_NODE);
			nodes.put(id, obj); // register the node
		}
	}

	/**
	 * Does the same as addIsleNodeToParentWithID, with the parent resolved from an xpath instead
	 * of an id.
	 */
	public static void addIsleNodeTo(String parentXPath, IsleNode node) {
		IsleNode parent = getIsleNodeFromXPath(parentXPath);
		node.setParentNode(parent);
		parent.addIsleNode(node);
		sortSubNodes(parent);

		nodes.put(node.getNodeId(), node);

		IslePanelNotificationCenter.notify(node.getNodeId(), node.getText(), IslePanelNotificationCenter.ADD_NODE);
		Vector nds = getAllNodesFrom(node);
		for (int i = 0; i < nds.size(); i++) {
			Object obj = nds.elementAt(i);
			String id = "";
			String text = "";
			if (obj instanceof IsleNode) {
				id = ((IsleNode) obj).getNodeId();
				text = ((IsleNode) obj).getText();
			}
			if (obj instanceof IsleAttribute) {
				id = ((IsleAttribute) obj).getNodeId();
				text = ((IsleAttribute) obj).getValue();
			}
			IslePanelNotificationCenter.notify(id, text, IslePanelNotificationCenter.ADD_NODE);
			nodes.put(id, obj);
		}
	}

	/**
	 * The index is passed to insertIsleNode, but the re-sort that follows can move the node, so
	 * its final position depends on NodeComparator.
	 */
	public static void insertIsleNodeInParentWithID(String parentID, IsleNode node, int index) {
		IsleNode parent = getIsleNodeFromID(parentID);
		node.setParentNode(parent);
		parent.insertIsleNode(node, index);
		sortSubNodes(parent);

		nodes.put(node.getNodeId(), node);

		IslePanelNotificationCenter.notify(node.getNodeId(), node.getText(), IslePanelNotificationCenter.ADD_NODE);
		Vector nds = getAllNodesFrom(node);
		for (int i = 0; i < nds.size(); i++) {
			Object obj = nds.elementAt(i);
			String id = "";
			String text = "";
			if (obj instanceof IsleNode) {
				id = ((IsleNode) obj).getNodeId();
				text = ((IsleNode) obj).getText();
			}
			if (obj instanceof IsleAttribute) {
				id = ((IsleAttribute) obj).getNodeId();
				text = ((IsleAttribute) obj).getValue();
			}
			// Descendants are announced as INSERT_NODE, while the inserted node itself was
			// announced as ADD_NODE.
			IslePanelNotificationCenter.notify(id, text, IslePanelNotificationCenter.INSERT_NODE);
			nodes.put(id, obj);
		}
	}

	/**
	 * Same steps as insertIsleNodeInParentWithID, with the parent found by xpath.
	 */
	public static void insertIsleNodeIn(String parentXPath, IsleNode node, int index) {
		IsleNode parent = getIsleNodeFromXPath(parentXPath);
		node.setParentNode(parent);
		parent.insertIsleNode(node, index);
		sortSubNodes(parent);

		nodes.put(node.getNodeId(), node);

		IslePanelNotificationCenter.notify(node.getNodeId(), node.getText(), IslePanelNotificationCenter.ADD_NODE);
		Vector nds = getAllNodesFrom(node);
		for (int i = 0; i < nds.size(); i++) {
			Object obj = nds.elementAt(i);
			String id = "";
			String text = "";
			if (obj instanceof IsleNode) {
				id = ((IsleNode) obj).getNodeId();
				text = ((IsleNode) obj).getText();
			}
			if (obj instanceof IsleAttribute) {
				id = ((IsleAttribute) obj).getNodeId();
				text = ((IsleAttribute) obj).getValue();
			}
			IslePanelNotificationCenter.notify(id, text, IslePanelNotificationCenter.INSERT_NODE);
			nodes.put(id, obj);
		}
	}

	public static void removeIsleNode(String xpath) {
		IsleNode node = getIsleNodeFromXPath(xpath);
		if (node == null) {
			return;
		}
		// Child nodes are removed depth first before this node is detached from its parent and
		// unregistered. Each removal takes the child out of the node's list, so a copy is walked.
		Vector sns = new Vector(node.getIsleNodes());
		for (int i = 0; i < sns.size(); i++) {
			removeIsleNodeWithID(((IsleNode) sns.elementAt(i)).getNodeId());
		}
		// The parent is read only after all descendants are gone, and its remaining children are
		// re-sorted after this node is detached.
		IsleNode parent = node.getParentNode();
		parent.removeIsleNode(node);
		sortSubNodes(parent);

		nodes.remove(node.getNodeId());

		// Sent after the descendants' notifications, so listeners learn of children leaving before
		// their parent, with no text attached.
		IslePanelNotificationCenter.notify(node.getNodeId(), null, IslePanelNotificationCenter.REMOVE_NODE);
	}

	/**
	 * A null from the lookup, for an unknown id or an attribute id, ends the recursion without
	 * changes.
	 */
	public static void removeIsleNodeWithID(String nodeid) {
		IsleNode node = getIsleNodeFromID(nodeid);
		if (node == null) {
			return;
		}
		Vector sns = new Vector(node.getIsleNodes());
		for (int i = 0; i < sns.size(); i++) {
			removeIsleNodeWithID(((IsleNode) sns.elementAt(i)).getNodeId());
		}
		IsleNode parent = node.getParentNode();
		parent.removeIsleNode(node);
		sortSubNodes(parent);

		nodes.remove(nodeid);

		IslePanelNotificationCenter.notify(nodeid, null, IslePanelNotificationCenter.REMOVE_NODE);
	}

	/**
	 * Unlike child elements, the parent's children are not re-sorted and only the attribute itself
	 * is registered and announced.
	 */
	public static void addIsleAttributeToParentWithID(String parentID, IsleAttribute attr) {
		IsleNode parent = getIsleNodeFromID(parentID);
		parent.addIsleAttribute(attr);

		nodes.put(attr.getNodeId(), attr);

		IslePanelNotificationCenter.notify(attr.getNodeId(), attr.getValue(), IslePanelNotificationCenter.ADD_NODE);
	}

	public static void addIsleAttributeTo(String parentXPath, IsleAttribute attr) {
		IsleNode parent = getIsleNodeFromXPath(parentXPath);
		parent.addIsleAttribute(attr);

		nodes.put(attr.getNodeId(), attr);

		IslePanelNotificationCenter.notify(attr.getNodeId(), attr.getValue(), IslePanelNotificationCenter.ADD_NODE);
	}

	/**
	 * The parent drops the attribute by its name rather than by object; the attribute must be
	 * found by the xpath, otherwise this throws a NullPointerException.
	 */
	public static void removeIsleAttribute(String xpath) {
		IsleAttribute attr = getIsleAttributeFromXPath(xpath);
		IsleNode node = attr.getParentNode();
		node.removeIsleAttribute(attr.getName());

		nodes.remove(attr.getNodeId());

		IslePanelNotificationCenter.notify(attr.getNodeId(), null, IslePanelNotificationCenter.REMOVE_NODE);
	}

	public static void removeIsleAttributeWithID(String id) {
		IsleAttribute attr = getIsleAttributeFromID(id);
		IsleNode node = attr.getParentNode();
		node.removeIsleAttribute(attr.getName());

		nodes.remove(attr.getNodeId());

		IslePanelNotificationCenter.notify(attr.getNodeId(), null, IslePanelNotificationCenter.REMOVE_NODE);
	}

	// manipulating documents - no notifications sent

	public static void addIsleDocument(IsleDocument doc) {
		documents.put(doc.getDocumentID(), doc);
        IsleDocument cdoc = doc.cloneDocument();
        savedDocuments.put(doc.getDocumentID(), cdoc);
		// register all nodes
		Vector nds = getAllNodesFrom(doc);
        Vector cnds = getAllNodesFrom(cdoc);
		String id = "";
		for (int i = 0; i < nds.size(); i++) {
			Object obj = nds.elementAt(i);
			id = "";
			if (obj instanceof IsleNode) {
				id = ((IsleNode) obj).getNodeId();
			}
			if (obj instanceof IsleAttribute) {
				id = ((IsleAttribute) obj).getNodeId();
			}
			// Ids must be unique across all loaded documents, since a matching id from another
			// document is overwritten here.
			nodes.put(id, obj);
		}
        for (int i = 0; i < cnds.size(); i++) {
			Object obj = cnds.elementAt(i);
			id = "";
			if (obj instanceof IsleNode) {
				id = ((IsleNode) obj).getNodeId();
			}
			if (obj instanceof IsleAttribute) {
				id = ((IsleAttribute) obj).getNodeId();
			}
			// The clone's nodes go only into savednodes, keeping live and snapshot objects apart.
			savednodes.put(id, obj);
		}
	}

    /* Removes a document together with its working and saved nodes,
    including nodes that are no longer associated with any document.
	*/
	public static void removeIsleDocument(String docId) {
	    System.out.println("-------------- Removing document with id: " + docId);
		Vector ids = getAllNodeIDsWithDocumentIDFromList(docId, savednodes); // won't work for nodes that are no longer associated
		System.out.println("-------------- Removing document savedNodes size: " + savednodes.size());
		for (int i = 0; i < ids.size(); i++) {
			String id = (String) ids.elementAt(i);
			savednodes.remove(id);
		}
		// This sweep removes every saved entry with no document link at all, whichever document it
		// once belonged to.
		Vector uassocN = getAllUnassociatedNodeIDs(savednodes); // unassociated nodes
		for (int i = 0; i < uassocN.size(); i++) {
			String id = (String) uassocN.elementAt(i);
			savednodes.remove(id);
		}
		System.out.println("-------------- Removing document savedNodes size: " + savednodes.size());
		Vector idsn = getAllNodeIDsWithDocumentIDFromList(docId, nodes);
		System.out.println("-------------- Removing document nodes size: " + nodes.size());
		for (int i = 0; i < idsn.size(); i++) {
			nodes.remove(idsn.elementAt(i));
		}
		// Same sweep over the live table; after it, live entries tied only to other documents
		// remain.
		Vector uassocA = getAllUnassociatedNodeIDs(nodes); // unassociated nodes
		for (int i = 0; i < uassocA.size(); i++) {
			String id = (String) uassocA.elementAt(i);
			nodes.remove(id);
		}
		System.out.println("-------------- Removing document nodes size: " + nodes.size());
		documents.remove(docId);
		savedDocuments.remove(docId);
	}

	/**
	 * An element counts as associated if any of getIsleDocument, getDocumentNode or
	 * getReferenceDocumentNode is set; an attribute only checks getDocumentNode.
	 */
	private static Vector getAllUnassociatedNodeIDs(Hashtable ht) {
		Enumeration keysn = ht.keys();
		Vector vec = new Vector();
		while (keysn.hasMoreElements()) {
			String key = (String) keysn.nextElement();
			Object obj = ht.get(key);
			if (obj instanceof IsleNode) {
				IsleNode n = (IsleNode) obj;
				IsleDocument doc =  n.getIsleDocument();
				if (doc == null) {
					doc = n.getDocumentNode();
				}
				if (doc == null) {
					doc = n.getReferenceDocumentNode();
				}
				if (doc == null) {
					vec.addElement(key);
				}
			} else if (obj instanceof IsleAttribute) {
				IsleAttribute n = (IsleAttribute) obj;
				IsleDocument doc = n.getDocumentNode();
				if (doc == null) {
					vec.addElement(key);
				}
			}
		}
		return vec;
	}


	/**
	 * Diagnostic dump: prints each key with the id of the document its entry resolves to, or null
	 * when no document link is set.
	 */
	private static void printAllNodesIn(Hashtable ht) {
		Enumeration keysn = ht.keys();
		while (keysn.hasMoreElements()) {
			String key = (String) keysn.nextElement();
			Object obj = ht.get(key);
            String id =null;
			if (obj instanceof IsleNode) {
				IsleNode n = (IsleNode) obj;
				IsleDocument doc =  n.getIsleDocument();
				if (doc == null) {
					doc = n.getDocumentNode();
				}
				if (doc == null) {
					doc = n.getReferenceDocumentNode();
				}
				if (doc != null) {
					id = doc.getDocumentID();
                }
			
			} else if (obj instanceof IsleAttribute) {
				IsleAttribute n = (IsleAttribute) obj;
				IsleDocument doc = n.getDocumentNode();
				if (doc != null) {
                    id = doc.getDocumentID();
				} 
			}
        System.out.println("nodes key: " + key + "  for doc with id: " + id);
		}
	}

	/**
	 * Element entries resolve their document by getIsleDocument first and getDocumentNode second,
	 * the reverse of getIsleDocumentForNode; getReferenceDocumentNode is not consulted, so an
	 * entry linked only that way neither matches here nor counts as unassociated.
	 */
	private static Vector getAllNodeIDsWithDocumentIDFromList(String docid, Hashtable list) {
		Vector nodeids = new Vector();
		Enumeration keys = list.keys();
		while (keys.hasMoreElements()) {
			String nodeid = (String) keys.nextElement();
			Object obj = list.get(nodeid);
			if (obj instanceof IsleNode) {
				IsleNode node = (IsleNode) obj;
				IsleDocument doc = node.getIsleDocument();
				if (doc == null) {
					doc = node.getDocumentNode();
				}
				if (doc != null) {
					if (doc.getDocumentID().equals(docid)) {
						nodeids.addElement(node.getNodeId());
					}
				}
			} else if (obj instanceof IsleAttribute) {
				IsleAttribute attr = (IsleAttribute) obj;
				IsleDocument doc = attr.getDocumentNode();
				if (doc != null) {
					if (doc.getDocumentID().equals(docid)) {
						nodeids.addElement(attr.getNodeId());
					}
				}
			}
		}
		return nodeids;
	}

	/**
	 * The ids come out in the table's enumeration order, not in the order the documents were
	 * loaded.
	 */
	public static String[] getDocumentIDs() {
		String[] ids = new String[documents.size()];
		Enumeration keys = documents.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			ids[i] = (String) keys.nextElement();
			i++;
		}
		return ids;
	}

	// --------------------------- UTILITY METHODS - FOR XPATH
	//
	//  E. g. xpath = /{IDNR-45}TEI/text/body/div[2]/div[1]/note[4]/@TYPE
	private static String getDocIdFromXPath(String xpath) {
		// For "/{IDNR-45}TEI/..." the first '}' is at index 9, so substring(2, 9) gives "IDNR-45";
		// an id containing '}' would be cut at the first one.
		if (!xpath.startsWith("/{")) {
			return null;
		}
		int o = xpath.indexOf('}');
		if (o < 0) {
			return null;
		}
		return xpath.substring(2, o);
	}

	/**
	 * For "/{IDNR-45}TEI/text/body" this returns "TEI/text/body"; xpaths without a complete prefix
	 * come back unchanged.
	 */
	private static String removeDocIdFromXPath(String xpath) {
		if (!xpath.startsWith("/{")) {
			return xpath;
		}
		int o = xpath.indexOf('}');
		if (o < 0) {
			return xpath;
		}
		return xpath.substring(o + 1);
	}

	/**
	 * The document stands for the root element, so the first step ("TEI") is cropped before
	 * walking; "TEI/text/body/div[2]" then steps through text, body and the second div child. Once
	 * a step finds no match, later steps get a null parent and the result is null.
	 */
	private static IsleNode getIsleNode(String xpath, IsleDocument doc) {
		String nxpath = removeDocIdFromXPath(xpath);
		IsleNode node = doc;
		nxpath = croppedXPath(nxpath);
		// Stops at the empty rest or at an attribute step, so for "note[4]/@TYPE" the walk ends on
		// the note element and leaves "@TYPE" to getIsleAttribute.
		while (nxpath.length() > 0 && !nxpath.startsWith("@") && !nxpath.startsWith("/@")) {
			node = getNextNode(nxpath, node);
			nxpath = croppedXPath(nxpath);
		}
		return node;
	}

	private static IsleAttribute getIsleAttribute(String xpath, IsleDocument doc) {
		IsleNode node = getIsleNode(xpath, doc);
		// Only the text after the last "/@" names the attribute. For "…/note[4]/@TYPE" this is
		// "TYPE".
		int last = xpath.lastIndexOf("/@");
		String nxpath = xpath.substring(last + 2);
		// getNextNodeName also strips any bracketed part from the attribute step.
		String attrname = getNextNodeName(nxpath);
		return node.getIsleAttributeImpl(attrname);
	}

	/**
	 * Positions count only siblings with the matching name and start at 1: among children div,
	 * note, div, the step "div[2]" selects the third child.
	 */
	private static IsleNode getNextNode(String xpath, IsleNode parent) {
		if ((xpath == null) || (parent == null)) {
			return null;
		}
		String name = getNextNodeName(xpath);
		Vector nodes = parent.getIsleNodes();
		int p = 0;
		for (int i = 0; i < nodes.size(); i++) {
			IsleNode n = (IsleNode) nodes.elementAt(i);
			if (n.getName().equals(name)) {
				p++;
				int pos = getNextNodePosition(xpath);
				if (p == pos) {
					return n;
				}
			}
		}
		return null;
	}

	// cut from first / until 2nd / or end of string => substring
	private static String getNextNodeName(String xpath) {
		// For "/div[2]/note" the leading slash is dropped, the rest is cut at the next '/' to
		// "div[2]", then at '[' to "div".
		String nxpath = xpath;
		if (xpath.startsWith("/")) {
			nxpath = xpath.substring(1);
		}
		int o = nxpath.indexOf('/', 1);
		if (o >= 0) {
			nxpath = nxpath.substring(0, o);
		}
		int oo = nxpath.indexOf('[');
		if (oo >= 0) {
			nxpath = nxpath.substring(0, oo);
		}
		return nxpath;
	}

	// remove from first / until 2nd / (excluding) or end of string
	private static String croppedXPath(String xpath) {
		String nxpath = xpath;
		// The search starts at index 1 so a leading '/' isn't taken as the separator: "text/body"
		// becomes "body", and a path with no further '/' becomes "".
		int o = nxpath.indexOf('/', 1);
		if (o >= 0) {
			nxpath = xpath.substring(o + 1);
		} else {
			nxpath = "";
		}
		return nxpath;
	}

	/**
	 * Keeps the bracket contents of the first step that don't parse as integers: for "div[x][2]"
	 * the result is ["x"].
	 */
	private static String[] getNextNodeTags(String xpath) {
		String[] at = getAllTags(xpath);
		Vector tags = new Vector();
		for (int i = 0; i < at.length; i++) {
			try {
				new Integer(at[i]);
			} catch (NumberFormatException e) {
				tags.addElement(at[i]);
			}
		}
		String[] t = new String[tags.size()];
		for (int i = 0; i < t.length; i++) {
			t[i] = (String) tags.elementAt(i);
		}
		return t;
	}

	/**
	 * Uses the first bracket content that parses as an integer and 1 when there is none:
	 * "note[x][3]" gives 3. A value of 0 or below matches no sibling, since the count in
	 * getNextNode starts at 1.
	 */
	private static int getNextNodePosition(String xpath) {
		String[] at = getAllTags(xpath);
		for (int i = 0; i < at.length; i++) {
			try {
				Integer pos = new Integer(at[i]);
				return pos.intValue();
			} catch (NumberFormatException e) {
			}
		}
		return 1;
	}

	/**
	 * Reads only the first step. For "div[2][x]/note" the step is "div[2][x]"; brackets at 3 and 5
	 * give "2", then the next pair at 6 and 8 gives "x", after which no '[' remains and the loop
	 * ends.
	 */
	private static String[] getAllTags(String xpath) {
		String nxpath = xpath;
		if (xpath.startsWith("/")) {
			nxpath = xpath.substring(1);
		}
		int o = nxpath.indexOf('/', 1);
		if (o >= 0) {
			nxpath = nxpath.substring(0, o);
		}
		int oo = nxpath.indexOf('[');
		int oe = nxpath.indexOf(']');
		Vector tags = new Vector();
		while (oo >= 0 && oe > oo) {
			String tag = nxpath.substring(oo + 1, oe);
			oo = nxpath.indexOf('[', oe);
			oe = nxpath.indexOf(']', oe + 1);
			tags.addElement(tag);
		}
		String[] at = new String[tags.size()];
		for (int i = 0; i < at.length; i++) {
			at[i] = (String) tags.elementAt(i);
		}
		return at;
	}

	private static Vector getAllNodeIDsForDocument(String docID) {
		IsleDocument doc = getIsleDocument(docID);
		return getAllNodeIDsFromNode(doc);
	}

	/**
	 * Collects ids in the same order as getAllNodesFrom, without the starting node's own id.
	 */
	private static Vector getAllNodeIDsFromNode(IsleNode node) {
		Vector ids = new Vector();
		// add this sub-nodes
		for (int i = 0; i < node.getIsleNodes().size(); i++) {
			IsleNode n = (IsleNode) node.getIsleNodes().elementAt(i);
			ids.addElement(n.getNodeId());
			ids.addAll(getAllNodeIDsFromNode(n));
		}
		for (int i = 0; i < node.getIsleAttributes().size(); i++) {
			IsleAttribute a = (IsleAttribute) node.getIsleAttributes().elementAt(i);
			ids.addElement(a.getNodeId());
		}
		return ids;
	}

	/**
	 * Pre-order walk that skips the starting node: each child element is followed by its whole
	 * subtree, and this node's attributes come after all child subtrees.
	 */
	private static Vector getAllNodesFrom(IsleNode node) {
		Vector nds = new Vector();
		for (int i = 0; i < node.getIsleNodes().size(); i++) {
			IsleNode n = (IsleNode) node.getIsleNodes().elementAt(i);
			nds.addElement(n);
			nds.addAll(getAllNodesFrom(n));
		}
		for (int i = 0; i < node.getIsleAttributes().size(); i++) {
			IsleAttribute a = (IsleAttribute) node.getIsleAttributes().elementAt(i);
			nds.addElement(a);
		}
		return nds;
	}

	/**
	 * Sorts the Vector returned by getIsleNodes in place, with the ordering defined by
	 * NodeComparator built for this parent.
	 */
	private static void sortSubNodes(IsleNode node) {
		Vector nodes = node.getIsleNodes();
		NodeComparator nodeComparator = new NodeComparator(node);
		Collections.sort(nodes, nodeComparator);
	}

	/**
	 * Lists the live table only; any entry that isn't an IsleNode is treated as an IsleAttribute
	 * and printed with its xpath.
	 */
	public static void printRegistry(PrintStream out) {
		Enumeration keys = nodes.keys();
		out.println();
		out.println("-----------------------------------------------");
		out.println("IsleDocumentRegistry --------------------------");
		out.println("-----------------------------------------------");
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object node = nodes.get(key);
			if (node instanceof IsleNode) {
				IsleNode inode = (IsleNode) node;
				out.println("node:   id=" + key + "  xpath=" + inode.getXPath());
			} else {
				IsleAttribute inode = (IsleAttribute) node;
				out.println("attr:   id=" + key + "  xpath=" + inode.getXPath());
			}
		}
		out.println("-----------------------------------------------");
		out.println();
	}

} // end IsleDocumentRegistry
