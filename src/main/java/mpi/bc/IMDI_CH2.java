/*
 * Builds a browsable tree of corpus, session, metadata and language-resource nodes from the SAX
 * events of an IMDI 2.x or 3.x document, on top of the element tracking, text content and
 * current-node stacks that CH provides. startElement saves the enclosing element's pending key
 * table on hashStack. It then either creates a node at once and makes it the last hierarchical
 * node, or opens a fresh table for elements whose node can only be built once their children are
 * known. As child elements end, their text goes through the add/get Parent helpers into that
 * enclosing table, or straight onto the current node when no table is pending. endElement builds
 * deferred nodes from their table, runs createActions, pops the node and finally restores the
 * saved table. Link and Type attributes of value elements are parked in _cv_link/_cv_type from
 * start to end tag, so the value can become a controlled-vocabulary node.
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

/*
	administration of information from imdi file.
	The purpose of this class is to create  hierarchical tree of meta data nodes 
	based on  SAX reader parsing of imdi file
*/

public class IMDI_CH2 extends CH{
	/*SAX event handler

	   since we don't know structure of the children of the element
	   a_priori we can't decide when a new corpus-, session-, metadata-, LR- node needs to be
	   created, and therefore we keep in memory the contents of the elements about to be
	   bound to a new node until the element is closed. The
	   temporary storage is maintained in the hashtable '_hash'. When startElement() is
	   triggered, the current _hash is pushed to hashStack and _hash is reset. 
	   It is popped again in endElement().
	   */

	//storage in progress, the temporary keys storage for the current _hash
	private Hashtable _hash = null;

	//LIFO stack
	private Stack hashStack = new Stack();

	//links of the subcorpora of the current corpus
	private Vector subcorpusNames;


	/**
	 * True when the table on top of hashStack is not null. During endElement, before the finally
	 * block pops, that table is the one the enclosing element had pending, so values must wait for
	 * that element's node.
	 */
	private boolean delayedNodeCreation() { return (hashStack.peek() != null); }


	//Creates IMDI_CH2 handler.
	//@param xmlFileNode - Reference node to the file the data is extracted from.
	//@param parent - Initial (parent) node.
	//              
	IMDI_CH2(XmlFileNode xmlFileNode, CorSesBCnode parent) {

		// The superclass records the file node that URLs are resolved against and that new nodes
		// refer to.
		super(xmlFileNode);
		// The given parent becomes the last corpus node, which every node created here receives as
		// its owning corpus until a Corpus or Session element replaces it.
		setLastCorpusNode(parent);
	}

	// Creates IMDI_CH2 handler.
	// @param xmlFileNode - Reference node to the file the data is extracted from. 
	IMDI_CH2(XmlFileNode xmlFileNode) {
		super(xmlFileNode);
	}

	/**
	 * Adds one leaf for name/value under container; in the plain branch the node is attached
	 * before createActions runs.
	 */
	private void createKeyNode(MetadataContainerNode container, String name, String value)
	{
		// The CV branch runs only when BCApp.checkCV is set and a non-empty link is pending. It
		// attaches the node to lastHierarchicalNode() rather than to container; every call in this
		// class passes that same node. Clearing the pair afterwards, in both branches, keeps the
		// link from applying to the next value.
		if (BCApp.checkCV && _cv_link != null && !_cv_link.equals("")) {
			createCVKeyNode(lastHierarchicalNode(), name, value, _cv_link, _cv_type);
		} else {
			MetaDataNode newnode = new MetaDataNode(currentXmlFileNode(), lastCorpusNode());
			newnode.setTag(name);
			newnode.setValue(value);
			container.addMetaDataNode(newnode);
			newnode.createActions();
		}
		_cv_link = null;
		_cv_type = null;
	}

	/**
	 * arguments are the same as in the imdi records. 
	 */
	public void createCVKeyNode(MetadataContainerNode container, String name, String value, String linkCV, String typeCV)
	{
		// Starts from ClosedVocabulary, so a null or unrecognised type string still yields an item
		// node; only "ClosedVocabularyList" and "OpenVocabularyList" select a list node, e.g.
		// typeCV "OpenVocabularyList" gives CVListMetaDataNode with OpenVocabularyList.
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

		if( itypeCV == CVMetaDataNode.ClosedVocabulary || itypeCV == CVMetaDataNode.OpenVocabulary) {
			newnode = new CVItemMetaDataNode(currentXmlFileNode(), lastCorpusNode(), linkCV, itypeCV);
			newnode.setTag(name);
			newnode.setValue(value);
		} else {
			newnode = new CVListMetaDataNode(currentXmlFileNode(), lastCorpusNode(), linkCV, itypeCV);
			newnode.setTag(name);
			newnode.setValue(value);
		}
		// The node is attached to container before the vocabulary is loaded, so it stays in the
		// tree even when loading fails.
		container.addMetaDataNode(newnode);

		//instantiate the controlled vocabulary object
		IMDIVocab cv = IMDIVocab.get(linkCV);
		// A vocabulary that cannot be loaded is only reported on stderr; the node keeps its link
		// and createActions still runs.
		if (!cv.getStatus())
			System.err.println("Error instantiating Controlled Vocabulary from: " + linkCV);

		newnode.createActions();

	}

	/**
	 * Appends text to the current node's info on a new indented line, whatever table is pending.
	 */
	protected void addInfo(String text) 
	{
		String old_info = lastHierarchicalNode().getNodeInfo();
		lastHierarchicalNode().setInfo( old_info + Browser.indent(( BCApp.NL + text))); 
	}
	/**
	 * When the enclosing element has a pending table, the line is appended to that table's "info"
	 * entry instead of a node, and is copied to the deferred node later.
	 */
	protected void addParentInfo(String text) 
	{
		if(hashStack.peek() != null) {
			String old_info = (String) ((Hashtable) hashStack.peek()).get("info");
			((Hashtable) hashStack.peek()).put("info", 
						       old_info + Browser.indent(( BCApp.NL + text)) );
				   
		} else {
			
			String old_info = lastHierarchicalNode().getNodeInfo();
			lastHierarchicalNode().setInfo( old_info + Browser.indent(( BCApp.NL + text)) );  
		}
	}
	/**
	 * Joins descriptions with BCApp.NL only when one already exists, so "a" followed by "b" gives
	 * "a", NL, "b" and the first text gets no leading newline. The target is the enclosing
	 * element's pending table, or else the current node.
	 */
	protected void addParentDescription(String text) 
	{
		String old = "";
		//peek on the hashstack
		if(hashStack.peek() != null) {
			String old_description = (String) ((Hashtable) hashStack.peek()).get("description");
			
			if(old_description != null && ! old_description.equals("")) {
				old = old_description + BCApp.NL;
			}
			((Hashtable) hashStack.peek()).put("description", old + text );
			
		}
		else {
			String old_description = lastHierarchicalNode().getDescription();
			if(old_description != null && ! old_description.equals("")) {
				old = old_description + BCApp.NL;
			}
			lastHierarchicalNode().setDescription( old + text );
		}
		
	}

	/**
	 * Same joining rule as addParentDescription, but aimed at the current element's own table
	 * (_hash) rather than the enclosing one.
	 */
	protected void addDescription(String text) 
	{
		String old = "";

		if(_hash != null) {
			String old_description = (String) _hash.get("description");
			
			if(old_description != null && ! old_description.equals("")) {
				old = old_description + BCApp.NL;
			}
			_hash.put("description", old + text );
			
		}
		else {
			String old_description = lastHierarchicalNode().getDescription();
			if(old_description != null && ! old_description.equals("")) {
				old = old_description + BCApp.NL;
			}
			lastHierarchicalNode().setDescription( old + text );
		}
	}


	/**
	 * Every value first goes through the anonym check, so protected names are never stored raw.
	 * Without a pending CV link the value becomes a key plus an info line "- name: value".
	 */
	protected void addParentSearchInfoKey(String name, String value) 
	{	

		value = checkAnonymCache(value);
		
		if(_cv_link != null && !_cv_link.equals("")) {
			
			// With a table pending, the value and its link and type are stored as name,
			// name_CV_LINK and name_CV_TYPE, so extractElementsFromHash can build the CV node when
			// the deferred node exists. Otherwise the key node is created under the current node
			// straight away.
			if(delayedNodeCreation()) {

				
				addParentSearchKey(name, value);
				if(_cv_link != null) {
					addParentSearchKey(name + "_CV_LINK", _cv_link);				
				}
				if(_cv_type != null)  {
					addParentSearchKey(name + "_CV_TYPE", _cv_type);
				}

			} else {
				addParentSearchKey(name, value);
				createKeyNode(lastHierarchicalNode(), name, value);
			}
			
			// Clearing here keeps a link read at the start tag from applying to any later value
			// element.
			_cv_link = null;
			_cv_type = null;
			
		} else {
			addParentSearchKey(name, value);
			addParentInfo("- " + name + ": " + value);
		}
		

	}
        
        private String checkAnonymCache(String value) {
        
            int index1 = value.indexOf(':');
            // The second colon is searched after the first; if there is no first colon, index1 is
            // -1 and the condition below rejects the value anyway.
            int index2 = value.indexOf(':',index1+1);
            
            if(value.indexOf('@') == 0 && value.indexOf('@',1) != -1 && value.length() >= 8 && index1 >= 0 && index2 >= 0 ) {

                String mapped = Anonyms.get(value);

                // Anonyms.get hands back the input itself when it has no mapping, so a matching
                // but unknown reference is replaced by "Protected name" rather than shown.
                if(mapped.equals(value)) { 
                    //the name is NOT in the anonyms cache
                    return "Protected name";
                }

                return mapped;
            }  

            return value;
        
        }

	/**
	 * Stores into the enclosing element's pending table if there is one, otherwise onto the
	 * current node; a repeated name overwrites the earlier value in the table.
	 */
	protected void addParentSearchKey(String name, String value) 
	{
		if(hashStack.peek() != null)
			((Hashtable) hashStack.peek()).put(name, value);
		else
			lastHierarchicalNode().addKey(name, value);
	}
	/**
	 * Reads from the current element's own table when it has one, otherwise from the current node;
	 * deferred elements use this at their end tag to read what their children stored.
	 */
	protected String getKey(String name) 
	{
		if(_hash != null) 
			return (String) _hash.get(name);
		else
			return lastHierarchicalNode().getKey(name);
	}
	/**
	 * Counterpart of getKey for the enclosing element's table, used while the child element's own
	 * table is still active.
	 */
	protected String getParentKey(String name) 
	{
		if(hashStack.peek() != null)
			return (String) (((Hashtable) hashStack.peek()).get(name));
		else
			return lastHierarchicalNode().getKey(name);
	}
	/**
	 * Writes into the current element's own table, or onto the current node when none is pending;
	 * at a Corpus or Session start tag this is the node just made current.
	 */
	protected void addKey(String name, String value) 
	{
		if(_hash != null) 
			_hash.put(name, value);
		else
			lastHierarchicalNode().addKey(name, value);
	}
	/**
	 * Same target choice as addParentSearchKey, but the value gets no anonym mapping and no info
	 * line.
	 */
	protected void addParentKey(String name, String value) 
	{
		if(hashStack.peek() != null)
			((Hashtable) hashStack.peek()).put(name, value);
		else
			lastHierarchicalNode().addKey(name, value);
	}
	/**
	 * Inside a deferred element the sub node is held in the table under name and attached by
	 * extractElementsFromHash later; a second sub node with the same name replaces the first
	 * there.
	 */
	protected void addSubNode(HierarchicalNode newnode, String name) 
	{
		if(hashStack.peek() != null)
			((Hashtable) hashStack.peek()).put(name, newnode);
		else
			lastHierarchicalNode().addMetaDataNode(newnode);
	}
	/**
	 * Opens the table that holds a deferred element's values. startElement sets _hash to null
	 * right after the push, so a non-null table here means one was already opened for this
	 * element; that is logged and flags failure, but the table is still replaced.
	 */
	protected void setDelayedNodeCreation() 
	{ 

		if(_hash != null) 
		{
			System.err.println("CH_IMDI: setDelayedNodeCreation();  ERROR, overwriting _hash"); 
			_status = false;
		}
		_hash = new Hashtable();
	}

	// handling of controlled vocabulary
	private String _cv_link = null;
	/**
	 * Link and type of the controlled vocabulary for the value element now open; createKeyNode and
	 * addParentSearchInfoKey consume and clear them.
	 */
	private String _cv_type = null;
	
	/**
	 * Remembers link and type only when Link is non-empty; the type is taken as is, even when
	 * null.
	 */
	void administratePossibleCV(String localName, Attributes atts) {

		String link = getValue(atts, "Link");
		String type = getValue(atts, "Type");

		if(link != null && ! link.equals("")) {

			_cv_link = link;
			_cv_type = type;
		}
	}



	/**
	 * True from the start tag of MediaFile, WrittenResource, Anonyms or Source until the end tag
	 * of the same element. While set, the ResourceLink, Access and Validation branches of
	 * endElement apply.
	 */
	boolean resource_context = false;

	//used for MD file
	boolean infofile_context = false;
	/**
	 * The InfoFileNode opened by a Description with a Link; the Description end tag uses it and
	 * then resets it and infofile_context.
	 */
	FileNode last_FileNode = null;


	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		//elements recognised by the superclass are handled there

		super.endElement(namespaceURI, localName, qName);

		// Returning here also skips the finally block below, so the table pushed in startElement
		// stays on hashStack for such elements.
		if(super.elementRecognised()) {
			return;
		}

		// Branch order matters: the checks pairing the enclosing element (getLastElement(0)) with
		// localName come before the generic ones. For example, Type inside MediaFile is caught
		// there and never reaches the generic Type branches further down.
		try{

			//the creation of nodes needs to be delayed until we collect all attributes
			if (getLastElement(0).equals("Actor") && localName.equals("Role"))
				addParentSearchInfoKey("Role", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("Name"))  {

				// Only the first Name of an Actor is kept as "Name", while every Name is collected
				// in "Names". Names "A" then "B" give Name "A" and Names "A, B".
				if((getParentKey("Name") == null) ||  (getParentKey("Name").equals("")))
					addParentKey("Name", getTextContent());

				String names = getParentKey("Names");
				if(names == null)  {
					names = getTextContent();
				} else {
					names = names + ", " + getTextContent();
				}
				addParentKey("Names", names);

				addParentSearchInfoKey("Names", names);
			}
			else if (getLastElement(0).equals("Actor") && localName.equals("FullName"))
				addParentSearchInfoKey("FullName", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("Age"))
				addParentSearchInfoKey("Age", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("Sex"))
				addParentSearchInfoKey("Sex", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("Code"))
				addParentSearchInfoKey("Code", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("FamilySocialRole"))
				addParentSearchInfoKey("FamilySocialRole", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("Anonymized"))
				addParentSearchInfoKey("Anonymized", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("EthnicGroup"))
				addParentSearchInfoKey("EthnicGroup", getTextContent());
			else if (getLastElement(0).equals("Actor") && localName.equals("Education"))
				addParentSearchInfoKey("Education", getTextContent());
			else if (getLastElement(0).equals("MediaFile") && localName.equals("Type"))
				addParentSearchInfoKey("Type", getTextContent());
			else if (getLastElement(0).equals("MediaFile") && localName.equals("Format"))
				addParentSearchInfoKey("Format", getTextContent());
			else if (getLastElement(0).equals("MediaFile") && localName.equals("RecordingConditions"))
				addParentSearchInfoKey("RecordingConditions", getTextContent());
			else if (getLastElement(0).equals("MediaFile") && localName.equals("Size"))
				addParentSearchInfoKey("Size", getTextContent());
			else if (getLastElement(0).equals("MediaFile") && localName.equals("Quality"))
				addParentSearchInfoKey("Quality", getTextContent());
			else if (getLastElement(0).equals("MediaFile") && localName.equals("TimePosition"))
				; //nothing to store
			else if (getLastElement(0).equals("TimePosition") && localName.equals("Start"))
				addParentSearchInfoKey("Start", getTextContent());
			else if ( getLastElement(0).equals("TimePosition") && localName.equals("End") )
				addParentSearchInfoKey("End", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("Anonymized") )
				addParentSearchInfoKey("Anonymized", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("MediaResourceLink") ) {
				// An empty or blank link is stored as ""; anything else is resolved against the
				// document's URL with getURLinContext.
				String rl = getTextContent();
				if(rl.trim().equals(""))
					addParentSearchInfoKey("MediaResourceLink", "");
				else
					addParentSearchInfoKey("MediaResourceLink", currentXmlFileNode().getURLinContext(rl).toString());				
			}
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("Type") )
				addParentSearchInfoKey("Type", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("SubType") )
				addParentSearchInfoKey("SubType", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("Format") )
				addParentSearchInfoKey("Format", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("Size") )
				addParentSearchInfoKey("Size", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("Derivation") )
				addParentSearchInfoKey("Derivation", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("ContentEncoding") )
				addParentSearchInfoKey("ContentEncoding", getTextContent());
			else if ( getLastElement(0).equals("WrittenResource") && localName.equals("CharacterEncoding") )
				addParentSearchInfoKey("CharacterEncoding", getTextContent());
			else if ( getLastElement(0).equals("ExternalResourceReference") && localName.equals("Type") )
				addParentSearchInfoKey("Type", getTextContent());
			else if ( getLastElement(0).equals("ExternalResourceReference") && localName.equals("SubType") )
				addParentSearchInfoKey("SubType", getTextContent());
			else if ( getLastElement(0).equals("ExternalResourceReference") && localName.equals("Format") )
				addParentSearchInfoKey("Format", getTextContent());
			else if ( resource_context && localName.equals("ResourceLink") ) {
				// Same resolution rule as for MediaResourceLink, applied to any ResourceLink met
				// inside a resource element.
				String rl = getTextContent();
				if(rl.trim().equals(""))
					addParentSearchInfoKey("ResourceLink", "");
				else			
					addParentSearchInfoKey("ResourceLink", currentXmlFileNode().getURLinContext(rl).toString());								
			}
			else if ( resource_context && localName.equals("Access") ) {

				{
					// The Access node is the current node here; its children found no table
					// pending and so wrote Availability, Date, Owner and Publisher straight onto
					// it. These are read back to build its info text.
					BCnode node = lastHierarchicalNode();
					String availability = node.getKey("Availability");
					String date = node.getKey("Date");
					String owner = node.getKey("Owner");
					String publisher = node.getKey("Publisher");


					String info = "Access information:" + Browser.indent(
						BCApp.NL + "- Availability: " + availability + ", determined on " + date + BCApp.NL +
						"- Owner: " + owner + BCApp.NL +
						"- Publisher: " + publisher); 
					
					node.setInfo(info);
					node.createActions();

					popLastHierarchicalNode("Access");
				}

			}


			else if ( resource_context && localName.equals("Validation") ) {
				{
					// Validation follows the same pattern as Access: its Type, Methodology and
					// Level children were stored on this node and are joined into one info line.
					BCnode node = lastHierarchicalNode();

					String type = node.getKey("Type");
					String methodology = node.getKey("Methodology");
					String level = node.getKey("Level");

					String info = "Validation information:" + 
						Browser.indent(
							type + ", " + methodology + ", "  + level); 

					node.setInfo(info);
					node.createActions();

					popLastHierarchicalNode("Validation");
				}
			}

			else if ( localName.equals("Corpus") ) { 

				{
					// CatalogueLink was put onto the corpus node at its start tag; when it is
					// non-empty, a catalogue file node with the resolved URL is added beside the
					// corpus's children.
					String CatalogueLink = lastHierarchicalNode().getKey("CatalogueLink");
					if( CatalogueLink != null && !CatalogueLink.equals("")) {

						CatFileNode cfnode = new CatFileNode(currentXmlFileNode().getURLinContext(CatalogueLink).toString());
						cfnode.setTag("IMDI Catalogue");
						lastHierarchicalNode().addCorpusNode(cfnode);
						cfnode.createActions();
					}

					// The structure update runs before createActions and before the pop, while the
					// corpus is still both the current corpus and the current hierarchical node.
					lastCorpusNode().updateCorpusStructure();

					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("Corpus");
				}
			}
			else if ( localName.equals("Session") ) { 
				{
					String CatalogueLink = lastHierarchicalNode().getKey("CatalogueLink");
					if( CatalogueLink != null && !CatalogueLink.equals("")) {

						CatFileNode cfnode = new CatFileNode(currentXmlFileNode().getURLinContext(CatalogueLink).toString());
						cfnode.setTag("IMDI Catalogue");
						lastHierarchicalNode().addCorpusNode(cfnode);
						cfnode.createActions();
					}

					//set date for session node rendering
					String date = lastHierarchicalNode().getKey("Date");
					// The cast relies on the current node being the SessionBCnode created at the
					// Session start tag; the Date key was stored on it by the Date element.
					if (date != null) {
					  ( (SessionBCnode) lastHierarchicalNode()).setDate(date);
					}

					lastCorpusNode().updateCorpusStructure();


					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("Session");
				}
			}
			else if (localName.equals("CorpusLink"))	 { 
				{
					HierarchicalNode node;
					// The element text is the link target; links starting with "eudico:" become
					// EudicoRefNode, all others CorpusRefBCnode. The Name attribute was put into
					// this element's own table at the start tag and is read back here.
					String url = getTextContent();
					//the name of the corpus is stored in the attribute
					if(url.startsWith("eudico:")) {
						//the case of EUDICO link
						EudicoRefNode n = new EudicoRefNode(url);

						String name = null;
						if((name = getKey("Name")) != null) {
							n.setTag(name); 
						}
						node = n;
					} else {
						CorpusRefBCnode n = new CorpusRefBCnode(url, currentXmlFileNode(), lastCorpusNode()); 

						String name = null;
						if((name = getKey("Name")) != null) {
							n.setTag(name); 
						}
						n.setTitle("Link to " + name);
						node = n;
					}
					//register the subcorpus link
					url = url.replace('\\', '/');
					subcorpusNames.add(url);

					if (lastHierarchicalNode() != null)
						lastHierarchicalNode().addCorpusNode(node);
					// The reference node is made current only so that createActions runs with it
					// on top, then popped at once.
					setLastHierarchicalNode(node);
					lastHierarchicalNode().createActions(); 
					popLastHierarchicalNode(); 
				}
			}
			else if (localName.equals("EUDICO-REF"))	 { 
				{
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}

			}
			else if ( localName.equals("Description") ) { 

				// A Description without a Link adds its text to the enclosing element's
				// description. One with a Link sets the text on the InfoFileNode pushed at the
				// start tag, pops it and clears the info-file state.
				if(infofile_context) {
				} else {
					addParentDescription(getTextContent());
				}	

				if(infofile_context) {
					last_FileNode.setDescription(getTextContent());
					popLastHierarchicalNode();
					infofile_context = false;
					last_FileNode = null;
				}				
			}
			else if ( localName.equals("MDGroup") )	{
				{
					// MDGroup, Location, ExternalResourceReference, Project, Keys and Content end
					// the same way: the node pushed at the start tag gets its actions and is
					// popped under its tag.
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("Metadata");
				}
			}
			else if ( localName.equals("Location") ) {
				{
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("Location");
				}
			}
			else if ( localName.equals("ExternalResourceReference") ) { 
				{ 
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("ExternalResourceReference");
				}

			}
			else if ( localName.equals("Project") ) { 
				{
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("Project");
				}
			}
			else if ( localName.equals("Keys") ) {
				{
					//Additional keys
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("Keys");
				}
			}
			else if (localName.equals("Key")) {
				{
					// The Name attribute was stored at the Key start tag through addKey; with no
					// table pending it went onto the current node, the Keys node, and is read back
					// the same way.
					String name = getKey("Name");

					createKeyNode(lastHierarchicalNode(), name, checkAnonymCache(getTextContent()));
					// The mapped value is also added as a plain key to lastHierarchicalNode(1),
					// next to the leaf created just above.
					lastHierarchicalNode(1).addKey(name, checkAnonymCache(getTextContent()));

				}
			}
			else if (localName.equals("Content")) {
				{
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode("Content");
				}
			}
			else if (localName.equals("Subject")) {
				// Communication-context values become leaf nodes under the current node; a CV link
				// set at the start tag makes createKeyNode build a vocabulary node instead. All
				// values pass the anonym check first.
				createKeyNode(lastHierarchicalNode(), "Subject", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("Task")) {
				createKeyNode(lastHierarchicalNode(), "Task", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("Modalities")) {
				createKeyNode(lastHierarchicalNode(), "Modalities", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("Interactivity")) {
				createKeyNode(lastHierarchicalNode(), "Interactivity", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("PlanningType")) {
				createKeyNode(lastHierarchicalNode(), "PlanningType", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("Involvement")) {
				createKeyNode(lastHierarchicalNode(), "Involvement", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("SocialContext")) {
				createKeyNode(lastHierarchicalNode(), "SocialContext", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("EventStructure")) {
				createKeyNode(lastHierarchicalNode(), "EventStructure", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("Channel")) {
				createKeyNode(lastHierarchicalNode(), "Channel", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("Genre")) {
				createKeyNode(lastHierarchicalNode(), "Genre", checkAnonymCache(getTextContent()));
			}
			else if (localName.equals("SubGenre")) {
				createKeyNode(lastHierarchicalNode(), "SubGenre", checkAnonymCache(getTextContent()));
			}
			else if ( localName.equals("CommunicationContext")) {

				{ 
					// Closes the SCIMetaDataNode pushed at the CommunicationContext start tag.
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}
			}
			else if ( localName.equals("Contact")) {

				{ 
					// The Contact node gets its tag here, and its info is prefixed with the tag of
					// lastHierarchicalNode(2).
					lastHierarchicalNode().setTag("Contact");
					lastHierarchicalNode().setInfo("Contact for " + lastHierarchicalNode(2).getTag() + ": " + lastHierarchicalNode().getNodeInfo());

					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}
			}
			else if ( localName.equals("Actors")) {

				{ 
					// The Actors node's tag and info are set again at its end, replacing the info
					// text given at the start tag.
					lastHierarchicalNode().setTag("Actors");
					lastHierarchicalNode().setInfo("Actors information:");

					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}

			}
			else if ( localName.equals("Actor")) {

				{
					// The PersonNode is built from the Actor's own table: Role gives the type and
					// the tag is "Role: Name : Code", e.g. "Speaker: X : 01".
					// extractElementsFromHash then copies the remaining keys and sub nodes onto
					// it.
					String ptype = getKey("Role");  
					MetaDataNode node = new PersonNode(currentXmlFileNode(),  lastCorpusNode(), ptype, lastHierarchicalNode());
					lastHierarchicalNode().addMetaDataNode(node);

					node.setTag(ptype + ": " + getKey("Name") + " : " + getKey("Code") );
					node.setInfo("Actor information:");
					extractElementsFromHash(node);

					// Pushed only so createActions runs with the new node on top, then popped
					// immediately.
					setLastHierarchicalNode(node);
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}

			}
			else if ( localName.equals("Languages")) {

				{ 
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}

			}		
			else if ( localName.equals("Language")) {

				{  
					// Short descriptions, under 80 characters, are also repeated in the language
					// node's info; the description is expected to be non-null here.
					if (lastHierarchicalNode().getDescription().length() < 80)
						addInfo("Description: " + lastHierarchicalNode().getDescription());					
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}
			}
			else if ( localName.equals("Resources")) {

				{  
					lastHierarchicalNode().createActions();
					popLastHierarchicalNode();
				}
			}
			else if ( localName.equals("MediaFile")) {

				{
					LanguageResourceNode node = null;

					// Type and ResourceLink come from the MediaFile's own table. Without a
					// non-empty link no node is created, but resource_context is reset either way.
					String type = getKey("Type");					
					String link = getKey("ResourceLink"); 
					if(link != null && !link.equals("")) {

						// Type is matched case-insensitively: audio gives a sound node, video a
						// video node, text or document a document node, image or photo a picture
						// node; anything else gets a generic resource node and a console message.
						if (type != null && type.equalsIgnoreCase("audio") ) {

							node = new SoundFileNode(link);

							lastHierarchicalNode().addLanguageResourceNode(node);
							setLastLanguageResourceNode(node);
						}
						else if(type != null && type.equalsIgnoreCase("video") ) {
							node = new VideoFileNode(link);
							lastHierarchicalNode().addLanguageResourceNode(node);						
							setLastLanguageResourceNode(node);
						}
						else if(type != null && type.equalsIgnoreCase("text")
								|| type != null && type.equalsIgnoreCase("document") ) {
							node = new DocumentFileNode(link);
							lastHierarchicalNode().addLanguageResourceNode(node); 
							setLastLanguageResourceNode(node);
						}		
						else if(type != null && type.equalsIgnoreCase("image")
								|| type != null && type.equalsIgnoreCase("photo")	) {					
							node = new PictureFileNode(link);
							lastHierarchicalNode().addLanguageResourceNode(node);				
							setLastLanguageResourceNode(node);
						}

						else {
							node = new LanguageResourceNode(link);
							lastHierarchicalNode().addLanguageResourceNode(node); 
							setLastLanguageResourceNode(node);

							System.out.println("Unknown Media File resource type:  " + type);
						}
						node.setInfo("Media file information:");
						extractElementsFromHash(node);

						String format = node.getKey("Format");		

						//a format without '/' is combined with the type

						if(format == null || format.indexOf('/') < 0) {
							// Type "audio" with format "wav" gives MimeType("audio", "wav"), while
							// a format of "audio/x-wav" is used whole. Without a Format the type
							// stands alone, e.g. "audio/".
							node.setMimeType(new MimeType(type, format));
						} else
							node.setMimeType(new MimeType( format ));

						// The resource is registered in the current corpus's resource set only
						// when a corpus node exists.
						if (lastCorpusNode() != null)
							lastCorpusNode().addLRSet(node);

						node.createActions();
						popLastLanguageResourceNode();
					}
					resource_context = false;
				}			
			}
			else if ( localName.equals("WrittenResource")) {

				{
					// ResourceLink was collected in this element's own table by the ResourceLink
					// branch while resource_context was set.
					String rl = getKey("ResourceLink");
					if (rl == null || rl.equals("")) {
						//no resource link, no node is created
					} else {

						TranscriptFileNode node = new TranscriptFileNode( rl );  

						lastHierarchicalNode().addLanguageResourceNode(node);				
						setLastLanguageResourceNode(node);
						node.setInfo("WrittenResource unit information:");

						extractElementsFromHash(node);

						String type = node.getKey("Type");
						String format = node.getKey("Format");
						// The MimeType parsed from Format decides which branch is taken; the
						// node's function is set from Type in both.
						MimeType mt = new MimeType(format);
						if(mt.status()) {
							//correct format specification, e.g. xml/text
							node.setFunction(type);
							node.setMimeType(mt);
						} else {
							//deficient format specification, e.g. text
							node.setMimeType(new MimeType("text", format));
							node.setFunction(type);
						}

						if (lastCorpusNode() != null)
							lastCorpusNode().addLRSet(node);

						node.createActions();
						popLastLanguageResourceNode();
					}
					resource_context = false;
				}
			}
			else if ( localName.equals("Anonyms")) {

				{

					// The Anonyms node is attached as a resource node but never made current, so
					// nothing is popped for it.
					MetaDataNode node = new MetaDataNode(currentXmlFileNode(), lastCorpusNode(), "Anonyms", lastHierarchicalNode());

					node.setInfo("Annonymous mapping information:");
					node.setTag("Annon. Info");

					lastHierarchicalNode().addLanguageResourceNode(node);	
					extractElementsFromHash(node);
					node.createActions();

					resource_context = false;
				}
			}
			else if ( localName.equals("Source")) {

				{
					// A TapeNode tagged "Source: <Id> <Format>" from the Source's own table; Start
					// and End of a nested TimePosition were written into this same table.
					TapeNode node = new TapeNode(currentXmlFileNode(), lastCorpusNode(), "Source", lastHierarchicalNode());

					node.setTag("Source: " + getKey("Id") + " " + getKey("Format"));
					node.setInfo("Source information:");

					lastHierarchicalNode().addLanguageResourceNode(node);	
					extractElementsFromHash(node);
					node.createActions();

					resource_context = false;
				}
			}
			else if ( localName.equals("Name")) {

				{
					// The first Name text fills an empty tag. Inside Language, Session or Corpus
					// the tag is always replaced, so the start-tag defaults such as "Language ?"
					// do not remain.
					String tag = lastHierarchicalNode().getTag();
					if(tag == null || tag.equals(""))
					{
						lastHierarchicalNode().setTag(getTextContent());
					}

					if( getLastElement(0).equals("Language") ) {
						lastHierarchicalNode().setTag(getTextContent());
					}
					if( getLastElement(0).equals("Session") ) {
						lastHierarchicalNode().setTag(getTextContent());
					}
					if( getLastElement(0).equals("Corpus") ) {
						lastHierarchicalNode().setTag(getTextContent());
					}

					// The name is also stored as a search key and info line on the enclosing
					// element's table or the current node.
					addParentSearchInfoKey("Name", getTextContent());	 

				}
			}
			else if ( localName.equals("Title")) {

				{					
					// A Corpus or Session titled exactly "Search results" (after trimming) is
					// marked removable; the cast relies on the current node being that Corpus or
					// Session node.
					addParentSearchInfoKey("Title", getTextContent());	 
					if( getLastElement(0).equals("Corpus") ) {
						lastHierarchicalNode().setTitle(getTextContent());
						if(getTextContent().trim().equals("Search results")) {
							( (CorSesBCnode) lastHierarchicalNode()).setRemovable(true);
						}
					}
					if( getLastElement(0).equals("Session") ) {
						lastHierarchicalNode().setTitle(getTextContent());
						if(getTextContent().trim().equals("Search results")) {
							( (CorSesBCnode) lastHierarchicalNode()).setRemovable(true);
						}
					}

				}
			}
			else if ( localName.equals("Id")) {
				{
					// Simple value elements: the text becomes a search key plus an info line on
					// the enclosing target, with anonym mapping and CV handling from
					// addParentSearchInfoKey.
					addParentSearchInfoKey("Id", getTextContent());	 
				}
			}
			else if ( localName.equals("Address")) {
				{ addParentSearchInfoKey("Address", getTextContent());	 
				}
			}
			else if ( localName.equals("Email")) {
				{ addParentSearchInfoKey("Email", getTextContent());	 
				}
			}
			else if ( localName.equals("Organisation")) {
				{ addParentSearchInfoKey("Organisation", getTextContent());	 
				}
			}
			else if ( localName.equals("Continent")) {
				{ addParentSearchInfoKey("Continent", getTextContent());	 
				}
			}
			else if ( localName.equals("Country")) {
				{ addParentSearchInfoKey("Country", getTextContent());	 
				}
			}
			else if ( localName.equals("Region")) {
				{ addParentSearchInfoKey("Region", getTextContent());	 
				}
			}
			else if ( localName.equals("Availability")) {
				{ addParentSearchInfoKey("Availability", getTextContent());	 
				}
			}
			else if ( localName.equals("LanguageId")) {
				{ addParentSearchInfoKey("LanguageId", getTextContent());	 
				}
			}
			else if ( localName.equals("Anonymized")) {
				{ addParentSearchInfoKey("Anonymized", getTextContent());	
				}
			}
			else if ( localName.equals("Date")) {
				{ addParentSearchInfoKey("Date", getTextContent());	 
				}
			}
			else if ( localName.equals("Owner")) {
				{ addParentSearchInfoKey("Owner", getTextContent());	 
				}
			}
			else if ( localName.equals("Publisher")) {
				{ addParentSearchInfoKey("Publisher", getTextContent());	 
				}
			}
			else if ( localName.equals("Quality")) {
				{ addParentSearchInfoKey("Quality", getTextContent());	 
				}
			}
			else if ( localName.equals("Format")) {
				{ addParentSearchInfoKey("Format", getTextContent());	 
				}
			}
			else if ( localName.equals("CounterPosition")) {
				{ addParentSearchInfoKey("CounterPosition", getTextContent());	 
				}
			}
			else if ( localName.equals("References")) {
				{ 
					// Unlike Subject and the other context values, References is stored without
					// the anonym check.
					createKeyNode(lastHierarchicalNode(), "References", getTextContent());
				}
			}
			else if ( getLastElement(0).equals("Language") && localName.equals("MotherTongue")){ 
				{addParentSearchInfoKey("MotherTongue", getTextContent()); }
			}
			else if ( getLastElement(0).equals("Language") && localName.equals("PrimaryLanguage")){
				{addParentSearchInfoKey("PrimaryLanguage", getTextContent());
				}
			}
			else if ( getLastElement(0).equals("Language") && localName.equals("Dominant")){ 
				{addParentSearchInfoKey("Dominant", getTextContent()); }
			}
			else if ( getLastElement(0).equals("Validation") && localName.equals("Type")){ 
				{addParentSearchInfoKey("Type", getTextContent()); }
			}
			else if ( getLastElement(0).equals("Validation") && localName.equals("Methodology")){ 
				{addParentSearchInfoKey("Methodology", getTextContent()); }
			}
			else if ( getLastElement(0).equals("Validation") && localName.equals("Level")){ 
				{addParentSearchInfoKey("Level", getTextContent()); }
			}

			else {

				// Unknown elements are only logged and flagged; parsing goes on.
				_element_recognised = false;
				System.err.println("End of unexpected element: " + localName + " resource_context: " + resource_context);
			}

		}
		catch (Exception e) {
			// Any exception while building nodes is printed and flags failure, but is not
			// rethrown, so the parse continues.
			e.printStackTrace();
			_status = false;
		}
		finally {
			// Restores the enclosing element's pending hash. It must come after the branch above,
			// because the Actor, MediaFile, WrittenResource, Anonyms, Source and CorpusLink
			// branches still read this element's own _hash through getKey and
			// extractElementsFromHash. It also runs for unexpected elements and after a failure.
			_hash = (Hashtable) hashStack.pop();
		}
	}
	/**
	 * Opens elements: it saves the enclosing table, then either creates and pushes a node, opens a
	 * table for deferred creation, or only notes CV attributes for the value element.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// The enclosing element's table is saved and _hash reset before anything else, so each
		// element starts without a table of its own.
		hashStack.push(_hash);
		_hash = null;

		// The format check comes after the superclass call, which is where _formatID is taken
		// from; only IDs starting with "IMDI 2." or "IMDI 3." pass, anything else aborts the
		// parse.
		super.startElement(namespaceURI, localName, qName, atts);

		//only IMDI 2.x and 3.x formats are accepted
		if (!(_formatID.startsWith("IMDI 2.")) && !(_formatID.startsWith("IMDI 3.")))

			throw new SAXException("Wrong IMDI Format: " + _formatID);

		try {
			// Elements the superclass handles get no node here.
			if(super.elementRecognised()) {
				//the superclass handles this element
				return;
			}

			if( localName.equals("Corpus")) {

				{
					String CatalogueLink = getValue(atts, "CatalogueLink"); 
					String CorpusStructureService = getValue(atts, "CorpusStructureService");
					String SearchService = getValue(atts, "SearchService"); 

					BCnode newnode;

					// A corpus with a non-empty SearchService or CorpusStructureService becomes a
					// SrchCorpusBCnode. Service URLs are resolved against the file, except search
					// services starting with "xmldb", which are kept as given.
					if((SearchService != null && !SearchService.equals("")) ||
							(CorpusStructureService != null && !CorpusStructureService.equals(""))) {

						if(SearchService != null && !SearchService.equals("") && !SearchService.startsWith("xmldb"))
							SearchService = currentXmlFileNode().getURLinContext(SearchService).toString();
						if(CorpusStructureService != null && !CorpusStructureService.equals(""))
							CorpusStructureService =  currentXmlFileNode().getURLinContext(CorpusStructureService).toString();

						newnode = new SrchCorpusBCnode(SearchService, CorpusStructureService, currentXmlFileNode(), lastCorpusNode());
					} else {
						newnode = new CorpusBCnode(currentXmlFileNode(), lastCorpusNode());
					}

					// With no current node the corpus becomes the top of the tree rather than a
					// child.
					if (lastHierarchicalNode() != null)
						lastHierarchicalNode().addCorpusNode(newnode);
					newnode.setTag("Corpus");

					setLastHierarchicalNode(newnode);
					setLastCorpusNode((CorSesBCnode) newnode);
					// The subcorpus list is started afresh for each Corpus element, so a nested
					// Corpus replaces its parent's list.
					subcorpusNames = new Vector(4);

					// The new corpus is already current and no table is pending, so these keys
					// land on it and are read back at the end tag.
					if(CatalogueLink != null ) 
					{ addKey("CatalogueLink", CatalogueLink); }
					if(SearchService != null)
					{ addKey("SearchService", SearchService); }
					if(CorpusStructureService != null)
					{ addKey("CorpusStructureService", CorpusStructureService); }
				}

			}
			else if( localName.equals("Session")) {

				{

					// A session node becomes both current node and current corpus node, so the
					// nodes created inside it are owned by the session.
					BCnode newnode = new SessionBCnode(currentXmlFileNode(), lastCorpusNode());

					if (lastHierarchicalNode() != null)
						lastHierarchicalNode().addCorpusNode(newnode);
					newnode.setTag("Session");
					newnode.setInfo("Session information:");
					setLastHierarchicalNode(newnode);
					setLastCorpusNode((CorSesBCnode) newnode);
					String CatalogueLink = null;
					if((CatalogueLink = getValue(atts, "CatalogueLink")) != null) 
					{ addKey("CatalogueLink", CatalogueLink); }
				}
			}
			else if( localName.equals("CorpusLink"))
			{
				{
					// CorpusLink is deferred: its Name attribute waits in this element's own table
					// until the text (the link) is known at the end tag.
					setDelayedNodeCreation();
					String name = null;
					if((name = getValue(atts, "Name")) != null)
					{ addKey("Name", name);	}
				}
			}
			else if( localName.equals("EUDICO-REF")) {
				{
					;
				}
			}
			else if( localName.equals("Description")) {
				{	
					// A Description with a non-empty Link becomes an InfoFileNode pushed as
					// current node; the end tag sets its description and pops it.
					String link = getValue(atts, "Link");				
					if (link != null && !link.equals("")) {

						//the pop is called at the end of element
						InfoFileNode ifnode = new InfoFileNode(currentXmlFileNode().getURLinContext(link).toString());
						String name = null;
						if((name = getValue(atts, "Name")) != null)
						{ ifnode.setTag(name); }
						lastHierarchicalNode().addCorpusNode(ifnode);
						ifnode.createActions();
						//push the file node on stack
						setLastHierarchicalNode(ifnode);
						//special handling of closing tag FileNode
						last_FileNode = ifnode;
						infofile_context = true;					

					} else
						infofile_context = false;
				}
			}
			else if( localName.equals("MDGroup"))  {
				{
					// MDGroup, ExternalResourceReference, Project and Content attach their node to
					// the current node at once and push it, so nested values land on it.
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
					lastHierarchicalNode().addMetaDataNode(newnode);
					newnode.setTag("Metadata");

					setLastHierarchicalNode(newnode);
				}
			}
			else if( localName.equals("ExternalResourceReference")) {
				{
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
					lastHierarchicalNode().addMetaDataNode(newnode);
					newnode.setTag("ExternalResourceReference");
					newnode.setInfo("ExternalResourceReference information: ");

					setLastHierarchicalNode(newnode);
				}
			}
			else if( localName.equals("Project")) {

				{
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
					lastHierarchicalNode().addMetaDataNode(newnode);
					newnode.setTag("Project");
					newnode.setInfo("Project information: ");

					setLastHierarchicalNode(newnode);
				}
			}
			else if( localName.equals("Keys")) {

				{  
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
					// Keys, Location, Contact, Languages, Access and Validation go through
					// addSubNode, so inside a deferred element such as MediaFile they are held in
					// its table and attached to the deferred node later.
					addSubNode(newnode, "Keys");
					newnode.setTag("Keys");
					newnode.setInfo("Additional keys: ");
					setLastHierarchicalNode(newnode);
				}
			}
			else if( localName.equals("Key")) {

				//enters attribute data
				//_hash would be null		

				String name = getValue(atts, "Name");
				// Unlike administratePossibleCV, Link and Type are copied even when null or empty;
				// createKeyNode ignores an empty link.
				String linkCV = getValue(atts, "Link");
				String typeCV = getValue(atts, "Type");
				addKey("Name", name);				
				_cv_link = linkCV;
				_cv_type = typeCV;
			}
			else if( localName.equals("Resources")) {

				{  
					BCnode newnode = new MetaDataNode(currentXmlFileNode(), lastCorpusNode());
					lastHierarchicalNode().addMetaDataNode(newnode);
					newnode.setTag("Resources");
					// The Resources node is set to HAND_PRUNE, unlike the other container nodes
					// made here.
					newnode.setPrune(HierarchicalNode.HAND_PRUNE);
					setLastHierarchicalNode(newnode);
				}
			}
			else if( localName.equals("Location")) {

				{  
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
					addSubNode(newnode, "Location"); 
					newnode.setTag("Location");
					newnode.setInfo("Location information: ");
					setLastHierarchicalNode(newnode);
				}
			}
			else if (localName.equals("Task")) {
				// Value elements that may carry a controlled vocabulary only record their Link and
				// Type here; the value itself is handled at the end tag.
				administratePossibleCV(localName, atts);				
			}
			else if (localName.equals("Modalities")) {
				administratePossibleCV(localName, atts);				
			}
			else if (localName.equals("Continent")) {
				administratePossibleCV(localName, atts);				
			}			
			else if (localName.equals("Country")) {
				administratePossibleCV(localName, atts);				
			}
			else if (localName.equals("Region")) {
				administratePossibleCV(localName, atts);				
			}
			else if ( localName.equals("Content")) {
			{
				BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
				lastHierarchicalNode().addMetaDataNode(newnode);
				newnode.setInfo("Content information:");
				newnode.setTag("Content");
				setLastHierarchicalNode(newnode);
			}
			}
			else if( localName.equals("Contact")) {
				{
					//Contact Node
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
					addSubNode(newnode, "Contact");	
					setLastHierarchicalNode(newnode);
				}
			}
			else if (  localName.equals("Actors")) {
				{
					// An ActorsNode is pushed as current node; each Actor inside it is deferred
					// and added to it at the Actor end tag.
					BCnode newnode = new ActorsNode(currentXmlFileNode(), lastCorpusNode());
					lastHierarchicalNode().addMetaDataNode(newnode);
					newnode.setTag("Actors");
					newnode.setInfo("Actors Information: ");
					setLastHierarchicalNode(newnode);
				}
			}		
			else if (  localName.equals("Actor")) {
			{
				//the node is created at the end of the element
				setDelayedNodeCreation();
			}
			}
			else if (  localName.equals("CommunicationContext")) {
			{
				BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
				lastHierarchicalNode().addMetaDataNode(newnode);
				newnode.setTag("Communication Context");
				newnode.setInfo("Communication Context information: ");
				setLastHierarchicalNode(newnode);
			}
			}
			else if ( localName.equals("Languages")) {
			{
				BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode());
				addSubNode(newnode, "Languages");	
				newnode.setTag("Languages");
				newnode.setInfo("Languages Info: ");
				setLastHierarchicalNode(newnode);
			}
			}
			else if ( localName.equals("Language")) {
			{
				// A plain MetaDataNode with the placeholder tag "Language ?", which the Name end
				// tag replaces.
				BCnode newnode = new MetaDataNode (currentXmlFileNode(), lastCorpusNode());
				lastHierarchicalNode().addMetaDataNode(newnode);
				newnode.setTag("Language ?");
				newnode.setInfo("Language Info: ");
				setLastHierarchicalNode(newnode);
			}
			}
			else if( localName.equals("References")) {
			{
				;
			}
			}
			else if( localName.equals("MediaFile")) 
			{
				//creates new keys hash
				setDelayedNodeCreation();
				// Besides the table, resource_context switches on the ResourceLink, Access and
				// Validation branches of endElement until the MediaFile end tag.
				resource_context = true;
			}
			else if ( localName.equals("Access") ) {

				{
					// The Access node is pushed so its children write their values straight onto
					// it; its info is assembled at the end tag.
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode(), "Access", lastHierarchicalNode());

					addSubNode(newnode, "Access");
					newnode.setTag("Access");

					setLastHierarchicalNode(newnode);
				} 
			}
			else if ( localName.equals("Validation") ) {
				{
					BCnode newnode = new SCIMetaDataNode(currentXmlFileNode(), lastCorpusNode(), "Validation", lastHierarchicalNode());

					addSubNode(newnode, "Validation");
					newnode.setTag("Validation");
					setLastHierarchicalNode(newnode);
				}
			}
			else if( localName.equals("TimePosition"))		{
				{
					// Start and End go to the table of the enclosing MediaFile or Source
					_hash = (Hashtable) hashStack.peek();
				}
			}
			else if( localName.equals("Start"))		{
				{
					;
				}
			}
			else if( localName.equals("End"))	{
				{
					;
				}
			}
			else if( localName.equals("WrittenResource")){
				{
					// WrittenResource, Anonyms and Source are deferred the same way as MediaFile
					// and also set resource_context.
					setDelayedNodeCreation();
					resource_context = true;
				}
			}
			else if( localName.equals("Anonyms")){
				{
					setDelayedNodeCreation();
					resource_context = true;
				}
			}
			else if( localName.equals("Source")){
				{
					setDelayedNodeCreation();
					resource_context = true;
				}
			}
			else if( localName.equals("Name") || localName.equals("FullName")){		
				// Elements listed with an empty body are known here and only get their value at
				// the end tag.
				;
			}
			else if( localName.equals("Code")) {
				;
			}
			else if( localName.equals("FamilySocialRole")) {
				administratePossibleCV(localName, atts);				
			}
			else if( localName.equals("EthnicGroup")) {
				administratePossibleCV(localName, atts);				
			}
			else if( localName.equals("Age") || localName.equals("Sex")) {
				;
			}
			else  if( localName.equals("Education")) {
				administratePossibleCV(localName, atts);				
			}
			else if( localName.equals("Anonymized")) {
				;
			}
			else if( localName.equals("Size")) {
				;
			}
			else if( localName.equals("ResourceLink")) {
				;
			}
			else if( localName.equals("MediaResourceLink")) {
				;
			}
			else if( localName.equals("ContentEncoding")) {
				;
			}
			else if( localName.equals("CharacterEncoding")) {
				;
			}
			else if( localName.equals("Derivation")) {
				;
			}
			else if( localName.equals("Availability")) {
				administratePossibleCV(localName, atts);
			}
			else if( localName.equals("LanguageId")) {
				administratePossibleCV(localName, atts);
			}
			else if( localName.equals("CounterPosition")) {
				;
			}
			else if( localName.equals("Role")) {
				administratePossibleCV(localName, atts);				
			}
			else if( localName.equals("Format")) {
				administratePossibleCV(localName, atts);				
			}
			else if( localName.equals("Quality")) {
				administratePossibleCV(localName, atts);				
			}
			else if( localName.equals("RecordingConditions")) {
				;				
			}
			else if( localName.equals("Title")) {
				;				
			}
			else if( localName.equals("Id")) {
				;				
			}
			else if( localName.equals("Date")) {
				;				
			}
			else if( localName.equals("Organisation")) {
				;				
			}
			else if( localName.equals("Email")) {
				;				
			}
			else if( localName.equals("Address")) {
				;				
			}
			else if( localName.equals("Owner")) {
				;				
			}
			else if( localName.equals("Publisher")) {
				;				
			}
			else if (localName.equals("Subject")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("Genre")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("SubGenre")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("Interactivity")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("PlanningType")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("Involvement")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("SocialContext")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("EventStructure")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("Channel")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("SubType")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("Type")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("Methodology")) {
				administratePossibleCV(localName, atts);
			}
			else if (localName.equals("Level")) {
				administratePossibleCV(localName, atts);
			}
			else if( localName.equals("MotherTongue")) {
				administratePossibleCV(localName, atts);
			}
			else if( localName.equals("PrimaryLanguage")) {
				administratePossibleCV(localName, atts);
			}
			else if( localName.equals("Dominant")) {
				administratePossibleCV(localName, atts);
			}
			else {
				// Unknown start tags are logged and flagged but still leave a table on hashStack,
				// which their end tag pops.
				_element_recognised = false;
				System.err.println("Start of unexpected element: " + localName);
			}
		}
		catch (Exception e) {
			// Errors are printed and flag failure without stopping the parse; the saved table
			// stays on the stack for the end tag.
			e.printStackTrace();
			_status = false;
		}
	}


	/**
	copies the keys and sub nodes collected in _hash to the given node.  */
	private void extractElementsFromHash(MetadataContainerNode node)
	{
		// Starts from the node's current info and appends one indented line per plain key.
		String info = node.getInfo();

		// A missing table is reported and flags failure.
		if(_hash == null) {
			System.err.println(" CH_IMDI: extractElementsFromHash; error _hash == null");
			_status = false;
		}

		// Hashtable enumeration order is unspecified, so info lines and sub nodes are not added in
		// document order.
		Enumeration e = _hash.keys();
		
		while(e.hasMoreElements()) {

			String key = (String) e.nextElement();
			
			// String values become keys, except the bookkeeping entries (_CV_LINK, _CV_TYPE, info,
			// description). With BCApp.checkCV set and a matching name_CV_LINK entry, a vocabulary
			// node is created as well and no info line is written. For example Role "Speaker" with
			// Role_CV_LINK set gives a CV node and a Role key; with checkCV off, a Role key and
			// the line "- Role: Speaker".
			if( _hash.get(key).getClass().getName().equals("java.lang.String")){
				//Check whether the user wants the controlled vocabulary support and
				//if we really have a CV link anywhere
				if(!key.endsWith("_CV_LINK") && !key.endsWith("_CV_TYPE") && !key.equals("info") && !key.equals("description")) {

					if(!BCApp.checkCV || (BCApp.checkCV && ( _hash.get(key + "_CV_LINK") == null))) {
						//ordinary key-value pair
						node.addKey(key, (String) _hash.get(key));
						info = info + Browser.indent((BCApp.NL + "- " + key + ": " + _hash.get(key)));
					}
				
					else if( BCApp.checkCV && _hash.get(key + "_CV_LINK") != null) {
						//controlled vocabulary key-value pair
						createCVKeyNode(node, 
							key, (String) _hash.get(key), 
							(String) _hash.get(key + "_CV_LINK"), (String) _hash.get(key + "_CV_TYPE"));
						//still store the value to the node
						node.addKey(key, (String) _hash.get(key));
					}
				}
			} 
			else if(_hash.get(key).getClass().getName().equals("mpi.bc.MetaDataNode")) {
				// Sub nodes are attached only when their runtime class is exactly one of the four
				// listed names; values of any other class are skipped.
				node.addMetaDataNode( (MetaDataNode) _hash.get(key) );
			} else if(_hash.get(key).getClass().getName().equals("mpi.bc.CVItemMetaDataNode")) { 
				node.addMetaDataNode( (CVItemMetaDataNode) _hash.get(key) );
			} else if(_hash.get(key).getClass().getName().equals("mpi.bc.CVListMetaDataNode")) {
				node.addMetaDataNode( (CVListMetaDataNode) _hash.get(key) );
			}
			else if(_hash.get(key).getClass().getName().equals("mpi.bc.SCIMetaDataNode")) {
				node.addMetaDataNode( (MetaDataNode) _hash.get(key) );
			}

		}
		// Info is written once after the loop, so lines added by the CV branch's node creation are
		// not interleaved with it.
		node.setInfo(info);

		if (_hash.get("description") != null) {
			String description = node.getDescription();
			if(description == null)
				description = "";
			// The collected description is appended directly to any existing one, with no
			// separator; a null description counts as empty.
			node.setDescription( description + _hash.get("description") );
		}


	}

}
