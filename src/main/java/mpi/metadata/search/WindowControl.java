/*
 * Destroys the given applet when the window this listener is added to starts closing, so a hosting
 * frame shuts it down.
 */
package mpi.metadata.search;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;

class WindowControl extends WindowAdapter {
  JApplet c;

  public WindowControl(JApplet c) {
    this.c = c;
  }
  // End constructor

  public void windowClosing(WindowEvent e) {
    c.destroy();
  }
}
// End class WindowControl
