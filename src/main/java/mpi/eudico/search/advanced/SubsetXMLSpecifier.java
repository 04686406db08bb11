package mpi.eudico.search.advanced;

import java.util.Vector;

/**
 * Specifies the part of a corpus that a search is restricted to.
 */
public interface SubsetXMLSpecifier {

	/**
	 * @return the search files (Strings "file:/.../x.sea", optionally followed
	 *         by ";CODE" for one speaker) of the selected part, or null
	 */
	public Vector getSelectedSearchFiles();
}
