/*
 * Stand-in for the task event of the separate IMDI metadata editor program, which this program
 * only calls into.
 */
package mpi.metadata.tools.mdeditor.event;

import java.util.EventObject;

public class TaskEvent extends EventObject {
	public TaskEvent(Object task) {
		super(task);
	}
}
