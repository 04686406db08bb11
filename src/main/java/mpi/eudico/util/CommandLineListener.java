package mpi.eudico.util;

/**
 * Receives the output of a process started by a CommandLine, one line at a time.
 */
public interface CommandLineListener {
	public void stdOut(String line);

	public void stdErr(String line);
}
