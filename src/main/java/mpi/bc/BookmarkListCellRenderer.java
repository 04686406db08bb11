/*
 * Draws each entry with the default list look, then turns the text blue for bookmarks that are not
 * saved to the user's file, such as those read from the bundled resource.
 */
package mpi.bc;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the predefined bookmarks in blue, the user's own in black.
 */
public class BookmarkListCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Selected rows keep the selection colours, so the highlight stays readable.
		if (!isSelected && value instanceof Bookmark && !((Bookmark) value).saveInFile) setForeground(Color.blue);
		return this;
	}
}
