package mpi.metadata.search;

import java.util.Vector;

import mpi.eudico.util.CommandLine;
import mpi.eudico.util.SyncCommandLineListener;

/**
 * A search back end. SearchQuery runs the search in its own thread; the back end hands its
 * answer, in the lines MDSearchEngine reads, to the command line listener.
 */
abstract class IMDISearch implements Runnable {
	protected CommandLine cl;
	protected SyncCommandLineListener commandLineListener;
	protected Vector selectedSessions;
	protected String searchQuery;
	private Thread thread = null;

	public abstract void setSearchService(String service);

	public void setCommandLineListener(CommandLine cl, SyncCommandLineListener listener) {
		this.cl = cl;
		commandLineListener = listener;
	}

	public void setSelectedSessions(Vector sessions) {
		selectedSessions = sessions;
	}

	public void SearchQuery(String query) {
		searchQuery = query;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Stops a search that still runs; a finished one is left alone, as its end was reported.
	 */
	public void stopExecution() {
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			cleanup();
		}
	}

	public abstract void cleanup();
}
