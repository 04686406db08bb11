/*
 * A metadata-tree node for a resources section; it always reports the tag "Language Resources" and
 * hand pruning, and leaves construction to MetaDataNode.
 */
package mpi.bc;

/**
 Represents a resources section in a metadata tree
 */

class FilesNode extends MetaDataNode {
	FilesNode( FileNode context, CorSesBCnode lastCorpus ) {
		super( context, lastCorpus );
	}

	FilesNode( FileNode context, CorSesBCnode lastCorpus, String elementName, BCnode parent ) {
		super( context, lastCorpus, elementName, parent );
	}

	public int getPrune() { return HAND_PRUNE; }

	public String getTag() {
		return( "Language Resources" );
	}

	private boolean _expanded = false;
}
