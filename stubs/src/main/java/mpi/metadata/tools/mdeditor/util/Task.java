/*
 * Stand-in for the background task of the separate IMDI metadata editor program, which this
 * program only calls into.
 */
package mpi.metadata.tools.mdeditor.util;

import java.util.Vector;

import mpi.metadata.tools.mdeditor.event.TaskEvent;
import mpi.metadata.tools.mdeditor.event.TaskEventListener;

/**
 * Work run by the TaskManager; when done, its value is set and its listeners are told.
 */
public abstract class Task implements Runnable {
	private Vector listeners = new Vector();
	protected Object value;

	public void addTaskEventListener(TaskEventListener l) {
		listeners.addElement(l);
	}

	public Object getValue() {
		return value;
	}

	protected void fireTaskEvent() {
		for (int i = 0; i < listeners.size(); i++) {
			((TaskEventListener) listeners.elementAt(i)).taskEventHappened(new TaskEvent(this));
		}
	}
}
