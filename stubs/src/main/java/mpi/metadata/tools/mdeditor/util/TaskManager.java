/*
 * Stand-in for the task manager of the separate IMDI metadata editor program, which this program
 * only calls into: it runs each task on a thread of its own.
 */
package mpi.metadata.tools.mdeditor.util;

public class TaskManager {
	public TaskManager getTaskManager() {
		return this;
	}

	public void addTask(Task task) {
		new Thread(task).start();
	}
}
