/*
 * Builds the browser's node tree from an IMDI metadata file as a SAX handler. startElement pushes
 * container nodes onto the hierarchy kept by CH, and endElement turns element text into keys, info
 * lines, metadata nodes and resource nodes before popping those containers. Participants, media
 * files, annotation units, sources, anonymous info and corpus links build no node when they open;
 * instead their children write into a per-element Hashtable, and the node is built from it when
 * the element closes. hashStack keeps one saved table per open element, so the table of the
 * enclosing element is always at its top. startElement always pushes onto it and endElement always
 * pops it.
 */
package mpi.bc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import mpi.metadata.anonyms.Anonyms;
import mpi.vocabs.IMDIVocab;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for IMDI files that drives the node-stack helpers inherited from CH. Elements the
 * superclass recognises are left to it entirely.
 */
public class IMDI_CH extends CH {

    /**
     * Used when the file is read beneath an existing corpus or session node, which becomes the
     * corpus node that new nodes refer to.
     */
    IMDI_CH(XmlFileNode xmlFileNode, CorSesBCnode parent) {
        super(xmlFileNode);
        setLastCorpusNode(parent);
    }

    /**
     * Used when the file has no parent node; lastCorpusNode() is then set by the first Corpus or
     * Session element.
     */
    IMDI_CH(XmlFileNode xmlFileNode) {
        super(xmlFileNode);
    }

    /**
     * Table of the element being handled, or null when that element is not collecting values.
     * startElement resets it to null, and setDelayedNodeCreation gives it a fresh table.
     */
    private Hashtable _hash = null; // init as null
    /**
     * Holds the saved _hash of each open element. While a child element is handled, peek() gives
     * the collecting table of its immediate parent, or null if that parent collects nothing.
     */
    private Stack hashStack = new Stack();
    /**
     * URLs of the CorpusLink elements in the current Corpus, with backslashes turned into slashes.
     * The list is replaced by an empty one at each Corpus start.
     */
    private Vector subcorpusNames;
    
    /**
     * True when the enclosing element collects its values in a hashtable
     * instead of adding them to a node directly.
     */
    private boolean delayedNodeCreation() {
        // Reads only the top of the stack, so the answer concerns the immediate parent, not the
        // element whose text is being handled.
        return hashStack.peek() != null;
    }

    /**
     * Adds a single key/value child to a node. This is the direct path for values whose enclosing
     * element does not collect them in a table.
     */
    private void createKeyNode(MetadataContainerNode hn, String name, String value) {
        if (BCApp.checkCV && _cv_link != null) {
            // A pending CV link takes precedence over hn. The CV node goes to
            // lastHierarchicalNode(), which every caller here also passes as hn. Clearing the link
            // and type, in both branches, keeps them from applying to a later value.
            createCVKeyNode(lastHierarchicalNode(), name, value, _cv_link, _cv_type);
        } else {
            // Plain case: a MetaDataNode carrying the value as its tag and value. It is attached
            // to hn before createActions runs on it.
            MetaDataNode newnode = new MetaDataNode(currentXmlFileNode(), lastCorpusNode());
            newnode.setTag(name);
            newnode.setValue(value);
            hn.addMetaDataNode(newnode);
            newnode.createActions();
        }
        _cv_link = null;
        _cv_type = null;
    }
    
    /**
     * Builds a node tied to a controlled vocabulary, and picks the node class from the vocabulary
     * type string.
     */
    public void createCVKeyNode(MetadataContainerNode hn, String name, String value, String linkCV, String typeCV) {
        // Any type that is null or not one of the four names falls back to ClosedVocabulary. For
        // example, a type of "Free" produces a CVItemMetaDataNode.
        int itypeCV = CVMetaDataNode.ClosedVocabulary;
        if (typeCV != null && typeCV.equals("ClosedVocabulary"))
            itypeCV = CVMetaDataNode.ClosedVocabulary;
        if (typeCV != null && typeCV.equals("OpenVocabulary")) 
            itypeCV = CVMetaDataNode.OpenVocabulary;
        if (typeCV != null && typeCV.equals("ClosedVocabularyList"))
            itypeCV = CVMetaDataNode.ClosedVocabularyList;
        if (typeCV != null && typeCV.equals("OpenVocabularyList")) 
            itypeCV = CVMetaDataNode.OpenVocabularyList;
        MetaDataNode newnode;
        // Closed and open single-value vocabularies get an item node; the two list variants get a
        // list node. Tag and value are set the same way in both cases.
        if (itypeCV == CVMetaDataNode.ClosedVocabulary || itypeCV == CVMetaDataNode.OpenVocabulary) {
            newnode = new CVItemMetaDataNode(currentXmlFileNode(), lastCorpusNode(), linkCV, itypeCV);
            newnode.setTag(name);
            newnode.setValue(value);
        } else {
            newnode = new CVListMetaDataNode(currentXmlFileNode(), lastCorpusNode(), linkCV, itypeCV);
            newnode.setTag(name);
            newnode.setValue(value);
        }
        // The node is attached before the vocabulary is looked up, so a vocabulary that fails to
        // load still leaves the node in the tree. The failure is only logged to stderr.
        hn.addMetaDataNode(newnode);
        IMDIVocab cv = IMDIVocab.get(linkCV);
        if (!cv.getStatus()) {  // instantation failed
            System.err.println("Error instantiating Controlled Vocabulary from: " + linkCV);
        }
        // createActions runs whether or not the vocabulary reported success.
        newnode.createActions();
    }
    
    protected void addInfo(String str) {
    	// Appends an indented new line to the info text of the node on top of the hierarchy. No
    	// check is made on what that text held before.
    	String old_info = lastHierarchicalNode().getNodeInfo();
    	lastHierarchicalNode().setInfo(old_info + Browser.indent(BCApp.NL + str));
    }

    protected void addParentInfo(String str) {
        // Writes to the enclosing element's table when it collects values, so the line travels
        // with the delayed node. Otherwise it goes to the current hierarchical node.
        if (hashStack.peek() != null) {
            String old_info = (String) ((Hashtable) hashStack.peek()).get("info");
            ((Hashtable) hashStack.peek()).put("info", old_info + Browser.indent(BCApp.NL + str));
        } else {
            String old_info = lastHierarchicalNode().getNodeInfo();
            lastHierarchicalNode().setInfo(old_info + Browser.indent(BCApp.NL + str));
        }
    }

    /**
     * Joins the text onto the existing description with BCApp.NL, but only when that description
     * is non-empty. With an old description "A" and a new "B" the result is "A", NL, "B". With no
     * old description it is just "B".
     */
    protected void addParentDescription(String str) {
        // Stays empty when there is no earlier description, so the first text gets no leading
        // separator.
        String old = "";
        if (hashStack.peek() != null) {
            String old_description = (String) ((Hashtable) hashStack.peek()).get("description");
            if (old_description != null && !old_description.equals("")) {
                old = old_description + BCApp.NL;
            }
            ((Hashtable) hashStack.peek()).put("description", old + str);
        } else {
            String old_description = lastHierarchicalNode().getDescription();
            if (old_description != null && !old_description.equals("")) {
                old = old_description + BCApp.NL;
            }
            lastHierarchicalNode().setDescription(old + str);
        }
    }

    /**
     * Same joining rule as addParentDescription, but it targets the current element's own table
     * rather than the parent's.
     */
    protected void addDescription(String str) {
        String old = "";
        if (_hash != null) {
            String old_description = (String) _hash.get("description");
            if (old_description != null && !old_description.equals("")) {
                old = old_description + BCApp.NL;
            }
            _hash.put("description", old + str);
        } else {
            String old_description = lastHierarchicalNode().getDescription();
            if (old_description != null && !old_description.equals("")) {
                old = old_description + BCApp.NL;
            }
            lastHierarchicalNode().setDescription(old + str);
        }
    }

    // addParentSearchInfoKey() uses addParentSearchKey()
    protected void addParentSearchInfoKey(String name, String value) {
        // Main path for a child element's text. The value is first passed through the anonym
        // check. It is then stored as a searchable key on the parent, and either shown as an info
        // line or turned into a key node when a vocabulary link is pending.
        value = checkAnonymCache(value);
        if (_cv_link != null) {
            // When the parent collects values, the link and type go into its table under
            // name_CV_LINK and name_CV_TYPE. extractElementsFromHash later uses those suffixes to
            // build the vocabulary node on the delayed node.
            if (delayedNodeCreation()) {
                addParentSearchKey(name, value);
                if (_cv_link != null)
                    addParentSearchKey(name + "_CV_LINK", _cv_link);
                if (_cv_type != null)
                    addParentSearchKey(name + "_CV_TYPE", _cv_type);
            } else {
                // No collecting parent, so the key node is created at once on the current node.
                // createKeyNode clears the link and type itself, too.
                addParentSearchKey(name, value);
                createKeyNode(lastHierarchicalNode(), name, value);
            }
            // Clearing here keeps a link read from one element's attributes from being applied to
            // the next element's value.
            _cv_link = null;
            _cv_type = null;
        } else {
            // With no vocabulary link the value becomes a key plus an info line such as "- Age:
            // 34".
            addParentSearchKey(name, value);
            addParentInfo("- " + name + ": " + value);
        }
    }

    /**
     * Replaces values shaped like anonym references with their entries from Anonyms. Any other
     * value is returned unchanged.
     */
    private String checkAnonymCache(String value) {
        // index2 looks for a second colon after the first one. When there is no colon, index1 is
        // -1 and the index1 test below already rejects the value.
        int index1 = value.indexOf(':');
        int index2 = value.indexOf(':', index1+1);
        // anonymised values start with @
        if (value.indexOf('@') == 0 &&  // starts with @
            value.indexOf('@', 1) != -1 &&  // contains more than one @
            value.length() >= 8 && // has minimal length of 8 chars
            index1 >= 0 &&    // contains at least one :
            index2 >= 0) {      // contains at least two :'s
            // A made-up value such as "@x:y:zzz@" (9 chars, two '@', two ':') passes every test.
            // It is then looked up here.
            String s = Anonyms.get(value);
            // Anonyms.get returning its own input counts as "no mapping". The value is then masked
            // as "Protected name" rather than shown.
            if (s.equals(value)) { // no replacement found
                return "Protected name";
            } else {
                return s;
            }
        } else {
            return value;
        }
    }

    /**
     * Stores into the parent's table when it collects values; otherwise the key goes straight onto
     * the current hierarchical node.
     */
    protected void addParentSearchKey(String name, String value) {
        if (hashStack.peek() != null) {
            ((Hashtable) hashStack.peek()).put(name, value);
        } else {
            lastHierarchicalNode().addKey(name, value);
        }
    }

    /**
     * Reads from the current element's own table, if it has one. This is how endElement of a
     * collecting element, such as Participant, reads values its children stored.
     */
    protected String getKey(String name) {
        if (_hash != null) {
            return (String) _hash.get(name);
        } else {
            return lastHierarchicalNode().getKey(name);
        }
    }

    /**
     * Reads from the parent's table, which is where a child element sees the values its siblings
     * wrote before it.
     */
    protected String getParentKey(String name) {
        if (hashStack.peek() != null) {
            return (String) ((Hashtable) hashStack.peek()).get(name);
        } else {
            return lastHierarchicalNode().getKey(name);
        }
    }

    /**
     * With no table of its own, the key lands on the node on top of the hierarchy. This is why
     * Corpus and Session keys go to their new nodes: those nodes are pushed before addKey is
     * called.
     */
    protected void addKey(String name, String value) {
        if (_hash != null) {
            _hash.put(name, value);
        } else {
            lastHierarchicalNode().addKey(name, value);
        }
    }

    /**
     * Same target choice as addParentSearchKey, but no search/info behaviour is attached.
     */
    protected void addParentKey(String name, String value) {
        if (hashStack.peek() != null) {
            ((Hashtable) hashStack.peek()).put(name, value);
        } else {
            lastHierarchicalNode().addKey(name, value);
        }
    }

    /**
     * Inside a collecting element the sub-node is parked in the table under its element name, and
     * extractElementsFromHash attaches it later. A second sub-node with the same name in one
     * element replaces the first.
     */
    protected void addSubNode(HierarchicalNode newnode, String name) {
        if (hashStack.peek() != null) {
            ((Hashtable) hashStack.peek()).put(name, newnode);
        } else {
            lastHierarchicalNode().addMetaDataNode(newnode);
        }
    }

    /**
     * Turns on value collection for the element just started. It must be called from startElement
     * after the reset of _hash.
     */
    protected void setDelayedNodeCreation() {
        // startElement has just set _hash to null, so a table found here means collection was
        // turned on twice for one element. That is logged and marks the parse as failed.
        if (_hash != null) {
            System.err.println("CH_IMDI: setDelayedNodeCreation();  ERROR, overwriting _hash");
            _status = false;
        }
        _hash = new Hashtable();
    }

    /**
     * Vocabulary link and type taken from the attributes of the element now open. Each one is read
     * and cleared by the next createKeyNode or addParentSearchInfoKey call.
     */
    private String _cv_link = null;
    private String _cv_type = null;

    /**
     * Records the Link and Type attributes for the value that endElement will read from this
     * element's text.
     */
    void administratePossibleCV(String localName, Attributes atts) {
        _cv_link = getValue(atts, "Link");
        _cv_type = getValue(atts, "Type");
    }

    /**
     * True between the start and end of MediaFile, AnnotationUnit, AnonymousInfo and Source. It
     * enables the ResourceLink and Access branches of endElement.
     */
    boolean resource_context = false;
    /**
     * True while a Description that carries a Link is open, and so while its InfoFileNode is on
     * top of the hierarchy.
     */
    boolean infofile_context = false;
    /**
     * The InfoFileNode made for the open linked Description. Its end tag writes the text into it.
     */
    FileNode last_FileNode = null;

    /**
     * Handles the close of each element. Values are stored or nodes finished, and any container
     * pushed in startElement is popped.
     */
    public void endElement(String namespaceURI,
            String localName, // local name
            String qName) // qualified name
            throws SAXException {
        try {
            // The superclass gets the element first, and a recognised element skips everything
            // below. Even so, the finally block still pops hashStack.
            super.endElement(namespaceURI,localName,qName);
            if (super.elementRecognised()) {
                return;
            }
            // Branches keyed on getLastElement(0) come before the general ones, so a Type, Name
            // and so on inside a Participant, MediaFile or AnnotationUnit is handled here and
            // never reaches the generic branches further down.
            if (getLastElement(0).equals("Participant") && localName.equals("Type")) {
            	addParentSearchInfoKey("Type", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("Name")) {
            	// Only the first non-empty Name becomes "Name", which the Participant's tag uses.
            	// Every name is added to "Names": for names "A" then "B", Name stays "A" and Names
            	// becomes "A, B".
            	if (getParentKey("Name")==null || getParentKey("Name").equals(""))
            		addParentKey("Name", getTextContent());
              String names = getParentKey("Names");
              if (names == null) {
                  names = getTextContent();
              } else {
                  names += ", " + getTextContent();
              }
            	addParentKey("Names", names);
            	addParentSearchInfoKey("Names", names);
            } else if (getLastElement(0).equals("Participant") && localName.equals("FullName")) {
            	addParentSearchInfoKey("FullName", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("Age")) {
            	addParentSearchInfoKey("Age", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("Sex")) {
            	addParentSearchInfoKey("Sex", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("Code")) {
            	addParentSearchInfoKey("Code", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("Role")) {
            	addParentSearchInfoKey("Role", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("Anonymous")) {
              addParentSearchInfoKey("Anonymous", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("EthnicGroup")) {
            	addParentSearchInfoKey("EthnicGroup", getTextContent());
            } else if (getLastElement(0).equals("Participant") && localName.equals("Education")) {
            	addParentSearchInfoKey("Education", getTextContent());
            } else if (getLastElement(0).equals("MediaFile") && localName.equals("Type")) {
            	addParentSearchInfoKey("Type", getTextContent());
            } else if (getLastElement(0).equals("MediaFile") && localName.equals("Format")) {
            	addParentSearchInfoKey("Format", getTextContent());
            } else if (getLastElement(0).equals("MediaFile") && localName.equals("RecordingConditions")) {
            	addParentSearchInfoKey("RecordingConditions", getTextContent());
            } else if (getLastElement(0).equals("MediaFile") && localName.equals("Size")) {
            	addParentSearchInfoKey("Size", getTextContent());
            } else if (getLastElement(0).equals("MediaFile") && localName.equals("Quality")) {
            	addParentSearchInfoKey("Quality", getTextContent());
            } else if (getLastElement(0).equals("MediaFile") && localName.equals("TimePosition")) {
            	// added already in startElement
          } else if (getLastElement(0).equals("AnnotationUnit") && localName.equals("Anonymous")) {
            	addParentSearchInfoKey("Anonymous", getTextContent());
          } else if (getLastElement(0).equals("AnnotationUnit") && localName.equals("Annotator")) {
          	addParentSearchInfoKey("Annotator", getTextContent());
          } else if (getLastElement(0).equals("AnnotationUnit") && localName.equals("MediaResourceLink")) {
          	// A blank link is kept as an empty string. Any other link is resolved against the URL
          	// of the file being read.
          	String rl = getTextContent();
          	if (rl.trim().equals("")) {
          		addParentSearchInfoKey("MediaResourceLink", "");
          	} else {
          		addParentSearchInfoKey("MediaResourceLink", currentXmlFileNode().getURLinContext(rl).toString());
          	}
          } else if (getLastElement(0).equals("AnnotationUnit") && localName.equals("Type")) {
          	addParentSearchInfoKey("Type", getTextContent());
          } else if (getLastElement(0).equals("AnnotationUnit") && localName.equals("Format")) {
          	addParentSearchInfoKey("Format", getTextContent());
          } else if (getLastElement(0).equals("AnnotationUnit") && localName.equals("ContentEncoding")) {
          	addParentSearchInfoKey("ContentEncoding", getTextContent());
          } else if (getLastElement(0).equals("AnnotationUnit") && localName.equals("CharacterEncoding")) {
          	addParentSearchInfoKey("CharacterEncoding", getTextContent());
          	
          	
            } else if (resource_context && localName.equals("ResourceLink")) {
                String rl = getTextContent();
                if (rl.trim().equals("")) {
                    addParentSearchInfoKey("ResourceLink", "");
                } else {
                    addParentSearchInfoKey("ResourceLink", currentXmlFileNode().getURLinContext(rl).toString());
                }
            } else if (resource_context && localName.equals("Access")) {
                // Runs inside a resource element. Availability, Date, Owner and Publisher reached
                // the Access node as keys because Access collects no table of its own, so their
                // values are read from the node and combined into one info text. Absent keys
                // appear as "null" in that text.
                BCnode node = lastHierarchicalNode();
                String availability = node.getKey("Availability");
                String date = node.getKey("Date");
                String owner = node.getKey("Owner");
                String publisher = node.getKey("Publisher");
                String info = "Access information:" + Browser.indent(BCApp.NL + "- Availability: " + availability + ", determined on " 
                        + date + BCApp.NL + "- Owner: " + owner + BCApp.NL + "- Publisher: " + publisher);
                node.setInfo(info);
                node.createActions();
                // Pops the Access node that startElement pushed.
                popLastHierarchicalNode("Access");
            } else if (localName.equals("Corpus")) {
                // finally the CatalogueLink is added here 
                String CatalogueLink = lastHierarchicalNode().getKey("CatalogueLink");
                // The catalogue link stored as a key at Corpus start is turned into a catalogue
                // child only now, after all other metadata.
                if (CatalogueLink != null && !CatalogueLink.equals("")) {
                    CatFileNode cfnode = new CatFileNode(currentXmlFileNode().getURLinContext(CatalogueLink).toString());
                    cfnode.setTag("IMDI Catalogue");
                    lastHierarchicalNode().addCorpusNode(cfnode);
                    cfnode.createActions();
                }
                // The corpus structure is updated and the actions are created before the pop,
                // while the corpus node is still on top.
                lastCorpusNode().updateCorpusStructure();
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode("Corpus");

            } else if (localName.equals("Session")) {
                // A Session's catalogue link is handled just as a Corpus's is.
                String CatalogueLink = lastHierarchicalNode().getKey("CatalogueLink");
                if (CatalogueLink != null && !CatalogueLink.equals("")) {
                    CatFileNode cfnode = new CatFileNode(currentXmlFileNode().getURLinContext(CatalogueLink).toString());
                    cfnode.setTag("IMDI Catalogue");
                    lastHierarchicalNode().addCorpusNode(cfnode);
                    cfnode.createActions();
                }
                // The cast relies on the top node being the SessionBCnode that startElement pushed
                // for this Session.
                String date = lastHierarchicalNode().getKey("Date");
                if (date != null) {
                    ((SessionBCnode)lastHierarchicalNode()).setDate(date);
                }
                lastCorpusNode().updateCorpusStructure();
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode("Session");

            } else if (localName.equals("CorpusLink")) {
                // getKey("Name") below reads the Name attribute saved in this CorpusLink's own
                // table at start.
                String url = getTextContent();
                HierarchicalNode node;    

                // Text starting with "eudico:" gives an EudicoRefNode; any other text gives a
                // corpus reference node. Both receive the raw, unnormalised text.
                if (url.startsWith("eudico:")) {
                    EudicoRefNode n = new EudicoRefNode(url);
                    String name;
                    // if 'Name' attribute is found in hastable, it is added as a tag
                    if ((name = getKey("Name")) != null) {
                        n.setTag(name);
                    }
                    node = n;
                } else {
                    BCnode n = new CorpusRefBCnode(url, currentXmlFileNode(), lastCorpusNode());
                    String name;
                    // if 'Name' attribute is found in hastable, it is added as a tag
                    if ((name = getKey("Name")) != null) {
                        n.setTag(name);
                    }
                    // With no Name attribute the title becomes "Link to null".
                    n.setTitle("Link to " + name);
                    node = n;
                }
                // Only the copy kept in subcorpusNames has backslashes replaced, so "a\\b.imdi" is
                // listed as "a/b.imdi".
                url = url.replace('\\', '/');
                subcorpusNames.add(url);
                if (lastHierarchicalNode() != null)
                    lastHierarchicalNode().addCorpusNode(node);
                // Pushing and then popping at once leaves the hierarchy as it was; the push just
                // makes the new node current while its actions are created.
                setLastHierarchicalNode(node);
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("EUDICO-REF")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();
            } else if (localName.equals("Description")) {
                // A linked Description pushed an InfoFileNode at start. Its text goes into that
                // node, which is then popped, and the flags are reset for the next Description.
                if (infofile_context) {
                    last_FileNode.setDescription(getTextContent());
                    popLastHierarchicalNode();
                    infofile_context = false;
                    last_FileNode = null;
                } else {
                    // The text of an unlinked Description goes to the parent's table or to the
                    // current node.
                    addParentDescription(getTextContent());
                }

            } else if (localName.equals("MDGroup")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode("Metadata");

            } else if (localName.equals("Location")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode("Location");

            } else if (localName.equals("Project")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode("Project");

            } else if (localName.equals("Keys")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode("Keys");

            } else if (localName.equals("Key")) {
                // The Key start stored Name on the Keys node, which is on top here, so the name is
                // read back from that node.
                String name = getKey("Name");
                // The vocabulary link set at Key start is consumed here. The key is then also
                // copied onto the node beneath Keys, the one lastHierarchicalNode(1) returns,
                // making it searchable there too.
                createKeyNode(lastHierarchicalNode(), name, checkAnonymCache(getTextContent()));
                // the key is also added to the node above the Keys node
                lastHierarchicalNode(1).addKey(name, checkAnonymCache(getTextContent()));

            } else if (localName.equals("Content")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode("Content");

            } else if (localName.equals("Task")) {
                // Task, Modalities and the other context fields get their link and type from
                // administratePossibleCV at start, so createKeyNode can build a vocabulary node
                // for them.
                createKeyNode(lastHierarchicalNode(), "Task", checkAnonymCache(getTextContent()));

            } else if (localName.equals("Modalities")) {
                createKeyNode(lastHierarchicalNode(), "Modalities", checkAnonymCache(getTextContent()));

            } else if (localName.equals("Interactivity")) {
                createKeyNode(lastHierarchicalNode(), "Interactivity", checkAnonymCache(getTextContent()));
            } else if (localName.equals("PlanningType")) {
                createKeyNode(lastHierarchicalNode(), "PlanningType", checkAnonymCache(getTextContent()));
            } else if (localName.equals("Involvement")) {
                createKeyNode(lastHierarchicalNode(), "Involvement", checkAnonymCache(getTextContent()));


            } else if (localName.equals("CommunicationContext")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Interactional")) {
                createKeyNode(lastHierarchicalNode(), "Interactional", checkAnonymCache(getTextContent()));

            } else if (localName.equals("Discursive")) {
                createKeyNode(lastHierarchicalNode(), "Discursive", checkAnonymCache(getTextContent()));

            } else if (localName.equals("Performance")) {
                createKeyNode(lastHierarchicalNode(), "Performance", checkAnonymCache(getTextContent()));

            } else if (localName.equals("Genre")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Contact")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Collector")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Participants")) {
                // Tag and info are overwritten at close, which replaces the "Participants
                // Information: " text set at start.
                lastHierarchicalNode().setTag("Participants");
                lastHierarchicalNode().setInfo("Participants information:");
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Participant")) {
                // This element's own table holds the values that its children Type, Name, Code and
                // the rest stored in it.
                String ptype = getKey("Type");
                MetaDataNode node = new PersonNode(currentXmlFileNode(), lastCorpusNode(), ptype, lastHierarchicalNode());
                lastHierarchicalNode().addMetaDataNode(node);
                // Type "Speaker", Name "A" and Code "X1" give the tag "Speaker: A : X1". A missing
                // value shows as "null".
                node.setTag(ptype + ": " + getKey("Name") + " : " + getKey("Code"));
                node.setInfo("Participant information:");
                // Moves every collected key, info line, description and parked sub-node, such as
                // Keys or Languages, onto the new person node.
                extractElementsFromHash(node);
                setLastHierarchicalNode(node);
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Languages")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Language")) {
            	// Only short descriptions, under 80 chars, are copied into the language's info
            	// text.
            	if (lastHierarchicalNode().getDescription().length() < 80) {
            		addInfo("Description: " + lastHierarchicalNode().getDescription());
            	}
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("Resources")) {
                lastHierarchicalNode().createActions();
                popLastHierarchicalNode();

            } else if (localName.equals("MediaFile")) {
                LanguageResourceNode node = null;
                // Type and ResourceLink come from this MediaFile's table. ResourceLink has already
                // been resolved to a full URL by the ResourceLink branch.
                String type = getKey("Type");
                String link = getKey("ResourceLink");
                // Without a link no resource node is made, and everything collected for this
                // MediaFile is dropped.
                if (link != null && !link.equals("")) {
                    if (type != null && type.equalsIgnoreCase("audio")) {
                        node = new SoundFileNode(link);
                        lastHierarchicalNode().addLanguageResourceNode(node);
                        setLastLanguageResourceNode(node);
                    } else if (type != null && type.equalsIgnoreCase("video")) {
                        node = new VideoFileNode(link);
                        lastHierarchicalNode().addLanguageResourceNode(node);
                        setLastLanguageResourceNode(node);
                    } else if (type != null && type.equalsIgnoreCase("text")) {
                        node = new DocumentFileNode(link);
                        lastHierarchicalNode().addLanguageResourceNode(node);
                        setLastLanguageResourceNode(node);
                    } else if ((type != null && type.equalsIgnoreCase("image")) || (type != null && type.equalsIgnoreCase("photo"))) {
                        // "image" and "photo" both yield a picture node. Matching is
                        // case-insensitive, so "Audio" counts as audio.
                        node = new PictureFileNode(link);
                        lastHierarchicalNode().addLanguageResourceNode(node);
                        setLastLanguageResourceNode(node);
                    } else { // unknown resource type
                        // Any other type, null included, still gets a generic resource node, and
                        // the type is printed.
                        node = new LanguageResourceNode(link);
                        lastHierarchicalNode().addLanguageResourceNode(node);
                        setLastLanguageResourceNode(node);
                        System.out.println("Unknown Media File resource type:  "+ type);
                    }
                    node.setInfo("Media file information:");
                    extractElementsFromHash(node);
                    String format = node.getKey("Format");
                    // A format without a slash is combined with the type, so "audio" and "wav"
                    // give audio/wav. A format with a slash, such as "audio/x-wav", is used as it
                    // is. Without a Format the type stands alone, e.g. "audio/".
                    if (format == null || format.indexOf('/') < 0) {
                        node.setMimeType(new MimeType(type, format));
                    } else {
                        node.setMimeType(new MimeType(format));
                    }
                    // The resource is registered with the corpus or session node when there is
                    // one.
                    if (lastCorpusNode() != null) {
                        lastCorpusNode().addLRSet(node);
                    }
                    node.createActions();
                    // Matches the setLastLanguageResourceNode call made in whichever branch built
                    // the node.
                    popLastLanguageResourceNode();
                }
                // Reset even when no node was built, so later ResourceLink and Access elements are
                // no longer treated as part of a resource.
                resource_context = false;

            } else if (localName.equals("AnnotationUnit")) {
                // An AnnotationUnit needs a non-empty ResourceLink, as a MediaFile does; otherwise
                // it yields no node.
                String rl = getKey("ResourceLink");
                if (rl != null && !rl.equals("")) {
                    TranscriptFileNode node = new TranscriptFileNode(rl);
                    lastHierarchicalNode().addLanguageResourceNode(node);
                    setLastLanguageResourceNode(node);
                    node.setInfo("Annotation unit information:");
                    extractElementsFromHash(node);
                    String type = node.getKey("Type");
                    String format = node.getKey("Format");
                    // The Format is tried as a complete MIME type first. If MimeType reports
                    // failure through status(), it is retried as a subtype under "text".
                    MimeType mt = new MimeType(format); 
                    if (mt.status()) { // format worked
                        node.setFunction(type);
                        node.setMimeType(mt);
                    } else { // fall back to a text mime type
                        node.setMimeType(new MimeType("text", format));
                        node.setFunction(type);
                    }
                    if (lastCorpusNode() != null) {
                        lastCorpusNode().addLRSet(node);
                    }
                    node.createActions();
                    popLastLanguageResourceNode();
                }
                resource_context = false;

            } else if (localName.equals("AnonymousInfo")) {

                // AnonymousInfo is attached as a resource child, filled from its table, and never
                // pushed on the hierarchy.
                MetaDataNode node = new MetaDataNode(currentXmlFileNode(), lastCorpusNode(), "AnonymousInfo", lastHierarchicalNode());
                node.setInfo("Annonymous mapping information:");
                node.setTag("Annon. Info");

                lastHierarchicalNode().addLanguageResourceNode(node);
                extractElementsFromHash(node);
                node.createActions();
                resource_context = false;

            } else if (localName.equals("Source")) {
                // Source becomes a TapeNode tagged with the Id and Format that its children
                // stored, for example "Source: T1 DAT".
                TapeNode node = new TapeNode(currentXmlFileNode(), lastCorpusNode(), "Source", lastHierarchicalNode());
                node.setTag("Source: " + getKey("Id") + " "+ getKey("Format"));
                node.setInfo("Source information:");
                lastHierarchicalNode().addLanguageResourceNode(node);
                extractElementsFromHash(node);
                node.createActions();
                resource_context = false;

            } else if (localName.equals("Name")) {
                // A node with no tag takes the name as its tag. Language, Session and Corpus
                // always take it, which replaces placeholders such as "Language ?".
                String tag = lastHierarchicalNode().getTag();
                if (tag == null || tag.equals("")) {
                    lastHierarchicalNode().setTag(getTextContent());
                }
                if (getLastElement(0).equals("Language")) {
                    lastHierarchicalNode().setTag(getTextContent());
                }
                if (getLastElement(0).equals("Session")) {
                    lastHierarchicalNode().setTag(getTextContent());
                }
                if (getLastElement(0).equals("Corpus")) {
                    lastHierarchicalNode().setTag(getTextContent());
                }
                // for comparison possibility addParentSearchInfoKey is used...
                addParentSearchInfoKey("Name", getTextContent());

            } else if (localName.equals("Title")) {
                addParentSearchInfoKey("Title", getTextContent());
                if (getLastElement(0).equals("Corpus")) {
                    lastHierarchicalNode().setTitle(getTextContent());
                    // A Corpus or Session titled exactly "Search results", after trimming, is
                    // marked removable.
                    if (getTextContent().trim().equals("Search results")) {
                        ( (CorSesBCnode)lastHierarchicalNode() ).setRemovable(true);
                    }
                } 
                if (getLastElement(0).equals("Session")) {
                    lastHierarchicalNode().setTitle(getTextContent());
                    if (getTextContent().trim().equals("Search results")) {
                        ( (CorSesBCnode)lastHierarchicalNode() ).setRemovable(true);
                    }
                } 

            } else if (localName.equals("Id")) {
            	// These elements all share one path: the value becomes a search key and an info
            	// line on the parent, or a vocabulary-backed key when a link was recorded at
            	// start.
            	addParentSearchInfoKey("Id", getTextContent());
            } else if (localName.equals("Address")) {
              addParentSearchInfoKey("Address", getTextContent());
            } else if (localName.equals("Email")) {
              addParentSearchInfoKey("Email", getTextContent());
            } else if (localName.equals("Organisation")) {
            	addParentSearchInfoKey("Organisation", getTextContent());
            } else if (localName.equals("Continent")) {
            	addParentSearchInfoKey("Continent", getTextContent());
            } else if (localName.equals("Country")) {
            	addParentSearchInfoKey("Country", getTextContent());
            } else if (localName.equals("Region")) {
            	addParentSearchInfoKey("Region", getTextContent());
            } else if (localName.equals("Availability")) {
            	addParentSearchInfoKey("Availability", getTextContent());
            } else if (localName.equals("LanguageId")) {
            	addParentSearchInfoKey("LanguageId", getTextContent());
            } else if (localName.equals("Anonymous")) {
            	addParentSearchInfoKey("Anonymous", getTextContent());
          } else if (localName.equals("Date")) {
          	addParentSearchInfoKey("Date", getTextContent());
          } else if (localName.equals("Owner")) {
          	addParentSearchInfoKey("Owner", getTextContent());
          } else if (localName.equals("Publisher")) {
          	addParentSearchInfoKey("Publisher", getTextContent());
          } else if (localName.equals("Quality")) {
          	addParentSearchInfoKey("Quality", getTextContent());
          } else if (localName.equals("Format")) {
          	addParentSearchInfoKey("Format", getTextContent());
          } else if (localName.equals("CounterPosition")) {
          	addParentSearchInfoKey("CounterPosition", getTextContent());

          } else if (localName.equals("References")) {
                // References text is not put through checkAnonymCache, unlike the other key nodes.
                createKeyNode(lastHierarchicalNode(), "References", getTextContent());

            } else {
                // Marks the element unrecognised so that the superclass can see it. The element is
                // reported but changes no node.
                _element_recognised = false;
                System.err.println("End of unexpected element: " + localName + " resource_context: "+resource_context);
            }
        } catch(Exception e) {
            // Exceptions are logged and recorded in _status rather than rethrown, so parsing
            // continues with the next element.
            e.printStackTrace();
            _status=false;
        } finally {
            // Restores the enclosing element's table saved in startElement. It runs for every
            // element, including unexpected ones and failed ones, so that pushes and pops stay
            // paired.
            _hash = (Hashtable) hashStack.pop();
        }

    }

// record tag attributes in hash
    public void startElement(String namespaceURI,
            String localName, // local name
            String qName, // qualified name
            Attributes atts) // attributes
            throws SAXException {
        // Saves the enclosing element's table before this element resets _hash to null.
        // endElement's finally block pops it back.
        hashStack.push(_hash);
        _hash = null;
        // The superclass runs after the push, so a recognised element still has a matching pop in
        // endElement.
        super.startElement(namespaceURI,localName,qName,atts);
        // A file whose format id does not start with "IMDI 1." is rejected. This throw is outside
        // the try, so it reaches the parser instead of being logged.
        if (!_formatID.startsWith("IMDI 1."))
            throw new SAXException("Wrong IMDI Format: " + _formatID);
        try {
            // Elements the superclass recognised are not handled again here.
            if (super.elementRecognised()) {
                return;
            }

            // A Corpus with either service attribute becomes a searchable corpus node; otherwise
            // it becomes a plain corpus node.
            if (localName.equals("Corpus")) {
                // the link is added after reading all metadata
                String CatalogueLink = getValue(atts, "CatalogueLink");
                String CorpusStructureService = getValue(atts, "CorpusStructureService");
                String SearchService = getValue(atts, "SearchService");
                BCnode newnode;
                // search node
                if ((SearchService != null && !SearchService.equals("")) ||
                        (CorpusStructureService != null && !CorpusStructureService.equals("")) ) {
                    // A search service starting with "jdbc" or "xmldb" is kept as written; any
                    // other is resolved against the file's URL. The structure service is always
                    // resolved.
                    if (SearchService != null && !SearchService.equals("") && !SearchService.startsWith("jdbc") && !SearchService.startsWith("xmldb")) {
                        SearchService = currentXmlFileNode().getURLinContext(SearchService).toString();
                    }
                    if (CorpusStructureService != null && !CorpusStructureService.equals("")) {
                        CorpusStructureService = currentXmlFileNode().getURLinContext(CorpusStructureService).toString();
                    }
                    newnode = new SrchCorpusBCnode(SearchService, CorpusStructureService, currentXmlFileNode(), lastCorpusNode());
                } else {
                    newnode = new CorpusBCnode(currentXmlFileNode(), lastCorpusNode());
                }
                // The new corpus is attached under the current node, if there is one, and then
                // pushed. The addKey calls below need this order so that they write to the new
                // node.
                if (lastHierarchicalNode() != null)
                    lastHierarchicalNode().addCorpusNode(newnode);
                newnode.setTag("Corpus");
                setLastHierarchicalNode(newnode);
                setLastCorpusNode((CorSesBCnode)newnode);            
                // Each Corpus starts its own list of sub-corpus links.
                subcorpusNames = new Vector(4);
                if (CatalogueLink != null) {
                    addKey("CatalogueLink", CatalogueLink);
                }
                if (SearchService != null) {
                    addKey("SearchService", SearchService);
                }
                if (CorpusStructureService != null) {
                    addKey("CorpusStructureService", CorpusStructureService);
                }

            } else if (localName.equals("Session")) {
                // A Session becomes both the top hierarchical node and the current corpus node, so
                // nodes made inside it refer to it.
                BCnode newnode = new SessionBCnode(currentXmlFileNode(), lastCorpusNode());
                if (lastHierarchicalNode() != null)
                    lastHierarchicalNode().addCorpusNode(newnode);
                newnode.setTag("Session");
                newnode.setInfo("Session information:");

                setLastHierarchicalNode(newnode);
                setLastCorpusNode((CorSesBCnode)newnode);
                String CatalogueLink;
                if ((CatalogueLink = getValue(atts, "CatalogueLink")) != null) {
                    // the link is added after reading all metadata
                    addKey("CatalogueLink", CatalogueLink);
                }

            } else if (localName.equals("CorpusLink")) {
                // values are collected in a hashtable and used in endElement
                setDelayedNodeCreation();
                // The Name attribute is stored in this CorpusLink's own table for the tag and
                // title that endElement sets.
                String name;
                // hashtable is used to add tag for the CorpusLinks
                if ((name = getValue(atts, "Name")) != null) {
                    addKey("Name", name);
                }

            } else if (localName.equals("EUDICO-REF")) {
                // handled in endElement

            } else if (localName.equals("Description")) {
                String link;
                // A Description with a non-empty Link becomes an InfoFileNode pushed on the
                // hierarchy. endElement pops it only because infofile_context is set here.
                if ((link = getValue(atts, "Link")) != null && !link.equals("")) {
                    InfoFileNode ifnode = new InfoFileNode(currentXmlFileNode().getURLinContext(link).toString());
                    String name;
                    if ((name = getValue(atts, "Name")) != null) {
                        ifnode.setTag(name);
                    }
                    lastHierarchicalNode().addCorpusNode(ifnode);
                    ifnode.createActions();
                    setLastHierarchicalNode(ifnode);

                    last_FileNode = ifnode;
                    infofile_context = true;
                } else
                    infofile_context = false;

            } else if (localName.equals("MDGroup")) {
                // Containers built like this are attached and pushed at start, then given actions
                // and popped by the matching endElement branch.
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Metadata");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Project")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Project");
                newnode.setInfo("Project information: ");
                setLastHierarchicalNode(newnode);
                
            } else if (localName.equals("Keys")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                // Keys, Location, Languages and Access use addSubNode. Inside a Participant or
                // resource element they are parked in its table rather than attached to the node
                // on top.
                addSubNode(newnode, "Keys");
                newnode.setTag("Keys");
                newnode.setInfo("Additional keys: ");    
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Key")) {
                // The Name attribute is written as a key on the current node, the Keys node, and
                // read back by the Key end branch.
                String name = getValue(atts, "Name"); // record name to extract later
                String linkCV = getValue(atts, "Link");
                String typeCV = getValue(atts, "Type");
                addKey("Name", name);
                // Set directly rather than through administratePossibleCV, which has the same
                // effect of preparing the link for createKeyNode.
                _cv_link = linkCV;
                _cv_type = typeCV;

            } else if (localName.equals("Resources")) {
                BCnode newnode = new MetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Resources");
                // Resources containers are marked HAND_PRUNE, unlike the other containers.
                newnode.setPrune(HierarchicalNode.HAND_PRUNE);
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Location")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                addSubNode(newnode, "Location");
                newnode.setTag("Location");
                newnode.setInfo("Location information: ");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Task")) {
                // These elements carry only vocabulary attributes at start. Their text is stored
                // when they close.
                administratePossibleCV(localName, atts);

            } else if (localName.equals("Modalities")) {
                administratePossibleCV(localName, atts);                

            } else if (localName.equals("Continent")) {
            	administratePossibleCV(localName, atts);              
            } else if (localName.equals("Country")) {
            	administratePossibleCV(localName, atts);                
            } else if (localName.equals("Region")) {
            	administratePossibleCV(localName, atts);                

            } else if (localName.equals("Content")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setInfo("Content information:");
                newnode.setTag("Content");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Contact")) {
                // The info text reads the parent's tag before the Contact node is pushed. Inside a
                // Project, for example, it reads "Contact for Project: ".
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Contact");
                newnode.setInfo("Contact for "+lastHierarchicalNode().getTag()+": ");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Collector")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Collector");
                newnode.setInfo("Collector information: ");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Participants")) {
                BCnode newnode = new ParticipantsNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Participants");
                newnode.setInfo("Participants Information: ");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Participant")) {
                // A Participant makes no node at start; its children fill its table until
                // endElement builds the PersonNode.
                setDelayedNodeCreation();

            } else if (localName.equals("CommunicationContext")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Communication Context");
                newnode.setInfo("Communication Context information: ");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Genre")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
                lastHierarchicalNode().addMetaDataNode(newnode);
                newnode.setTag("Genre");
                newnode.setInfo("Genre information: ");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("Languages")) {
              BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
              addSubNode(newnode, "Languages");
              newnode.setTag("Languages");
              newnode.setInfo("Languages Info: ");
              setLastHierarchicalNode(newnode);

            } else if (localName.equals("Language")) {
              BCnode newnode = new MetaDataNode(currentXmlFileNode(), lastCorpusNode());
              lastHierarchicalNode().addMetaDataNode(newnode);
              // The placeholder tag stays until the Language's Name element replaces it.
              newnode.setTag("Language ?");
              newnode.setInfo("Language Info: ");
              setLastHierarchicalNode(newnode);

            } else if (localName.equals("References")) {
                // no attributes, handled in endElement

            } else if (localName.equals("MediaFile")) {
                // Resource elements collect their children's values and also set resource_context
                // for the ResourceLink and Access branches.
                setDelayedNodeCreation();
                resource_context = true;

            } else if (localName.equals("Access")) {
                BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode(), "Access", lastHierarchicalNode());
                addSubNode(newnode, "Access");
                newnode.setTag("Access");
                setLastHierarchicalNode(newnode);

            } else if (localName.equals("TimePosition")) {

            	// TimePosition is taken from attributes alone: Start "1" and End "5" give the
            	// value "1 - 5" on the parent's table.
            	String start = getValue(atts, "Start");
            	String end = getValue(atts, "End");
            	addParentSearchInfoKey("TimePosition", start + " - " + end);
            	
            } else if (localName.equals("AnnotationUnit")) {
                setDelayedNodeCreation();
                resource_context = true;

            } else if (localName.equals("AnonymousInfo")) {
                setDelayedNodeCreation();
                resource_context = true;

            } else if (localName.equals("Source")) {
                setDelayedNodeCreation();
                resource_context = true;

                // paragraph: general elements, their text is handled in endElement
            } else if (localName.equals("Name")) {
            } else if (localName.equals("FullName")) {
            } else if (localName.equals("Code")) {
            } else if (localName.equals("Role")) {
              // These child elements are only recognised at start. Those that can name a
              // vocabulary record its Link and Type; the rest wait for endElement to read their
              // text.
              administratePossibleCV(localName, atts);
            } else if (localName.equals("EthnicGroup")) {
              administratePossibleCV(localName, atts);
            } else if (localName.equals("Age")) {
            } else if (localName.equals("Sex")) {
            } else if (localName.equals("Education")) {
              administratePossibleCV(localName, atts);
          } else if (localName.equals("Anonymous")) {
          } else if (localName.equals("ResourceLink")) {
          } else if (localName.equals("Size")) {
          } else if (localName.equals("Availability")) {
            administratePossibleCV(localName, atts);
          } else if (localName.equals("MediaResourceLink")) {
        	} else if (localName.equals("Annotator")) {
          } else if (localName.equals("ContentEncoding")) {
          } else if (localName.equals("CharacterEncoding")) {
          } else if (localName.equals("LanguageId")) {
            administratePossibleCV(localName, atts);
          } else if (localName.equals("CounterPosition")) {
          } else if (localName.equals("Type")) {
            administratePossibleCV(localName, atts);
          } else if (localName.equals("Format")) {
            administratePossibleCV(localName, atts);
          } else if (localName.equals("Quality")) {
        	administratePossibleCV(localName, atts);
        } else if (localName.equals("RecordingConditions")) {
        } else if (localName.equals("Title")) {
          } else if (localName.equals("Id")) {
          } else if (localName.equals("Date")) {
          } else if (localName.equals("Organisation")) {
          } else if (localName.equals("Email")) {
          } else if (localName.equals("Address")) {
          } else if (localName.equals("Owner")) {
          } else if (localName.equals("Publisher")) {

          } else if (localName.equals("Interactivity")) {
              administratePossibleCV(localName, atts);
          } else if (localName.equals("PlanningType")) {
              administratePossibleCV(localName, atts);
          } else if (localName.equals("Involvement")) {
          administratePossibleCV(localName, atts);
        	
        } else if (localName.equals("Interactional")) {
          administratePossibleCV(localName, atts);
        } else if (localName.equals("Discursive")) {
          administratePossibleCV(localName, atts);
        } else if (localName.equals("Performance")) {
        administratePossibleCV(localName, atts);

            } else {
                // An unknown element is marked unrecognised and reported, but its table push still
                // pairs with the pop in endElement.
                _element_recognised = false;
                System.err.println("Start of unexpected element: " + localName);
            }
        } catch(Exception e) {
            // As in endElement, errors are logged and kept in _status, and parsing goes on.
            e.printStackTrace();
            _status=false;
        }
    }

    /**
     * Copies the current element's collected table onto the node built for it. Strings become keys
     * and info lines, node values become children, and collected description text is appended.
     */
    private void extractElementsFromHash(MetadataContainerNode node) {
        // The info starts from the text the caller set, such as "Participant information:", and
        // gains one indented line for each plain key.
        String info = node.getInfo();
        // Called from the end branches of collecting elements, while _hash is still their own
        // table, before the finally block pops it.
        if (_hash == null) {
            System.err.println(" CH_IMDI: extractElementsFromHash; error _hash == null");
            _status = false;
        }
        // Hashtable enumeration order is unspecified, so the order of info lines and children need
        // not follow the order in the file.
        for (Enumeration e = _hash.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            if (_hash.get(key).getClass().getName().equals("java.lang.String")) {
                // Bookkeeping entries are skipped here: the vocabulary suffix keys are read next
                // to their base key, and description is handled after the loop.
                if (!key.endsWith("_CV_LINK") && !key.endsWith("_CV_TYPE")
                        && ! key.equals("info") && ! key.equals("description") ) {
                    // A key with a stored vocabulary link yields a vocabulary node and a search
                    // key, but no info line.
                    if (BCApp.checkCV && _hash.get(key+"_CV_LINK") != null) {
                        createCVKeyNode(node, key, (String) _hash.get(key), (String)_hash.get(key+"_CV_LINK"), (String)_hash.get(key+"_CV_TYPE"));
                        node.addKey(key, (String) _hash.get(key));
                    } else {
                        node.addKey(key, (String) _hash.get(key));
                        info += Browser.indent(BCApp.NL + "- " + key+": "+_hash.get(key));
                    }
                }
            } else
              if (_hash.get(key).getClass().getName().equals("mpi.bc.MetaDataNode")) {
                // Sub-nodes are matched by their exact class name. An object of any other class in
                // the table, including other subclasses, is ignored.
                node.addMetaDataNode((MetaDataNode) _hash.get(key));
            } else
              if (_hash.get(key).getClass().getName().equals("mpi.bc.CVItemMetaDataNode")) {
                node.addMetaDataNode((CVItemMetaDataNode) _hash.get(key));
            } else
              if (_hash.get(key).getClass().getName().equals("mpi.bc.CVListMetaDataNode")) {
                node.addMetaDataNode((CVListMetaDataNode) _hash.get(key));
            } else
                if (_hash.get(key).getClass().getName().equals("mpi.bc.SCIMetaDataNode")) {
                    node.addMetaDataNode((MetaDataNode) _hash.get(key));
                }
        }
        // The info text is written back once, after every key has been added.
        node.setInfo(info);
        // Collected description text is appended with no separator to any description the node
        // already has.
        if (_hash.get("description") != null) {
            String description = node.getDescription();
            if (description == null) description = "";
            node.setDescription(description  + _hash.get("description"));
        }
    }

}
