/*
 * Stand-in for the task event listener of the separate IMDI metadata editor program, which this
 * program only calls into.
 */
package mpi.metadata.tools.mdeditor.event;

import java.util.EventListener;

public interface TaskEventListener extends EventListener {
	public void taskEventHappened(TaskEvent e);
}
