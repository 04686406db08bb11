/*
 * Stand-in for the start of the syntax search program of another institute, which is not part of
 * this program: it says so.
 */
package ims.tiger.gui.tigersearch;

import java.awt.Component;

import javax.swing.JOptionPane;

public class StartTIGERSearch {

	public static void start(String corpusRoot, Component owner) {
		JOptionPane.showMessageDialog(owner, "Syntax search is not part of this program.",
			"Syntax Search", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void endTIGERSearch() {
	}
}
