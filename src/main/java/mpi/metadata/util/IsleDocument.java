/*
 * Holds a metadata tree whose root is this object, acting as the IsleNode for a METATRANSCRIPT
 * element, and ties it to an XmlFile for loading and saving. Loading runs from the file's DOM
 * through parseNode into this node's children and attributes, after which checkDocumentForIDs
 * registers resource ids with the IDController. Saving runs the other way: generateNode builds a
 * new Xerces DOM that is handed to the file with the current entities. The error handler kept here
 * is passed to the file by setFile, the file-taking saveFile variants and setErrorHandler, and a
 * static counter tracks instances created but not yet finalized.
 */
package mpi.metadata.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

public class IsleDocument extends IsleNode  {

	private IsleNode rootNode = new IsleNode();

	private XmlFile file = new XmlFile();

	private ErrorHandler handler = new DefaultErrorHandler();

	private boolean schema = false;

	private String dtdname = "metatranscript.dtd";

	private Entities entities = new Entities();

	/**
	 * Incremented by every constructor and decremented in finalize.
	 */
	private static int objectcount = 0;

	private boolean isProfile = false;

	/**
	 * Every constructor but the no-argument one sets this to "DOC#" plus the creation time in
	 * milliseconds; the no-argument one leaves it empty. It forms the first step of getXPath.
	 */
	private String docID = "";
	/**
	 * Collects the resource ids found while parsing; setFile and setDocument replace it with a
	 * fresh one.
	 */
	private IDController idController = new IDController();

	// pairs of element name and the name of its id attribute
	private static String elementTypes[][] = {
		{"MediaFile","ResourceId"},
		{"WrittenResource","ResourceId"},
		{"LexiconResource","ResourceId"},
		{"Source","ResourceId"}
	};

	/**
	 * Clones the whole document
	 * @return the cloned document
	 */
	public IsleDocument cloneDocument(){
		String cname = new String(getName());
		String ctext = new String(getText());
		String coriginal = new String(strOriginal);
		Vector cNodes = cloneNodes(getIsleNodes());
		Vector cAttributes = cloneAttributes(getIsleAttributes());

		// The copy starts from the no-argument constructor, so its file, handler, schema settings,
		// entities, id controller and profile flag keep their defaults. Only node id, document id,
		// name, text, original text and the cloned children and attributes carry over.
		IsleDocument cin = new IsleDocument();

		cin.nodeId = this.nodeId;
		cin.docID = this.docID;
		cin.setName(cname);
		cin.setText(ctext);
		cin.setOriginal(coriginal);
		cin.Nodes = cNodes;
		cin.Attributes = cAttributes;
		return cin;
	}
	
	public IsleDocument() {
		super();
		objectcount++;

		this.setIsleDocument(this);
	}

	public IsleDocument(String rootName) {
		super();
		docID = "DOC#" + System.currentTimeMillis();
		objectcount++;

		this.setName(rootName);
		this.setIsleDocument(this);
	}

	public IsleDocument(boolean schema, String schemadtd) {
		super();
		docID = "DOC#" + System.currentTimeMillis();
		objectcount++;

		this.schema = schema;
		this.dtdname = schemadtd;
		this.setIsleDocument(this);
	}

	public IsleDocument(String rootName,boolean schema, String schemadtd) {
		super();
		docID = "DOC#" + System.currentTimeMillis();
		objectcount++;

		this.schema = schema;
		this.dtdname = schemadtd;
		this.setName(rootName);
		this.setIsleDocument(this);
	}

	
	public IsleDocument(XmlFile file) throws FileNotFoundException, ParserConfigurationException, IOException, SAXException {
		super();
		docID = "DOC#" + System.currentTimeMillis();
		objectcount++;

		this.file = file;
		// The file's handler replaces the default one, so getErrorHandler returns it after this
		// constructor.
		handler = file.getErrorHandler();
		parseDocument();
	}

	protected void finalize() {
		// Keeps getObjectCount equal to the instances not yet finalized; destroy does not change
		// the count.
		objectcount--;
	}

	public void destroy() {
		super.destroy();
	}

	public static int getObjectCount() {
		return objectcount;
	}
	
	public IDController getIDController() {
		return idController;
	}

	public String getDocumentDefinitionFileName() {
		return dtdname;
	}

	public boolean usesSchema() {
		return schema;
	}

	private void parseDocument() throws FileNotFoundException, ParserConfigurationException, IOException, SAXException {
		Document xmldoc = file.getDocument();
		this.setIsleDocument(this);
		// getElementsByTagName searches the whole tree in document order, so the first
		// METATRANSCRIPT element is used even when it is not the DOM root, and any later ones are
		// ignored.
		NodeList nl = xmldoc.getElementsByTagName("METATRANSCRIPT");
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			super.parseNode(n);
			// Id registration must follow parseNode, because it walks the IsleNode children that
			// parseNode has just built.
			checkDocumentForIDs(this,null);

			IsleAttribute typeA = this.getIsleAttributeImpl("Type");
			// A Type value such as "SESSION.Profile" marks a profile; a missing Type or any other
			// value clears the flag, which picks the suffix in getFileNameSuggestion.
			if(typeA!=null && typeA.getValue().endsWith(".Profile")){
				isProfile = true;
			} else {
				isProfile = false;
			}
			
		} else {
			throw new SAXException("The document doesn't contain root node\nMETATRANSCRIPT");
		}
	}
    
    public void setDocument(Document doc) throws SAXException{
        // Children and attributes are emptied first so that the parsed tree takes their place.
        this.setIsleAttributes(new Vector());
        this.setIsleNodes(new Vector());
        parseDocument(doc);
    }

	private void parseDocument(Document xmldoc) throws SAXException{
        // Unlike the file-based parse, this one starts a fresh IDController itself and leaves the
        // profile flag unchanged.
        idController = new IDController();
		this.setIsleDocument(this);
		NodeList nl = xmldoc.getElementsByTagName("METATRANSCRIPT");
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			super.parseNode(n);
			checkDocumentForIDs(this,null);
		} else {
			throw new SAXException("The document doesn't contain root node\nMETATRANSCRIPT");
		}
	}

	private void generateDocument() throws IOException {
		DocumentImpl xmldoc = new DocumentImpl();
		// The whole DOM is rebuilt from the node model on every save.
		xmldoc.appendChild(generateNode(xmldoc));
		file.setDocument(xmldoc, entities);
	}

	public Document getXMLDocument() {
		if (file != null) {
			return file.getXMLDocument();
		}
		return null;
	}
	
	/**
	 * Walks the node tree and registers the resource ids of the known
	 * element types with the id controller.
	 */
	private void checkDocumentForIDs(IsleNode cn,String type){
		// With a null type, each child named like an element in elementTypes is visited with that
		// name as its type. With a non-null type, only the node's own attributes are examined and
		// its children are not visited. For example, a MediaFile child carrying ResourceId="r1"
		// leads to addID("r1","MediaFile"). A duplicate id raises IDExistsException; its trace is
		// printed and the walk goes on.
		Vector sn = cn.getIsleNodes();
		if(type==null){
			for (int i = 0; i < sn.size(); i++) {
				IsleNode in = (IsleNode) sn.elementAt(i);
				boolean typefnd = false;
				for (int o=0;o < elementTypes.length; o++){
					if(type!=null && type.equals(elementTypes[o][0]) && in.getName().equals(elementTypes[o][1])){
						try {
							System.out.println("Checking node: " + in.getName());
							idController.addID(in.getText(),elementTypes[o][0]);
						} catch (IDExistsException e) {
							e.printStackTrace();
						}
					} else if(in.getName().equals(elementTypes[o][0]) && type==null){
						typefnd = true;
						checkDocumentForIDs(in,elementTypes[o][0]);
					}
				}
				// Children matching no listed element are searched with a null type, so resource
				// elements nested at any depth are still found.
				if(!typefnd){
					checkDocumentForIDs(in,type);
				}
			}
		}
		Vector sa = cn.getIsleAttributes();
		for (int i = 0; i < sa.size(); i++) {
			IsleAttribute ia = (IsleAttribute) sa.elementAt(i);
			for (int o=0;o < elementTypes.length; o++){
				if(type!=null && type.equals(elementTypes[o][0]) && ia.getName().equals(elementTypes[o][1])){
					try {
						System.out.println("Checking attribute: " + ia.getName() + " type="+type+" id="+ia.getValue());
						idController.addID(ia.getValue(),elementTypes[o][0]);
					} catch (IDExistsException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	public void setIsProfile(boolean isprofile){
		this.isProfile = isprofile;
	}
	
	public boolean isProfile(){
		return isProfile;
	}
	
	public String getFormatId() {
		IsleAttribute attr = getIsleAttribute("FormatId");
		if (attr != null) {
			return attr.getValue();
		}
		return "";
	}

	public XmlFile getFile() {
		return file;
	}

	public void setFile(XmlFile file) throws FileNotFoundException, ParserConfigurationException, IOException, SAXException {
		this.file = file;
		// The current handler is passed to the new file before it is parsed.
		this.file.setErrorHandler(handler);
		// The file's tree and ids take the place of the current ones.
		this.setIsleAttributes(new Vector());
		this.setIsleNodes(new Vector());
		// A fresh controller keeps ids from the previous file from counting as duplicates.
		idController = new IDController();
		this.parseDocument();
	}

	public void setFileWithoutParse(XmlFile file) {
		// Only the file changes; tree, ids and profile flag stay, so a later save writes the
		// current tree into this file.
		this.file = file;
	}

	public void saveFile() throws IOException {
		this.generateDocument();
	}

	public void saveFile(File file) throws IOException {
		// The target changes before generating, so this save and later ones go to the new file.
		this.file.setFile(file);
        this.file.setErrorHandler(handler);
		this.generateDocument();
	}

	public void saveFile(Entities ent) throws IOException {
		entities = ent;
		this.generateDocument();
	}

	public void saveFile(File file, Entities ent) throws IOException {
		this.file.setFile(file);
        this.file.setErrorHandler(handler);
		entities = ent;
		this.generateDocument();
	}

	/**
	 * Suggests a file name from the name of the Session or Corpus node.
	 * @return the suggested file name, or an empty string
	 */
	public String getFileNameSuggestion() {
		String suggestion = "";
		IsleNode in = getIsleNode("Session");
		// Session is preferred, but a Session without children falls back to Corpus; if neither
		// exists the result stays empty.
		if (in == null || in.getIsleNodes().size() <= 0) {
			in = getIsleNode("Corpus");
		}
		if (in != null) {
				String nameVal = in.getIsleNode("Name").getText();
				// For example, a Name text of "field trip 1" gives "field_trip_1.imdi", or
				// "field_trip_1.Profile.xml" for a profile.
				suggestion = nameVal.replace(' ', '_');
				if(!isProfile()){
					suggestion+=".imdi";
				} else {
					suggestion+=".Profile.xml";
				}
		}
		return suggestion;
	}

	public ErrorHandler getErrorHandler() {
		return handler;
	}

	public void setErrorHandler(ErrorHandler handler) {
		this.handler = handler;
		// Without a file only the stored handler changes; setFile passes it on later.
		if (file != null) {
			file.setErrorHandler(handler);
		}
	}

	public DocumentType getDocType() {
		// Schema-based documents report no document type, so the file is not asked.
		if (schema) {
			return null;
		}
		return file.getDocType();
	}

	public Entities getEntities() {
		if (file != null) {
			// Entities are refreshed from the file's document type whenever it has one; otherwise
			// the last stored set is returned.
			if (file.getDocType() != null) {
				entities = file.getDocType().getEntities();
			}
		}
		return entities;
	}

	public void setDocType(DocumentType doctype) {
		file.setDocType(doctype);
		// Entities follow the document type so later saves write matching ones; a null type resets
		// them to an empty set.
		if (file.getDocType() != null) {
			entities = file.getDocType().getEntities();
		} else {
			entities = new Entities();
		}
	}
	
	public String getXPath(){
		// For example, docID "DOC#1000" with root name METATRANSCRIPT gives
		// "/{DOC#1000}/METATRANSCRIPT"; as the document is the root, getTaggedXPath returns the
		// same string.
		return "/{"+this.getDocumentID()+"}/"+this.getName();
	}
	
	public String getTaggedXPath(){
		return "/{"+this.getDocumentID()+"}/"+this.getName();
	}

	public String getBundleType() {
		// Unlike getFormatId, a missing attribute yields null rather than an empty string.
		IsleAttribute attr = getIsleAttribute("Type");
		if (attr != null) {
			return attr.getValue();
		}
		return null;
	}

	public String getDocumentID() {
		return this.docID;
	}
    
    public void setDocumentID(String id){
        this.docID = id;
    }

	public IsleDocument getDocumentNode() {
		return this;
	}

}
