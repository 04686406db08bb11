package mpi.eudico.util;

/**
 * Formats numbers right-aligned, padded with blanks to a fixed width.
 */
public class BlankFormat {

	/**
	 * Returns value as text with leading blanks up to width characters;
	 * a longer number is returned whole.
	 */
	public String format(int value, int width) {
		StringBuffer sb = new StringBuffer(String.valueOf(value));
		while (sb.length() < width) {
			sb.insert(0, ' ');
		}
		return sb.toString();
	}
}
