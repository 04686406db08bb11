package mpi.bc;

/**
 * A node that takes the keys, info, description and metadata sub-nodes collected from an IMDI
 * element: a BCnode or a LanguageResourceNode.
 */
interface MetadataContainerNode
{
	void addMetaDataNode(HierarchicalNode node);

	void addKey(String key, String value);

	String getInfo();

	void setInfo(String info);

	String getDescription();

	void setDescription(String desc);
}
