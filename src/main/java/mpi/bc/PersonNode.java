package mpi.bc;

/**
 * Node for one participant (IMDI 1.x) or actor (IMDI 2.x/3.x); its info includes that of its
 * keys, languages and contact.
 */
class PersonNode extends SCIMetaDataNode
{
	/**
	 * @param elementName the role or type of the person
	 */
	PersonNode(FileNode context, CorSesBCnode lastCorpus, String elementName, BCnode parent)
	{
		super(context, lastCorpus, elementName, parent);
	}
}
