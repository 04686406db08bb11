/*
 * Receives each ID addition, change or removal fired by IDController.
 */
package mpi.metadata.util;

import java.util.EventListener;

public interface IDChangedListener extends EventListener {
    public void idChanged(IDChangedEvent e);
}
