package mpi.bc;

/**
 * Metadata node whose info includes the info of its children.
 */
class SCIMetaDataNode extends MetaDataNode {

	SCIMetaDataNode(FileNode context, CorSesBCnode lastCorpus) {
		super(context, lastCorpus);
	}

	SCIMetaDataNode(FileNode context, CorSesBCnode lastCorpus, String elementName, BCnode parent) {
		super(context, lastCorpus, elementName, parent);
	}

    /**
     * Gets the node's own info.
     *
     * @return the node info
     */
    public String getNodeInfo() {
        // Unlike getInfo, this leaves out the children's info.
        return _info;
    }

    /**
     * Gets the node's info followed by the info of its children.
     *
     * @return the node info including the children's info
     */
    public String getInfo() {
        return _info + this.getChildrenInfo();
    }
}
