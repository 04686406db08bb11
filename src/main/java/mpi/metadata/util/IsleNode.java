/*
 * Represents one XML element as a mutable tree of IsleNode children and IsleAttribute attributes,
 * built from a DOM node by parseNode and turned back into DOM elements by generateNode. On
 * reading, text wrapped in '@' is decoded through Anonyms and the original is kept; on writing,
 * name text under an Actor element is coded again. Nodes are told apart by a string nodeId, which
 * equals, removal by node and the XPath position search rely on. Children link to their parent and
 * share the document set through setIsleDocument; paths are built with getXPath and getTaggedXPath
 * and read back with get. The id and instance counters are static and shared by all instances.
 */
package mpi.metadata.util;

import java.util.Enumeration;
import java.util.Vector;

import mpi.metadata.anonyms.Anonyms;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds its child and attribute vectors directly, and the plain getters hand out
 * those same vectors, so a caller that changes them changes this node's tree.
 */
public class IsleNode implements isIsleElement{

    // anonymisation support
    private boolean bCoded = false;
    /**
     * Element names whose text generateNode codes again when the parent element is named Actor.
     */
    private String[] decodedNodeNames = {"FullName", "Name"};
    /**
     * Text as read before decoding; generateNode writes it back when the lookup failed on reading.
     * Set to null by destroy.
     */
    protected String strOriginal = "";

    private String Name = "";
    private String Text = "";
    /**
     * Child IsleNode elements in document order; their positions drive the XPath indexes and the
     * pairwise comparison in equalContent.
     */
    Vector Nodes = new Vector();
    /**
     * IsleAttribute elements of this node, in the order they were added or parsed.
     */
    Vector Attributes = new Vector();
    /**
     * Document set through setIsleDocument and pushed down to every descendant; get falls back to
     * it for absolute paths.
     */
    private IsleDocument iDoc;
    /**
     * Reference document, checked first by getDocumentNode on this node and then on each ancestor.
     */
    private IsleDocument refDoc;
    /**
     * Starts as the construction time in milliseconds; each constructor then appends '#' and the
     * new idcount, e.g. '<millis>#7'.
     */
    public String nodeId = ""+System.currentTimeMillis();
    /**
     * Number of instances constructed and not yet finalized; raised in initialize and lowered in
     * finalize.
     */
    private static int objectcount = 0;
    /**
     * Shared by all instances and raised by every constructor and by generateNewId, so nodes built
     * in the same millisecond get different suffixes.
     */
    private static int idcount = 0;

    /**
     * Set whenever this node is added, inserted or parsed as a child; getXPath, getDocumentNode
     * and generateNode walk or read it.
     */
    private IsleNode parent;

    /**
     * When set, equalContent prints the reason for each mismatch it finds.
     */
    public static boolean EQUAL_TEST_DEBUG = false;
    /**
     * When set, initialize and finalize print the running instance count.
     */
    public static boolean NODE_COUNT_DEBUG = false;
    /**
     * Set only while destroy runs, so a call that comes back into this node through its parent
     * returns at once.
     */
    private boolean being_destroyed=false;

	/**
	 * Empty node: name and text are empty strings and both vectors are new and empty.
	 */
	public IsleNode(){
        idcount++;
        nodeId = nodeId + "#" + idcount;

        initialize();
	}

	/**
	 * Node with a name and no children, attributes or text.
	 */
	public IsleNode(String Name){
        idcount++;
        this.Name = Name;
        nodeId = nodeId + "#" + idcount;

        initialize();
	}

    /**
     * Takes the given vectors themselves as children and attributes and points each element's
     * parent at this node; every element must be an IsleNode or an IsleAttribute respectively or
     * the cast fails. The children's document is not set.
     */
    public IsleNode(String Name, Vector Nodes, Vector Attributes){
        idcount++;
        this.Name = Name;
        nodeId = nodeId + "#" + idcount;

        initialize();

		this.Nodes = Nodes;

        for(int i=0; i<Nodes.size(); i++) { ((IsleNode)Nodes.elementAt(i)).setParentNode(this); }
        for(int i=0; i<Attributes.size(); i++) { ((IsleAttribute)Attributes.elementAt(i)).setParentNode(this); }

		this.Attributes = Attributes;
    }

    /**
     * Same as the three-argument constructor, plus the initial text.
     */
    public IsleNode(String Name, Vector Nodes, Vector Attributes, String Text){
        idcount++;
        this.Name = Name;
        nodeId = nodeId + "#" + idcount;

        initialize();

		this.Nodes = Nodes;

        for(int i=0; i<Nodes.size(); i++) { ((IsleNode)Nodes.elementAt(i)).setParentNode(this); }
        for(int i=0; i<Attributes.size(); i++) { ((IsleAttribute)Attributes.elementAt(i)).setParentNode(this); }

		this.Attributes = Attributes;
		this.Text = Text;
    }


    /**
     * Full-state constructor used by the clone methods; it also restores the anonymisation flag
     * and the text as it was before decoding.
     */
    public IsleNode(String Name, Vector Nodes, Vector Attributes, String Text, boolean bCoded, String strOriginal){
        this.Name = Name;
        idcount++;
        nodeId = nodeId + "#" + idcount;

        initialize();

		this.Nodes = Nodes;
		this.Attributes = Attributes;

        for(int i=0; i<Nodes.size(); i++) { ((IsleNode)Nodes.elementAt(i)).setParentNode(this); }
        for(int i=0; i<Attributes.size(); i++) { ((IsleAttribute)Attributes.elementAt(i)).setParentNode(this); }

        this.Text = Text;
        this.bCoded = bCoded;
        this.strOriginal = strOriginal;
    }

	/**
	 * Builds the whole subtree from a DOM node through parseNode; the id is assigned before
	 * parsing, so this node's suffix is lower than those of all its children.
	 */
	public IsleNode(Node node){
        idcount++;
        nodeId = nodeId + "#" + idcount;

        initialize();

		parseNode(node);
	}

    /**
     * Appends rather than replaces: an id '<millis>#3' becomes '<millis>#3gen#9' when idcount
     * reaches 9, and a second call appends another 'gen#' part.
     */
    public void generateNewId(){
        idcount++;
        nodeId = nodeId + "gen#" + idcount;
    }

    /**
     * Called by every constructor. With NODE_COUNT_DEBUG the name printed is empty for the
     * no-argument and DOM constructors, since Name is set later there or not at all.
     */
    protected void initialize(){
        objectcount++;
        if(NODE_COUNT_DEBUG){
            System.out.println("+ #IsleNodes = " + objectcount + "  name = " + Name);
        }
    }

    /**
     * Run by the garbage collector, so getObjectCount reports nodes built and not yet collected,
     * not nodes still attached to a tree.
     */
    protected void finalize(){
        objectcount--;
        if(NODE_COUNT_DEBUG){
            System.out.println("- #IsleNodes = " + objectcount);
        }
    }

    /**
     * Releases the strings, children, attributes, parent and both documents, calling destroy on
     * each before dropping it. Because the parent is destroyed too, destroying any node takes down
     * the tree above it; being_destroyed makes the parent's call back into this node return.
     * Afterwards the getters return null, and methods that walk Nodes or Attributes without a null
     * check throw NullPointerException.
     */
    public void destroy(){
        if(being_destroyed){
           return;
        }
        being_destroyed  = true;

        if(strOriginal != null){
            strOriginal = null;
        }
        if(Name != null){
            Name = null;
        }
        if(Text != null){
            Text = null;
        }
        if(Nodes != null){
            for(int i = 0; i < Nodes.size(); i++){
                ((IsleNode)Nodes.elementAt(i)).destroy();
            }
            Nodes = null;
        }
        if(Attributes != null){
            for(int i = 0; i < Attributes.size(); i++){
                ((IsleAttribute)Attributes.elementAt(i)).destroy();
            }
            Attributes = null;
        }
        if(nodeId != null){
            nodeId = null;
        }
        if(parent != null){
            parent.destroy();
            parent = null;
        }
        if(iDoc != null){
            iDoc.destroy();
            iDoc = null;
        }
        if(refDoc != null){
            refDoc.destroy();
            refDoc = null;
        }

        // Cleared at the end so a later call runs again; the guard only covers recursion within
        // one call.
        being_destroyed = false;
    }

    public static int getObjectCount(){
        return objectcount;
    }

    /**
     * Deep copy: strings are copied into new String objects, children are cloned recursively
     * through cloneNodes and attributes through cloneAttributes. The copy keeps this node's parent
     * and document, but the parent's Nodes vector is not changed, so the copy is not among the
     * parent's children until it is added.
     */
    public IsleNode cloneNode(){
        // A destroyed node has a null Name, so it yields null; cloneNodes then puts that null into
        // the copied vector.
        if(Name==null) return null;
        clonecounter++;

        String cname = cloneString(Name);
        String ctext = cloneString(Text);
        String coriginal = cloneString(strOriginal);

        Vector cNodes = cloneNodes(Nodes);
        Vector cAttributes = cloneAttributes(Attributes);

        IsleNode cin = new IsleNode(cname, cNodes, cAttributes, ctext, bCoded, coriginal);
        // The id starts as this node's id and generateNewId extends it, e.g. '<millis>#3' becomes
        // '<millis>#3gen#12'.
        cin.nodeId = this.nodeId;
        cin.generateNewId();

        cin.setIsleDocument(iDoc);
        // setIsleDocument ignores null, so this branch runs when the source had no document; the
        // copy then gets the source's exact id back, and equals treats the two as the same node.
        if(cin.getIsleDocument() == null){
             cin.setNodeId(cloneString(this.getNodeId()));
        }
        cin.setParentNode(parent);

        return cin;
    }

    /**
     * Copies this node and its attributes but no children. The copy always keeps this node's id,
     * so equals holds between the original and the copy.
     */
    public IsleNode cloneNodeShallow(){
        if(Name==null) return null;

        String cname = cloneString(Name);
        String ctext = cloneString(Text);
        String coriginal = cloneString(strOriginal);

        Vector cAttributes = cloneAttributes(Attributes);

        IsleNode cin = new IsleNode(cname, new Vector(), cAttributes, ctext, bCoded, coriginal);
        cin.nodeId = this.nodeId;

        cin.setIsleDocument(iDoc);
        if(cin.getIsleDocument() == null){
             cin.setNodeId(cloneString(this.getNodeId()));
        }
        cin.setParentNode(parent);

        return cin;
    }

    /**
     * Keeps the id as cloneNodeShallow does, but also copies the children testForSemiShallow
     * accepts; each kept child is copied the same way, so every rejected element is dropped with
     * its whole subtree. Example: children Title, Actors and Keys give a copy with Title and Keys
     * only.
     */
    public IsleNode cloneNodeSemiShallow(){
        if(Name==null) return null;

        String cname = cloneString(Name);
        String ctext = cloneString(Text);
        String coriginal = cloneString(strOriginal);

        Vector cNodes = cloneNodesSemiShallow(Nodes);
        Vector cAttributes = cloneAttributes(Attributes);

        IsleNode cin = new IsleNode(cname, cNodes, cAttributes, ctext, bCoded, coriginal);
        cin.nodeId = this.nodeId;

        cin.setIsleDocument(iDoc);
        if(cin.getIsleDocument() == null){
             cin.setNodeId(cloneString(this.getNodeId()));
        }
        cin.setParentNode(parent);

        return cin;
    }

    /**
     * Follows the same steps as cloneNodeSemiShallow; this is the method cloneNodesSemiShallow
     * calls for each kept child.
     */
    public IsleNode cloneNodeSemiShallow2(){
        if(Name==null) return null;

        String cname = cloneString(Name);
        String ctext = cloneString(Text);
        String coriginal = cloneString(strOriginal);

        Vector cNodes = cloneNodesSemiShallow(Nodes);
        Vector cAttributes = cloneAttributes(Attributes);

        IsleNode cin = new IsleNode(cname, cNodes, cAttributes, ctext, bCoded, coriginal);
        cin.nodeId = this.nodeId;

        cin.setIsleDocument(iDoc);
        if(cin.getIsleDocument() == null){
             cin.setNodeId(cloneString(this.getNodeId()));
        }
        cin.setParentNode(parent);

        return cin;
    }

    /**
     * Counts cloneNode calls across all instances; cloneNode is the only place that raises it.
     */
    private static int clonecounter = 0;

    /**
     * Copies the characters into a new array, so the result is a distinct String object equal to
     * the input; null stays null.
     */
    private String cloneString(String str){
        if(str==null) return null;
        char[] ccn = new char[str.length()];
        str.getChars(0, str.length(), ccn, 0);
        return new String(ccn);
    }

    /**
     * The vector must hold IsleNode elements only; each one is deep-cloned in order.
     */
    protected Vector cloneNodes(Vector nds){
        Vector cnds = new Vector();

        for(int i=0; i<nds.size(); i++){
            IsleNode node = (IsleNode)nds.elementAt(i);
            IsleNode cn = node.cloneNode();
            cnds.addElement(cn);
        }

        return cnds;
    }

    /**
     * Keeps the order of the children that pass the name filter and leaves out the rest.
     */
    private Vector cloneNodesSemiShallow(Vector nds){
        Vector cnds = new Vector();

        for(int i=0; i<nds.size(); i++){
            IsleNode node = (IsleNode)nds.elementAt(i);
            if(testForSemiShallow(node)){
              IsleNode cn = node.cloneNodeSemiShallow2();
              cnds.addElement(cn);
            }
        }

        return cnds;
    }

    /**
     * Returns false for sixteen structural element names and true for any other; the node's name
     * must be non-null or the first equals call throws.
     */
    private boolean testForSemiShallow(IsleNode node){
        String name = node.getName();

        if(name.equals("Session")) return false;
        if(name.equals("Corpus")) return false;
        if(name.equals("MDGroup")) return false;
        if(name.equals("Project")) return false;
        if(name.equals("Content")) return false;
        if(name.equals("Languages")) return false;
        if(name.equals("Language")) return false;
        if(name.equals("Actors")) return false;
        if(name.equals("Actor")) return false;
        if(name.equals("Resources")) return false;

        if(name.equals("MediaFile")) return false;
        if(name.equals("WrittenResource")) return false;
        if(name.equals("Source")) return false;
        if(name.equals("LexiconResource")) return false;
        if(name.equals("References")) return false;
        if(name.equals("CorpusLink")) return false;

        return true;
    }

    /**
     * The vector must hold IsleAttribute elements only; each one is copied through cloneAttribute,
     * in order.
     */
    protected Vector cloneAttributes(Vector attrs){
        Vector cattrs = new Vector();

        for(int i=0; i<attrs.size(); i++){
            IsleAttribute attr = (IsleAttribute)attrs.elementAt(i);
            IsleAttribute ca = attr.cloneAttribute();
            cattrs.addElement(ca);
        }

        return cattrs;
    }

    /**
     * Fills this node from a DOM node: its name, one IsleAttribute per DOM attribute, text from
     * text, CDATA and entity-reference children, and one child IsleNode per element child,
     * recursively. Text pieces are trimmed and appended with no separator, so 'a', then an
     * element, then 'b' gives 'ab'.
     */
    void parseNode(Node node){

		Name = node.getNodeName();
		NamedNodeMap attrmap = node.getAttributes();

		// getAttributes returns null for DOM nodes other than elements, so this guard lets any
		// node type be parsed.
		if(attrmap != null) {
			for(int i = 0; i < attrmap.getLength(); i++) {
                IsleAttribute At = new IsleAttribute(attrmap.item(i));
				Attributes.addElement(At);
				At.setParentNode(this);

			}
		}

        NodeList childlist = node.getChildNodes();

		if(childlist != null) {
			for(int i = 0; i < childlist.getLength(); i++) {
				Node cn = childlist.item(i);


                // An entity reference is read through its first child's value; if it has no child
                // the exception is swallowed and its null value becomes the empty string below.
                if( cn.getNodeType() == cn.TEXT_NODE ||
                    cn.getNodeType() == cn.CDATA_SECTION_NODE ||
                    cn.getNodeType() == cn.ENTITY_REFERENCE_NODE) {
                    String t = cn.getNodeValue();
                    if( cn.getNodeType() == cn.ENTITY_REFERENCE_NODE ) {
                        try{
                            t = ((EntityReference)cn).getFirstChild().getNodeValue();
                        } catch( Exception e ) {}
                    }
                    if(t==null){
                       t="";
                    }
                    boolean tt = false;

                    // trim and strip stray markers at both ends until nothing changes
                    while(tt==false){
                        // The loop ends on the first pass that changes nothing. Each marker match
                        // drops one character from that end; e.g. ' /tx ' is trimmed to '/tx',
                        // loses its first character to give 'tx', and the next pass leaves 'tx'
                        // unchanged.
                        String t2 = ""+t;
                        t = t.trim();

                        if(t.startsWith("/n")){
                            t = t.substring(1);
                        }
                        if(t.startsWith("/c")){
                            t = t.substring(1);
                        }
                        if(t.startsWith("/r")){
                            t = t.substring(1);
                        }
                        if(t.startsWith("/l")){
                            t = t.substring(1);
                        }
                        if(t.startsWith("/t")){
                            t = t.substring(1);
                        }

                        if(t.endsWith("/n")){
                            t = t.substring(0, t.length()-1);
                        }
                        if(t.endsWith("/c")){
                            t = t.substring(0, t.length()-1);
                        }
                        if(t.endsWith("/r")){
                            t = t.substring(0, t.length()-1);
                        }
                        if(t.endsWith("/l")){
                            t = t.substring(0, t.length()-1);
                        }
                        if(t.endsWith("/t")){
                            t = t.substring(0, t.length()-1);
                        }

                        if(t2.equals(t)){
                            tt=true;
                        }
                    }
                    // Text starts as the empty string from the field initializer, so the first
                    // piece becomes the whole text.
                    Text = Text + t;

                    if(Text==null){
                       Text="";
                    }
                    // anonymisation: keep the original and decode coded names
                    strOriginal = new String(Text);
                    // Only text that both starts and ends with '@' is looked up in Anonyms; if the
                    // result still has that form no decoding happened, and the prefix marks it so
                    // that generateNode can later write strOriginal back.
                    if (Text.startsWith("@") && Text.endsWith("@")) {
                        Text = Anonyms.get(Text);
                        if (Text.startsWith("@") && Text.endsWith("@")){
                              Text = "Protected name: "+Text;
                        }

                    }
                    // bCoded records that the stored Text differs from what was read, whether it
                    // was decoded or only prefixed.
                    if (!Text.equals(strOriginal)) {
                        bCoded = true;
                    }
				}
                // Comments and processing instructions are not kept.
                else if( cn.getNodeType() == cn.ELEMENT_NODE ){
                    // Each element child is parsed recursively by the DOM constructor;
                    // setIsleDocument does nothing here while this node's iDoc is still null, as
                    // it is during construction.
                    IsleNode At = new IsleNode(cn);
                    Nodes.addElement(At);
                    At.setIsleDocument(iDoc);
    				At.setParentNode(this);
                }

			}
		}
	}

	/**
	 * Builds an element for this subtree in the given document: children first, then attributes,
	 * then text. The cast expects the document to create Xerces ElementImpl elements.
	 */
	public ElementImpl generateNode(Document xmldoc) {

		ElementImpl thisNode = (ElementImpl)xmldoc.createElement(Name);

        Enumeration nds = Nodes.elements();

        int tel = 0;

        while(nds.hasMoreElements()){
            tel ++;
            IsleNode nd = (IsleNode)nds.nextElement();
            // A null child is reported by its 1-based position and left out of the output.
            if(nd != null){
                thisNode.appendChild(nd.generateNode(xmldoc));
           }
           else{
                System.out.println("Element "+tel+" in Node "+Name+" not Saved!");
           }
        }

        Enumeration ats = Attributes.elements();

        while(ats.hasMoreElements()){
            IsleAttribute at = (IsleAttribute)ats.nextElement();
            thisNode.setAttribute( at.getName(), at.getValue() );
        }

        // Empty text adds no text node. Non-empty text needs a parent, because the parent's name
        // is read to decide on coding.
        if( Text.length() > 0 ) {

            boolean dnnCoded = false;

            if (getParentNode().getName().equals("Actor")) {
                for (int in = 0; in < decodedNodeNames.length; in++) {
                    if (decodedNodeNames[in].equals(getName())) {
                        dnnCoded = true;
                    }
                }
            }

            // When Text is the 'Protected name: ' prefix plus the original, the lookup failed on
            // reading and the original coded text is written unchanged; otherwise the decoded name
            // is passed to Anonyms.getFullCodenameFromFullname and its result written.
            if (dnnCoded) {
                thisNode.appendChild( xmldoc.createTextNode(Text.equals("Protected name: "+strOriginal) ? strOriginal : Anonyms.getFullCodenameFromFullname(Text)) );
            } else {
                thisNode.appendChild( xmldoc.createTextNode(Text) );
            }
        }

		return thisNode;

	}

	/**
	 * Null after destroy; cloneNode and its variants use that to return null.
	 */
	public String getName(){
		return Name;
	}

	public void setName(String name){
		Name = name;
	}

    public String getNodeId(){
		return nodeId;
	}

    public void setNodeId(String id){
        nodeId = id;
	}


    /**
     * Builds an absolute path by walking up the parents; a node without a parent yields '/Name'.
     * The index counts same-named siblings up to this node: for siblings A, B, A, A with this node
     * the third A, tel and pos both end at 3, giving 'A[3]'; an only child named A gets no index.
     */
    public String getXPath(){

        // A parent whose Nodes is null, as after destroy, is treated like having no parent.
        if(parent == null || parent.getIsleNodes() == null){
           return "/"+Name;
        }
        else{
          String nr = "";

          Vector vec = parent.getIsleNodes();

          int tel=0;
          int pos=1;
          IsleNode n;

          for(int i=0; i<vec.size(); i++){
             n = (IsleNode)vec.elementAt(i);

             if(n.getName().equals(Name)){
               tel++;
             }
             if(n.getNodeId()==this.nodeId){
                 pos=tel;
                 break;
             }

             if(n.getName().equals(Name)){
                pos=tel+1;
             }
          }

          if(tel > 1 || pos > 1){
             nr = "["+pos+"]";
          }

          return parent.getXPath() + "/" + Name + nr;
        }
    }

    public String getTaggedXPath(){

        // search for tag
        String tag = null;
        IsleAttribute tagAttr = this.getIsleAttributeImpl("XXX-Tag");

        if(tagAttr != null && !tagAttr.getValue().equals("") && !tagAttr.getValue().equals("[default]")){
             tag = tagAttr.getValue();
        }

        if(parent != null){
          String nr = "";
          Vector vec = parent.getIsleNodes();

          int tel=0;
          int pos=1;
          IsleNode n;

          for(int i=0; i<vec.size(); i++){
             n = (IsleNode)vec.elementAt(i);

             if(n.getName().equals(Name)){
               tel++;
             }
             if(n.getNodeId()==this.nodeId){
                 pos=tel;
                 break;
             }

             if(n.getName().equals(Name)){
                pos=tel+1;
             }
          }

          if(tel > 1 || pos > 1){
             nr = "["+pos+"]";
          }
          if(tag != null){
             nr = "[@XXX-Tag='"+tag+"']"+nr;
          }

          return parent.getTaggedXPath() + "/" + Name + nr;
        }
        else{
             return "/"+Name;
        }
    }

    /**
     * Copies from node every attribute whose name starts with 'XXX' and that this node lacks;
     * attributes already present keep their values, and a null node changes nothing.
     */
    public void cloneXXXTagsFrom(IsleNode node){
        if(node==null) return;

        Vector attrs = node.getIsleAttributes();
        for(int i=0; i<attrs.size(); i++){
            IsleAttribute attr = (IsleAttribute)attrs.elementAt(i);

            if(attr.getName().startsWith("XXX")){
               if(getIsleAttributeImpl(attr.getName())==null){
                   IsleAttribute clone = attr.cloneAttribute();
                   addIsleAttribute(clone);
               }
            }
        }
    }

    public Object[] get(String xpath){
        // An absolute path asked of a non-document node restarts at the document, found first
        // through reference documents up the parents, else this node's iDoc; with neither, the
        // path is read relative to this node after its slashes are stripped.
        if(!(this instanceof IsleDocument) && xpath.startsWith("/")){
            IsleDocument doc = getDocumentNode();
            if(doc ==null){
               doc = getIsleDocument();
            }
            if(doc != null){
                return doc.get(xpath);
            }
        }

        if(xpath.startsWith("//")){
        }

        // nodename[index]/subnode/@attributeName
        while(xpath.startsWith("/")) xpath = xpath.substring(1);
        String fn = getFirstNodeInXPath(xpath);
        if(fn.equals("text()")){
            String txt[] = new String[1];
            txt[0] = getText();
            return txt;
        }

        if(!fn.startsWith("@")){

            // m is -1 when the first step has no usable index.
            int m = getFirstNodeMultiplicityInXPath(xpath);
            Vector ns = getIsleNodes(fn);

            // The remainder drops the first step and its bracket; e.g. 'B[2]/@c' leaves '@c'.
            String newxpath = xpath.substring(fn.length());
            if(newxpath.startsWith("[")) newxpath = newxpath.substring(newxpath.indexOf("]")+1);
            while(newxpath.startsWith("/")){
                 newxpath = newxpath.substring(1);
            }

            // A remainder longer than one character continues the search in each matching child;
            // otherwise the matching children themselves are returned.
            if(m <1){
                if(newxpath.length() > 1) {
                    Vector obs = new Vector();
                    for(int i=0; i<ns.size(); i++){
                         IsleNode node = (IsleNode)ns.elementAt(i);
                         Object[] gt = node.get(newxpath);
                         // A child that finds nothing returns null and adds nothing, so with no
                         // matches this branch returns an empty array rather than null.
                         if(gt != null) for(int o=0; o<gt.length; o++)obs.addElement(gt[o]);
                    }
                    Object[] objs = new Object[obs.size()];
                    for(int o=0; o<obs.size(); o++) objs[o] = obs.elementAt(o);
                    return objs;
                }
                else{
                    IsleNode[] nodes = new IsleNode[ns.size()];
                    for(int i=0; i<ns.size(); i++){
                         nodes[i] = (IsleNode)ns.elementAt(i);
                    }
                    return nodes;
                }
            }
            else{
                // counter counts same-named children, so m = 2 stops at the second match; with
                // fewer matches the loop ends and null is returned.
                int counter=0;
                for(int i=0; i<ns.size(); i++){
                    IsleNode node = (IsleNode)ns.elementAt(i);
                    if(node.getName().equals(fn)) counter++;

                    if(node.getName().equals(fn) && counter == m){
                        if(newxpath.length() > 1) {
                            return node.get(newxpath);
                        }
                        else{
                            IsleNode[] nodes = new IsleNode[1];
                            nodes[0] =  node;
                            return nodes;
                        }
                    }
                }
            }
        }
        else{
            // Attribute
            String attrname = fn.substring(1);
            // Only this node's own attributes are searched, and anything after the first '/' or
            // '[' in the step is ignored.
            IsleAttribute attr = getIsleAttributeImpl(attrname);
            if(attr!=null){
                  IsleAttribute[] attrs = new IsleAttribute[1];
                  attrs[0] = attr;
                  return attrs;
            }
        }

        return null;
    }

    private Vector findStartNodes(String xpathterm){
        return null;
    }

    private static String getFirstNodeInXPath(String xpath){

        while(xpath.startsWith("/")){
             xpath = xpath.substring(1);
        }

        int sl = xpath.indexOf("/");
        int hi = xpath.indexOf("[");

        if(hi>=0 && (hi < sl || sl < 0)){
            sl  = hi;
        }

        if(sl >= 0){
           return xpath.substring(0,sl);
        }
        else{
           return xpath;
        }

    }

    private static int getFirstNodeMultiplicityInXPath(String xpath){

        while(xpath.startsWith("/")){
             xpath = xpath.substring(1);
        }

        int sl = xpath.indexOf("/");
        int hi1 = xpath.indexOf("[");
        int hi2 = xpath.indexOf("]");

        if(sl < hi1 && sl >= 0){
           return -1;
        }

        if(hi1>=0 && hi2 >= 0){
           if (hi1 >= hi2) return -1;
           String ms = xpath.substring(hi1+1, hi2);

           try{
              Integer in = new Integer(ms);
              return in.intValue();
           }catch(Exception e){
              return -1;
           }
        }
        else{
           return -1;
        }

    }

    public IsleNode getIsleNode(String name){
        return getIsleNode(name, false);
    }

    /**
     * With make, returns the first child of that name or creates a new node whose parent is this
     * node and passes it to IsleDocumentRegistry under this node's id; this method does not add it
     * to Nodes itself. A NullPointerException from registration is printed and the new node is
     * still returned.
     */
    public IsleNode getIsleNode(String name, boolean make){
        if(!make) return getIsleNodeImpl(name);

        for(int i=0; i<Nodes.size(); i++){
            IsleNode attr = (IsleNode)Nodes.elementAt(i);
            if(name.equals(attr.getName())) return attr;
        }

        IsleNode nn = new IsleNode(name);
        nn.setParentNode(this);
        try{
                IsleDocumentRegistry.addIsleNodeToParentWithID(
                    this.getNodeId(),nn);
        }catch(NullPointerException e){
            System.out.println(
                    "IsleNode.getIsleAttribute: "+e.getMessage());
        }
        return nn;
    }

    /**
     * First child with that name, or null; the name must be non-null.
     */
    public IsleNode getIsleNodeImpl(String name){
        for(int i=0; i<Nodes.size(); i++){
            IsleNode attr = (IsleNode)Nodes.elementAt(i);
            if(name.equals(attr.getName())) return attr;
        }
		return null;
	}

    /**
     * Depth-first search in document order: each child is checked before its own subtree and
     * before later siblings, so for children X (containing Y) and Y, the Y under X is returned.
     */
    public IsleNode getDescendantNode(String name){
		Vector children = getIsleNodes();
		for(int i = 0; i < children.size(); i++){
            IsleNode child = (IsleNode)children.elementAt(i);
			if(child != null){
				if(child.getName().equals(name)) return child;
                IsleNode desc = child.getDescendantNode(name);
                if(desc != null) return desc;
			}
        }
        return null;
    }

    /**
     * Returns a new vector holding every child of that name in document order; it is empty when
     * none match.
     */
    public Vector getIsleNodes(String name){
        Vector nds = new Vector();
        for(int i=0; i<Nodes.size(); i++){
            IsleNode attr = (IsleNode)Nodes.elementAt(i);
            if(name.equals(attr.getName())) nds.addElement(attr);
        }
        return nds;
    }

    /**
     * Returns the live vector; changes made through it bypass setParentNode and setIsleDocument.
     */
    public Vector getIsleNodes(){
        return Nodes;
    }

    /**
     * Adopts the given vector itself and re-parents its elements; their document is not set,
     * unlike in addIsleNode.
     */
    public void setIsleNodes(Vector Nodes){
        this.Nodes = Nodes;

        for(int i=0; i<Nodes.size(); i++) { ((IsleNode)Nodes.elementAt(i)).setParentNode(this); }
    }

    public IsleNode getParentNode(){
        return parent;
    }

    public void setParentNode(IsleNode node){
        parent = node;
    }

    /**
     * Appends the node, passes it this node's document, if any, and makes this node its parent.
     */
    public void addIsleNode(IsleNode Node){
        Nodes.addElement(Node);
        Node.setIsleDocument(iDoc);
        Node.setParentNode(this);
    }

    public void insertIsleNode(IsleNode Node, int index){
       // An index past the end is clamped to the size, so the node is appended.
       if(index > Nodes.size()) index = Nodes.size();
       // A negative index is not clamped and makes the Vector throw
       // ArrayIndexOutOfBoundsException.
       Nodes.insertElementAt(Node,index);
       Node.setIsleDocument(iDoc);
        Node.setParentNode(this);
    }

    /**
     * Inserts before the first child named before, or appends when no child has that name.
     */
    public void addIsleNodeBefore(IsleNode Node, String before){

       for(int i=0; i<Nodes.size(); i++){
             IsleNode n = (IsleNode)Nodes.elementAt(i);
             if(n.getName().equals(before)){
                   Nodes.insertElementAt(Node,i);
                   Node.setIsleDocument(iDoc);
                   Node.setParentNode(this);
                   return;
             }
       }
       Nodes.addElement(Node);
       Node.setIsleDocument(iDoc);
       Node.setParentNode(this);
    }

	/**
	 * Removes every child with this name; i-- keeps the loop on the element that shifted into the
	 * freed slot. Unlike the overload taking a node, the removed children keep their parent link.
	 */
	public void removeIsleNode(String Name){
        if(Nodes==null) return;

        for(int i=0; i<Nodes.size(); i++){
            IsleNode node = (IsleNode)Nodes.elementAt(i);
            if(node.getName().equals(Name)){
                Nodes.removeElement(node);
                i--;
            }
        }
	}

    /**
     * Matches by id rather than by object, so any child whose id equals the given node's is
     * removed; each removed child loses its parent link.
     */
    public void removeIsleNode(IsleNode inode){
        if(Nodes==null) return;

        for(int i=0; i<Nodes.size(); i++){
            IsleNode node = (IsleNode)Nodes.elementAt(i);
            if(node.getNodeId().equals(inode.getNodeId())){
                Nodes.removeElement(node);
                node.setParentNode(null);
                i--;
            }
        }
    }

    public IsleAttribute getIsleAttribute(String name){
        return getIsleAttribute(name, false);
    }

    /**
     * With make, returns the existing attribute or creates one with an empty value whose parent is
     * this node and passes it to IsleDocumentRegistry under this node's id; this method does not
     * put it into Attributes. A NullPointerException from registration is printed and the new
     * attribute is still returned.
     */
    public IsleAttribute getIsleAttribute(String name, boolean make){
        if(!make) return getIsleAttributeImpl(name);

        for(int i=0; i<Attributes.size(); i++){
            IsleAttribute attr = (IsleAttribute)Attributes.elementAt(i);
            if(name.equals(attr.getName())) return attr;
        }

        IsleAttribute at = new IsleAttribute(name, "");
        at.setParentNode(this);
        try{
                IsleDocumentRegistry.addIsleAttributeToParentWithID(
                    this.getNodeId(),at);
        }catch(NullPointerException e){
            System.out.println(
                    "IsleNode.getIsleAttribute: "+e.getMessage());
        }
        return at;
    }


    /**
     * First attribute with that name, or null; the name must be non-null.
     */
    public IsleAttribute getIsleAttributeImpl(String name){
        for(int i=0; i<Attributes.size(); i++){
            IsleAttribute attr = (IsleAttribute)Attributes.elementAt(i);
            if(name.equals(attr.getName())) return attr;
        }
        return null;
	}

    public Vector getIsleAttributes(){
        return Attributes;
    }

    /**
     * Re-parents each attribute before adopting the vector itself as this node's attribute list.
     */
    public void setIsleAttributes(Vector Attributes){
        for(int i=0; i<Attributes.size(); i++) { ((IsleAttribute)Attributes.elementAt(i)).setParentNode(this); }
        this.Attributes = Attributes;
    }

    /**
     * Null is ignored; names are not checked for duplicates, and lookups by name return the first
     * match.
     */
    public void addIsleAttribute(IsleAttribute Attribute){
       if(Attribute==null) return;
       Attributes.addElement(Attribute);
       Attribute.setParentNode(this);
    }

    /**
     * Removes every attribute with this name, stepping i back after each removal like
     * removeIsleNode.
     */
    public void removeIsleAttribute(String Name){
        if(Attributes==null) return;

        for(int i=0; i<Attributes.size(); i++){
            IsleAttribute attr = (IsleAttribute)Attributes.elementAt(i);
            if(attr.getName().equals(Name)){
                  Attributes.removeElement(attr);
                  i--;
            }
        }
    }



    public IsleDocument getIsleDocument(){
		return iDoc;
	}

    public IsleDocument getReferenceDocumentNode(){
         return refDoc;
    }

    public void setReferenceDocumentNode(IsleDocument doc){
         refDoc = doc;
    }

    /**
     * Returns the nearest reference document, looking at this node first and then at each
     * ancestor; iDoc is not consulted, and null means no node on the way to the root has one.
     */
    public IsleDocument getDocumentNode(){
        if(refDoc != null) return refDoc;
        if(parent==null) return null;
        return parent.getDocumentNode();
    }


    /**
     * A null document is ignored, so a document once set cannot be cleared here; otherwise it is
     * pushed down recursively to the whole subtree.
     */
    public void setIsleDocument(IsleDocument iDoc){
        if(iDoc == null) return;
		this.iDoc = iDoc;

		for(int i = 0; i < Nodes.size(); i++) {
			((IsleNode)Nodes.elementAt(i)).setIsleDocument(iDoc);
		}
	}

    public String getText(){
		return Text;
	}

	public void setText(String Text){
		this.Text = Text;
	}

	/**
	 * Indents by index tabs and prints the name, id and tagged XPath, then the attributes one
	 * level deeper, the text, and the children recursively. The XPath step walks to the root for
	 * every node printed.
	 */
	public String toString( int index ){

        String tabs = "";
        for( int i = 0; i < index; i++ ) {
            tabs += "\t";
        }

		String str = tabs;
		str += Name + "-------------\n";
        str += tabs+"(ID = "+getNodeId()+")\n";
        str += tabs+"(XPath = "+getTaggedXPath()+")\n";

        Enumeration att = Attributes.elements();

		while(att.hasMoreElements()) {
            str += ((IsleAttribute)att.nextElement()).toString( index+1 )+"\n";
		}

		str += getText()+"\n";

        Enumeration nds = Nodes.elements();
        while(nds.hasMoreElements()){
            IsleNode no = (IsleNode)nds.nextElement();
            if(no != null){
                str += no.toString(index+1);
            }
            else{
                str += "**NULL**********";
            }
        }

		  return str;
    }

    /**
     * True only when no node in this subtree has text and, if countAttrs is set, no attribute is
     * non-empty; element names alone do not count. E.g. a node with one child whose text is 'x' is
     * not empty.
     */
    public boolean isEmpty(boolean countAttrs){
        for(int i=0; i<Nodes.size(); i++){
             if(!((IsleNode)Nodes.elementAt(i)).isEmpty(countAttrs)){
                 return false;
             }
        }
        if(countAttrs){
            for(int i=0; i<Attributes.size(); i++){
                 if(!((IsleAttribute)Attributes.elementAt(i)).isEmpty()){
                     return false;
                 }
            }
        }
        if( Text != null && !Text.equals("") ){
            return false;
        }

        return true;
    }

    /**
     * Nodes are equal when their ids are equal, whatever their content; equalContent compares
     * content.
     */
    public boolean equals(Object obj){
       if( obj instanceof IsleNode && ((IsleNode)obj).getNodeId().equals(getNodeId()) ){
           return true;
       }
       else{
           return false;
       }
    }

    /**
     * Compares the name, the text after IsleAttribute.removePrefixes on both sides, then
     * attributes by name and children by position, recursively. For attributes the check is
     * one-sided: node may carry extra ones, so a.equalContent(b) can be true while
     * b.equalContent(a) is false. Children in a different order count as different.
     */
    public boolean equalContent(IsleNode node){

       if( node == null ){
           if(EQUAL_TEST_DEBUG){
              System.out.println("[compare node] node = null");
           }
           return false;
       }
       if( !Name.equals(node.getName()) ){
           if(EQUAL_TEST_DEBUG){
              System.out.println("[compare node] NodeName: "+Name+"=/="+node.getName());
           }
           return false;
       }
       if( !IsleAttribute.removePrefixes(Text).equals(IsleAttribute.removePrefixes(node.getText())) ){
           if(EQUAL_TEST_DEBUG){
              System.out.println("[compare node] NodeText ("+Name+"): "+Text+"=/="+node.getText());
           }
           return false;
       }
       if( Nodes.size() != node.getIsleNodes().size() ){
           if(EQUAL_TEST_DEBUG){
             System.out.println("[compare node] #subnodes ("+Name+"): "+Nodes.size()+"=/="+node.getIsleNodes().size());
           }
           return false;
        }
        if( Attributes.size() > node.getIsleAttributes().size() ){
           if(EQUAL_TEST_DEBUG){
             System.out.println("[compare node] #attributes ("+Name+"): "+Attributes.size()+"=/="+node.getIsleAttributes().size());
             System.out.println("IsleNode: "+this);
             System.out.println("IsleNode: "+node);
           }
           return false;
       }
       for(int i=0; i<Attributes.size(); i++){

           IsleAttribute in = (IsleAttribute)Attributes.elementAt(i);
           // The partner attribute is looked up by name without creating it, so a missing one
           // reaches IsleAttribute.equalContent as null.
           IsleAttribute in2 = node.getIsleAttribute(in.getName());

           boolean ok = in.equalContent(in2);
           if(EQUAL_TEST_DEBUG && !ok) {
               System.out.println("[compare node] In: "+node.getName());
           }
           if(!ok) return false;
       }
       for(int i=0; i<Nodes.size(); i++){

           IsleNode in = (IsleNode)Nodes.elementAt(i);
           Vector ins = node.getIsleNodes();
           // Index i exists in the other vector because the child counts were checked equal above.
           IsleNode in2 = (IsleNode)ins.elementAt(i);

           boolean ok = in.equalContent(in2);
           if(EQUAL_TEST_DEBUG && !ok) {
               System.out.println("[compare node] In: "+node.getName());
           }
           if(!ok) return false;
       }
       return true;
    }

	/**
	 * Same as toString(0): the whole subtree, starting with no indentation.
	 */
	public String toString(){
		return toString( 0 );
	}

    // anonymisation support
    public boolean getCoded() {
        return bCoded;
    }

    public void setCoded(boolean b) {
        bCoded = b;
    }

    public String getOriginal() {
        return strOriginal;
    }

    public void setOriginal(String s) {
        strOriginal = s;
    }
}
