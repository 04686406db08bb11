/*
 * Represents an audio resource in the browser tree; the two-argument constructor gives it an audio
 * MIME type with the given subtype.
 */
package mpi.bc;

class SoundFileNode extends LanguageResourceNode {
  private String format;

  SoundFileNode(String name) {
    super(name);
  }
  
  SoundFileNode(String name, String fmt) {
    super(name);
    
    setMimeType(new MimeType("audio", fmt));
  }

  public void createActions() {
    if(Browser.debug) System.out.println("SoundFileNode:createActions; ; file " + getURLString());

    super.createActions();
    
    if(Browser.debug) System.out.println("SoundFileNode:createActions; leaving");
  }

  
  /**
   * One icon instance is shared by every sound node and is loaded once, when the class
   * initializes.
   */
  static SelectableIcon _SoundFile_icon = new SelectableIcon("media.xbm");

  protected void setDefaultNodeIcon(){
    setNodeIcon(_SoundFile_icon);
  }
}
