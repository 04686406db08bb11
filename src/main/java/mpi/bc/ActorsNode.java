package mpi.bc;

/**
 * The top node in branches with actors.
 */
class ActorsNode extends MetaDataNode {

	/**
	 * Creates a new ActorsNode instance.
	 *
	 * @param context the file node this node belongs to
	 * @param lastCorpus the last corpus node
	 */
	ActorsNode(FileNode context, CorSesBCnode lastCorpus) {
		super(context, lastCorpus);
	}

	/**
	 * Creates a new ActorsNode instance.
	 *
	 * @param context the file node this node belongs to
	 * @param lastCorpus the last corpus node
	 * @param elementName the element name
	 * @param parent the parent node
	 */
	ActorsNode(FileNode context, CorSesBCnode lastCorpus, String elementName, BCnode parent) {
		super(context, lastCorpus, elementName, parent);
	}

	/**
	 * The name of the tag this node represents.
	 *
	 * @return "Actors"
	 */
	public String getTag() {
		// The tag is fixed and does not depend on the element name passed to the constructor.
		return "Actors";
	}

	/**
	 * Returns minimum information of the children since prettyprinting has 
	 * already been taken care of by the children.
	 *
	 * @return String
	 */
	public String getInfo() {
		// No header for this node is added; the output is only the children's info.
		return getChildrenInfo();
	}
}
