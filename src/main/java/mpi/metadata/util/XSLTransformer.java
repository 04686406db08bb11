package mpi.metadata.util;

import java.util.Hashtable;

import mpi.bc.OurURL;

/**
 * Registry of the XSL stylesheets that convert documents from one format version to another.
 */
public abstract class XSLTransformer {
	/**
	 * Keyed by "from tag -> to tag".
	 */
	private static Hashtable transformers = new Hashtable();

	public static void addTransformer(FormatVersion from, FormatVersion to, OurURL xsl) {
		transformers.put(from.getTag() + " -> " + to.getTag(), xsl);
	}
}
