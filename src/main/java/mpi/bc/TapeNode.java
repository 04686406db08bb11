package mpi.bc;

class TapeNode extends MetaDataNode {
  
  /**
   * Passes no element name or parent up, unlike the four-argument constructor.
   */
  TapeNode(FileNode context, CorSesBCnode lastCorpus){
    super(context, lastCorpus);
  }

  /**
   * Constructs a tape,video node
   * @param parent the parent of this node
   */
  TapeNode(FileNode context, CorSesBCnode lastCorpus, String elementName, BCnode parent){
    super(context, lastCorpus, elementName, parent);
  }
  
}
