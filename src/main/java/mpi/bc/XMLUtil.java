package mpi.bc;

import mpi.metadata.anonyms.Anonyms;

/**
 * XML helpers.
 */
public class XMLUtil {
	/** Replaces &amp; &lt; &gt; &quot; and ' by their standard entities; null gives "". */
	public static String toStdEnt(String s) {
		return (s == null) ? "" : Anonyms.escapeXml(s);
	}
}
