/*
 * Supplies the icon shown for a browser tree node, by selection state.
 */
package mpi.bc.eudico;

import javax.swing.ImageIcon;

public interface IconManager{
   ImageIcon getNodeIcon(boolean sel);
}
