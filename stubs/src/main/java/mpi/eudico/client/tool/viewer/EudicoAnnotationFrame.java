/*
 * Stand-in for a viewer of the separate media annotation program, which is not part of this
 * program; the browser offers its actions when this class is found, and they end here.
 */
package mpi.eudico.client.tool.viewer;

public class EudicoAnnotationFrame {
	/**
	 * Tells that the program is not here (its caller catches nothing).
	 */
	public static void userDialogNew(String user, String mediaFile) {
		System.err.println("The media annotation program is a separate program, not part of this one" + ": " + mediaFile);
	}
}
