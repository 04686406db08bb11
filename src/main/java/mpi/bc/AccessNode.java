package mpi.bc;

/**
 * Represents an AccessNode.
 */
class AccessNode extends MetaDataNode {
    /**
     * The date.
     */
    private String _date = null;

    /**
     * Creates a new AccessNode instance.
     *
     * @param context the file node this node belongs to
     * @param lastCorpus the last corpus node
     */
    AccessNode(FileNode context, CorSesBCnode lastCorpus) {
        super(context, lastCorpus);
    }

    /**
     * Creates a new AccessNode instance.
     *
     * @param context the file node this node belongs to
     * @param lastCorpus the last corpus node
     * @param elementName the element name
     * @param parent the parent node
     */
    AccessNode(FileNode context, CorSesBCnode lastCorpus, String elementName, BCnode parent) {
        super(context, lastCorpus, elementName, parent);
    }

    /**
     * Sets the date.
     *
     * @param d the date
     */
    public void setDate(String d) {
        // A null date leaves the date line out of getInfo.
        _date = d;
    }

    /**
     * Returns the info string of this node.
     *
     * @return the info string, with the date if one is set
     */
    public String getInfo() {
        // With a date, one line "Determined on: <date>" is appended; without one, the info still
        // ends in a newline, so both forms end the same way.
        if (_date != null) {
            return super.getInfo() + '\n' + "Determined on: " + _date;

        } else {
            return super.getInfo() + '\n';
        }
    }
}
