package mpi.bc;

import ims.tiger.gui.tigergraphviewer.SyntaxViewer;

public class TranscriptFileNode extends LanguageResourceNode {

  /**
   * the name of the function represented by the file if one is set, or
   * null if not.
   */
  private String _function;

  TranscriptFileNode(String name) {
    super(name);
  }
  
  TranscriptFileNode(String name, String function, String fmt) {
    super(name);
    _function = function;
    setMimeType(new MimeType(fmt));
  }

  /**
   * the name of the function represented by the file if one is set, or null.
   * 
   * @return the name of the function represented by the file if one is set, or null.
   */
  public String getFunction() {
    return _function;
  }


  public void setFunction(String function){
    _function = function;
  }
  
  public void createActions() {
    if(Browser.debug) System.out.println("TranscriptFileNode:createActions; file " + getURLString());

    super.createActions();

    // The Tiger syntax viewer is offered only for accessible text/syn files.
    if( getMimeType().toString().equals("text/syn") && isAccessible(null)) {
      actions.add(new NodeAction("Tiger", "showInfo", null,new Action() {
        public String execute(Object co) {
          new SyntaxViewer(getURL().toURL());
          return "";
        }
      }));
    }
    
    String type = getMimeType().getType();
    
    // Any accessible text type gets a Show action whose arguments are the full path and the full
    // MIME type string.
    if (type.startsWith("text") && isAccessible(null)){
      String[] args = new String[2]; 
      args[0] = getFullPath();
      args[1] = getMimeType().toString();
      
      actions.add(new NodeAction("Show", "showContent", args));
    }
      
    // Show is preferred even when no Show action was added above.
    preferedNodeActionName="Show";
    
    if(Browser.debug) System.out.println("TranscriptFileNode:createActions; leaving");
  }
  
  
  static SelectableIcon _TranscriptFileNode_icon = new SelectableIcon("transcript.xbm");

  protected void setDefaultNodeIcon(){
    setNodeIcon(_TranscriptFileNode_icon);
  }
}
