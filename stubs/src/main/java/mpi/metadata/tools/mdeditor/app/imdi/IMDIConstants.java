/*
 * Stand-in for the constants of the separate IMDI metadata editor program, which this program
 * only calls into; only its task manager is used here.
 */
package mpi.metadata.tools.mdeditor.app.imdi;

import mpi.metadata.tools.mdeditor.util.TaskManager;

public interface IMDIConstants {
	public static final TaskManager TASKMANAGERSERVER = new TaskManager();
}
