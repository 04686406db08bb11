package mpi.metadata.util;

/**
 * An application shown in the ApplicationFrame; its name is the title of its toolbar tab.
 */
public interface Application {
	public String getName();
	public void exitApplication() throws Exception;
}
