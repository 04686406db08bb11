package mpi.metadata.util;

import org.w3c.dom.Node;

/**
 * A named attribute value with an optional parent IsleNode.
 */
public class IsleAttribute implements isIsleElement {
    
    private String Name = "";
    private String Value = "";
    
    private IsleNode parent;
    
    private boolean being_destroyed = false;
    
    //----------------------------------------------------------------
    //creators
    
    /**
      * Create an empty Attribute Object
      */
    public IsleAttribute() {}
    
    /**
      * Create an AttrObj and store the Name and Value parameters
      */
    public IsleAttribute( String Name, String Value ) {
        this.Name = Name;
        // A null Value argument is stored as null.
        try {
            this.Value = Value;
        }
        catch (NullPointerException e) { this.Value = ""; }
    }
    
    /**
      * Create an AttrObj and store the AttrNode parameters
      */
    public IsleAttribute( Node node ) {
        parseAttribute(node);
    }
    
    
    //----------------------------------------------------------------
    //destroyers
    /**
     * Destroys this AttrObj
     */
    public void destroy() {
        
        // Destroying an attribute also destroys its parent node. The being_destroyed flag is true
        // only while this method runs.
        being_destroyed = true;
        
        if (Name!=null)Name=null;
        if (Value!=null)Value=null;
        if (parent!=null) {
            parent.destroy();
            parent = null;
        }
        
        being_destroyed = false;
    }
    
    //----------------------------------------------------------------
    //clone methods
    /** 
     * clones this AttrObj
     * converting all fields to Strings and use their getChars method,
     * to avoid sharing references
     */
    public IsleAttribute cloneAttribute() {
        // Returns null once the name is null, for example after destroy. The clone has no parent.
        if (Name == null) return null;
        
        String cname = cloneString(Name);
        String cvalue = cloneString(Value);
        
        IsleAttribute cin = new IsleAttribute(cname,cvalue);
        
        return cin;
    }
    
    /**
     * Copies the characters, so the clone does not share this String object.
     */
    private String cloneString(String str) {
        if (str == null) return null;
        
        char[] ccn;
        ccn = new char[str.length()];
        str.getChars(0, str.length(), ccn, 0);
        
        return new String(ccn);
    }
    
    //----------------------------------------------------------------
    //constructor helpers
    
    void parseAttribute( Node node ) {
        this.Name  = node.getNodeName();
        this.Value = node.getNodeValue();
    }
    
    //----------------------------------------------------------------
    //accessors
    
    /**
     * is this attribute empty?
     * return true if it is
     */
    public boolean isEmpty() {
        // A null value and "" both count as empty.
        if ( Value == null || Value.equals("") ) return true;
        
        return false;
    }
    
    /**
     * the name of this attribute
     */
    public String getName() {
        return Name;
    }
    
    /**
     * the value of this attribute
     */
    public String getValue() {
        return Value;
    }
    
    /**
     * change the value of this attribute
     */
    public void setValue(String Value) {
        this.Value = Value;
    }
    
    /**
     * compare the content of this Attr. Node with the content of another
     */
    public boolean equalContent(IsleAttribute node) {
        if (node == null) {
            if (IsleNode.EQUAL_TEST_DEBUG) System.out.println("[compare attr] node = null");
            return false;
        }
        // Names must match exactly. Values are compared after removePrefixes, two null values are
        // equal, and a value of this attribute containing "Vocabulary" matches any non-null value.
        if (!(this.Name.equals(node.getName()))) {
            if (IsleNode.EQUAL_TEST_DEBUG) System.out.println("[compare attr] AttrName: "+this.Name+"=/="+node.getName());
            return false;
        }
        if (this.Value == null && node.getValue() != null) {
            return false;
        }
        else if (this.Value == null && node.getValue() == null) {
            return true;
        }
        else if (this.Value != null && node.getValue() == null) {
            return false;
        }
        else if ((!(removePrefixes(this.Value).equals(removePrefixes(node.getValue())))) && this.Value.indexOf("Vocabulary")<0) {
            if (IsleNode.EQUAL_TEST_DEBUG) System.out.println("[compare attr] AttrValue: "+this.Value+"=/="+node.getValue());
            return false;
        }
        return true;
    }
    
    /**
     * return the parent node of this AttrObj
     */
    public IsleNode getParentNode() {
        return parent;
    }
    
    /**
     * set a parent node of this AttrObj
     */
    public void setParentNode(IsleNode node) {
        this.parent = node;
    }
    
    /** recursively walk trough the parent Nodes
     *  until we find the Doc. Node
     */
    public IsleDocument getDocumentNode() {
        if (this.parent == null)
            return null;
        else
            return parent.getDocumentNode();
    }
    
    /** 
     * return a value without its prefixes
     */
    public static String removePrefixes(String value) {
        // Strips each "^...;" segment recursively. For example, "a^x;b^y;c" becomes "abc". A "^"
        // with no later ";" leaves the value unchanged, and a null value throws.
        if (value.indexOf("^") < 0 ) return value;
        else {
            int start = value.indexOf("^");
            int end = value.indexOf(";",start);
            if (end < 0) return value;
            if (end+1 >= value.length()) return value.substring(0,start);
            String rv = value.substring(0,start) + value.substring(end+1);
            return removePrefixes(rv);
        }
    }
    
    
    /** 
     * returns an XPath-like nodeId for this attr.
     */
    public String getNodeId() {
        // The "@name" part is appended to the parent's id with no separator in between, unlike
        // getXPath, which adds "/@".
        String nodeId = "@" + Name;
        if (parent != null) {
            nodeId = parent.getNodeId() + nodeId;
        }
        return nodeId;
    }
    
    
    /**
     * returns the XPath-like name for this element
     */
    public String getXPath() {
        if (parent != null) {
            return parent.getXPath()+"/@"+Name;
        }
        return "/@"+Name;
    }
    
    /**
     * works like getXPath but returns the path including the tag
     * names, instead of the node- or element names
     */
    public String getTaggedXPath() {
        if (parent != null) {
            return parent.getTaggedXPath()+"/@"+Name;
        }
        return "/@"+Name;
    }
    
    
    /**
      * return the contents of this element as a string
      */
    public String toString(int index) {
        // Indents the line with index tabs. For example, index 2 gives two tabs followed by "Name
        // = Value".
        String tabs = "";
        for (int i = 0;i<index;i++) {
            tabs += "\t";
        }
        String str = tabs;
        str += Name +" = "+Value;
        return str;
    }
    
    /**
      * return the contents of this element as a string
      */
    public String toString() {
        return toString(0);
    }
}
