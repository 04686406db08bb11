package mpi.metadata.util;

/**
 * Where the bundled IMDI schema is found, and the constraints of nodes that have no vocabulary.
 */
public abstract class IMDIDocumentFactory {
	/**
	 * The schema resource is IMDI_SCHEMA_PATH + IMDI_SCHEMA_FILE_NAME; it lies in the same
	 * resource directory as the DTD of DTDPutter.
	 */
	public static final String IMDI_SCHEMA_PATH = DTDPutter.DTD_RESOURCE + "/";
	public static final String IMDI_SCHEMA_FILE_NAME = "IMDI.xsd";

	/**
	 * The constraint of a node without Link and Type: boolean elements take the values of
	 * BooleanConstraint, any other node has none (null).
	 */
	public static Constrained getConstraint(IsleNode node) {
		if ((node != null) && "Anonymized".equals(node.getName())) return new BooleanConstraint();
		return null;
	}
}
