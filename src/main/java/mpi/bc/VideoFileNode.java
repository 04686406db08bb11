/*
 * Represents a video resource in the browser tree and gives it a video MIME type built from the
 * format. When the media alignment tool is available and the URL does not start with http:, it
 * adds an ELAN action that opens the file in that tool.
 */
package mpi.bc;

class VideoFileNode extends LanguageResourceNode {
  private String format;

  VideoFileNode(String name) {
    super(name);
  }
  
  VideoFileNode(String name, String fmt) {
    super(name);
    
    setMimeType(new MimeType("video", fmt));
  }

  public void createActions() {
    if(Browser.debug) System.out.println("VideoFileNode:createActions; ; file " + getURLString());

    super.createActions();

    // Both conditions are checked each time actions are built, so an http: URL never gets the ELAN
    // action.
    if (BCApp.toolAvailable("mpi.eudico.client.tool.viewer.MediaAlignmentTool") &&  !getURLString().startsWith("http:")) {
      actions.add(new NodeAction("ELAN", "showInfo", null, new Action() {
        public String execute(Object co) {
          // These static flags are set before userDialogNew is called, and they stay set for any
          // later use of the tool.
          mpi.eudico.client.tool.viewer.MediaAlignmentTool.mediaOnly = true;
          mpi.eudico.client.tool.viewer.MediaAlignmentTool.startedByMAT = true;
          
          String fileName = getURL().toString();
          mpi.eudico.client.tool.viewer.EudicoAnnotationFrame.userDialogNew("me", fileName);
          return "";
        }
      }));
    }

    if(Browser.debug) System.out.println("VideoFileNode:createActions; leaving");
  }
  
  
  static SelectableIcon _VideoFileIcon = new SelectableIcon("media.xbm");
  
  protected void setDefaultNodeIcon(){
    setNodeIcon(_VideoFileIcon);
  }
}
