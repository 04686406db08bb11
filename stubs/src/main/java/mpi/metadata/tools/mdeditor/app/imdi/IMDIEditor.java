/*
 * Stand-in for the separate IMDI metadata editor program, which is not part of this program: it
 * tells the user so.
 */
package mpi.metadata.tools.mdeditor.app.imdi;

import java.net.MalformedURLException;

import javax.swing.JOptionPane;

public class IMDIEditor {
	/**
	 * The real editor opens the file at path; here the user is told that the editor is not
	 * installed. Returns null.
	 */
	public static IMDIEditor getIMDIEditor(String path, boolean show) throws MalformedURLException {
		JOptionPane.showMessageDialog(null, "The IMDI editor is not part of this program;\n" + path
				+ " can not be edited here.", "IMDI Editor", JOptionPane.INFORMATION_MESSAGE);
		return null;
	}
}
