package mpi.bc;

/**
 * Node for one metadata element of an IMDI file; its info is the element's tag and value.
 */
class MetaDataNode extends DataNode
{
	/** The value of the element. */
	protected String _value;

	MetaDataNode(FileNode context, CorSesBCnode lastCorpus)
	{
		super(context, lastCorpus);
	}

	/**
	 * @param elementName the name of the xml element
	 * @param parent the node this one is added to
	 */
	MetaDataNode(FileNode context, CorSesBCnode lastCorpus, String elementName, BCnode parent)
	{
		super(context, lastCorpus);
		_elementName = elementName;
	}

	/** Stores the value; the info becomes "- tag: value", so the tag must be set first. */
	public void setValue(String value)
	{
		_value = value;
		setInfo("- " + getTag() + ": " + value);
	}

	public String getValue()
	{
		return _value;
	}
}
