package mpi.metadata.util;

import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

/**
 * Intends to be a multi-line ToolTip, implemented as a JToolTip that uses a MultiLineToolTipUI as its
 * UI.
 *
 */
public class MultiLineToolTip extends JToolTip{
 
 /**
  * The dismiss delay of 3600*1000 ms (one hour) is set on the shared ToolTipManager, so it applies
  * to every tool tip in the application, not just this one.
  */
 public MultiLineToolTip(){
 	/* Need this to enforce Tool tip manager NOT to kill the multiline tool tips too quickly.
 	 * After all, we need at least some reading delay for longer tool tips.*/
 	ToolTipManager.sharedInstance().setDismissDelay(3600*1000);
    setUI(new MultiLineToolTipUI());
 }
 
}
