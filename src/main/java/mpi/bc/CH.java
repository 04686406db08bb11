package mpi.bc;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that recognises only METATRANSCRIPT itself. It keeps stacks of open elements and of
 * hierarchical, corpus and language resource nodes.
 */
public class CH implements ContentHandler {
    /** the XML document locator */
    protected Locator _locator;

    /** a data structure to store last nodes in hierarchical tree */
    private Stack _lastHierarchicalNode = new Stack();

    /** the XML file node currently parsed */
    private XmlFileNode _currentXmlFileNode;

    /** a data structure to store last CorpusNodes */
    private Stack _lastCorpusNode = new Stack();

    private Stack _lastLanguageResource = new Stack();

    /** a data structure to store the last elements */
    private Stack _lastElements = new Stack();

    /** a storage for the text content of elements */
    private String _elementTextContent = "";

    /** hold the status of the parsing process */
    protected boolean _status = true;

    /** hold information about the format of the metadata description file*/
    protected String _formatID = "";

    public boolean _element_recognised;

    String getLastElement(int i) {
        // An argument of 0 gives the innermost open element and 1 gives its parent. Out-of-range
        // values throw from Vector.get.
        return (String)_lastElements.get(_lastElements.size() - i - 1);
    }

    private Vector _rootNodes = new Vector(2);
    public HierarchicalNode[] getRootNodes() {
        return (HierarchicalNode[]) _rootNodes.toArray(new HierarchicalNode[0]);
    }

    CH(XmlFileNode xmlFileNode) {
        setCurrentXmlFileNode(xmlFileNode);
    }

    protected BCnode lastHierarchicalNode() {
        if (_lastHierarchicalNode.empty())
            return null;
        else {
            return (BCnode) _lastHierarchicalNode.peek();
        }
    }
    /**
     * Return the last node from the hierarchical node stack.<p>
     *
     * @param i int pointer to the last node;<br>
     *  1: last node; 2: node above last;
     * @return the last node from stack
     */
    protected BCnode lastHierarchicalNode(int i) {
        if (_lastHierarchicalNode.empty())
            return null;
        // Results are defined for 1 <= i <= size, where 1 is the top and size the bottom entry.
        if (i > _lastHierarchicalNode.size()) {
            return null;
        }
        return (BCnode) _lastHierarchicalNode
            .get(_lastHierarchicalNode.size() - i);
    }
    /**
     * Pop last hierarchical node from the stack; the tag is expected to
     * start with the given prefix, but the node is removed either way.
     *
     * @param tagPrefix a prefix of a tag name which is expected to be removed
     *        from stack
     * @return is the top node of the stack
     */
    protected HierarchicalNode popLastHierarchicalNode(String tagPrefix) {
        if (!((HierarchicalNode) _lastHierarchicalNode.peek()).getTag()
            .startsWith(tagPrefix)) {
        }
        return popLastHierarchicalNode();
    }
    /**
     * Remove last hierarchical node from the stack.
     *
     * @return is the top node of the stack
     */
    protected HierarchicalNode popLastHierarchicalNode() {
        // Popping the only remaining node records it as a root. Each top-level tree is added in
        // the order it closes.
        if (_lastHierarchicalNode.size() == 1) {
            _rootNodes.add(_lastHierarchicalNode.get(0));
        }
        return (HierarchicalNode) _lastHierarchicalNode.pop();
    }
    /**
     *	Push a new node onto the hierarchical node stack.
     *
     * @param node is the new node
     */
    protected void setLastHierarchicalNode(HierarchicalNode node) {
        _lastHierarchicalNode.push(node);
    }
    /**
     *	Set the new current XML file node.
     *
     * @param xmlFileNode xml file parsed the last
     */
    protected void setCurrentXmlFileNode(XmlFileNode xmlFileNode) {
        _currentXmlFileNode = xmlFileNode;
    }
    /**
     *	Get the current XML file node.
     *
     * @return xml file parsed the last
     */
    protected XmlFileNode currentXmlFileNode() {
        return _currentXmlFileNode;
    }
    /**
     *	Push a new node onto the CorpusNode stack.
     *
     * @param node is the new node
     */
    protected void setLastCorpusNode(CorSesBCnode node) {
        _lastCorpusNode.push(node);
    }
    /**
     * Remove last node from the CorpusNode stack.
     */
    protected void popCorpusNode() {
        _lastCorpusNode.pop();
    }
    /**
     * Return the last node from the CorpusNode stack.
     *
     * @return the last node from stack
     */
    protected CorSesBCnode lastCorpusNode() {
        if (_lastCorpusNode.empty())
            return null;
        else {
            return (CorSesBCnode) _lastCorpusNode.peek();
        }
    }

    protected void setLastLanguageResourceNode(LanguageResourceNode lrn) {
        _lastLanguageResource.push(lrn);
    }
    protected void popLastLanguageResourceNode() {
        _lastLanguageResource.pop();
    }

    protected LanguageResourceNode lastLanguageResourceNode() {
        // Unlike lastCorpusNode, this throws EmptyStackException when the stack is empty.
        return (LanguageResourceNode) _lastLanguageResource.peek();
    }
    /**
     * Get the value of the attribute identified by the input parameter.
     *
     * @param attributes list of attributes
     * @param localName attribute name
     * @return the value of the attribute, or null if not found
     */
    protected String getValue(Attributes attributes, String localName) {
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.getLocalName(i).equals(localName))
                return attributes.getValue(i);
        }
        return null;
    }
    /**
     * Get the text content of this element as String.
     *
     * @return the text content of this element as String
     */
    protected String getTextContent() {
        return (new String(_elementTextContent.trim()));
    }
    public void characters(char[] ch, int start, int end) {
        // The third argument is a length, as SAX passes it. Text is appended because SAX may split
        // one text run over several calls.
        String s = new String(ch, start, end);
        _elementTextContent = _elementTextContent + s;
    }
    public void startDocument() {}
    public void endDocument() {}
    public void startPrefixMapping(String prefix, String uri) {}
    public void endPrefixMapping(String prefix) {}
    public void processingInstruction(String target, String data) {}
    public void skippedEntity(String name) {}
    protected boolean elementRecognised() {
        return _element_recognised;
    }
    protected boolean status() {
        return _status;
    }

    public void startElement(String namespaceURI, String localName, String rawName, Attributes attributes) throws SAXException {
        // Text is reset only here, so after a child closes the buffer holds the child's text plus
        // what follows it.
        _elementTextContent = "";
        _element_recognised = true;
        _lastElements.push(localName);
        if (localName.equals("METATRANSCRIPT")) {
            // A missing FormatId, or one not starting with "IMDI", only clears _status; parsing
            // continues.
            if(getValue(attributes, "FormatId")!=null&&getValue(attributes, "FormatId").startsWith("IMDI")) {
                _formatID = getValue(attributes, "FormatId");
            } else {
				System.err.println("Error: CH; not an IMDI FormatID");
				_status = false;
			}
			System.out.println("CH: IMDI metadescription file, FormatId: "+getValue(attributes, "FormatId"));
		} else {
            _element_recognised = false;
        }
    }

    public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
		_element_recognised = true;
		// A mismatch is logged and clears _status, but the top element is popped anyway.
		if (!((String)_lastElements.peek()).equals(localName) ) {
			System.err.println("CH: Error expected: " + localName + " got "+_lastElements.peek());
			_status = false;
		}
		_lastElements.pop();
		if (localName.equals("METATRANSCRIPT")) {
		} else {
            _element_recognised = false;
		}
    }

    public void ignorableWhitespace(char[] ch, int start, int end) {
    }

    public void setDocumentLocator(Locator locator) {
        _locator = locator;
    }
}
