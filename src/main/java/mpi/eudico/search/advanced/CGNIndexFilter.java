package mpi.eudico.search.advanced;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import mpi.bc.OurURL;
import mpi.eudico.util.GZipIO;

/**
 * Uses the index files written by CGNIndexer to leave out the search files
 * that cannot hold a hit. Only whole-word constraints without a regular
 * expression can be looked up in an index.
 */
public class CGNIndexFilter {
	/** the file ids of FileList.gz; the index values are positions in it */
	private static String[] fileList = null;
	/** tier key -> (upper cased token -> int[] of file numbers) */
	private static final Hashtable indices = new Hashtable();

	/**
	 * @param indexDir URL of the index directory, ending in "/", or null
	 * @return the tiers of the query's indexable constraints that have an index
	 *         file not yet read
	 */
	public static Set checkForIndexFiles(String indexDir, Query query) {
		Set tiers = new HashSet();
		Vector constraints = query.getConstraints();
		for (int i = 0; indexDir != null && i < constraints.size(); i++) {
			Constraint c = (Constraint) constraints.get(i);
			String tier = c.fieldType.getMnemonic();
			if (isIndexable(c) && !indices.containsKey(tier) && indexFile(indexDir, tier + "Index.gz").exists()) {
				tiers.add(tier);
			}
		}
		return tiers;
	}

	private static File indexFile(String indexDir, String name) {
		try {
			return new File(new OurURL(indexDir).getFile(), name);
		} catch (Exception e) {
			return new File(indexDir, name);
		}
	}

	private static boolean isIndexable(Constraint c) {
		return c.exactMatch && !c.regEx;
	}

	/**
	 * Reads the file list and the indices of the given tiers.
	 */
	public static void readIndexedTracks(String indexDir, Set tiers) {
		if (fileList == null) {
			fileList = (String[]) GZipIO.read(indexFile(indexDir, "FileList.gz"));
		}
		Object[] t = tiers.toArray();
		for (int i = 0; i < t.length; i++) {
			Object index = GZipIO.read(indexFile(indexDir, t[i] + "Index.gz"));
			if (index != null) {
				indices.put(t[i], index);
			}
		}
	}

	/**
	 * @return the ids of the files holding every word of the constraint's pattern
	 */
	private static Set getFileIds(Constraint c) {
		Hashtable index = (Hashtable) indices.get(c.fieldType.getMnemonic());
		String[] parts = CGNIndexer.splitChars.split(c.pattern.toUpperCase());
		Set ids = null;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			// hyphens at the start or end are left out of the index
			int hyphenIndex = part.indexOf('-');
			if (hyphenIndex == 0) {
				part = part.substring(1);
			} else if (hyphenIndex != -1 && hyphenIndex == part.length() - 1) {
				part = part.substring(0, hyphenIndex);
			}
			if (part.equals("")) {
				continue;
			}
			int[] fileNrs = (int[]) index.get(part);
			Set partIds = new HashSet();
			for (int f = 0; fileNrs != null && f < fileNrs.length; f++) {
				partIds.add(fileList[fileNrs[f]]);
			}
			if (ids == null) {
				ids = partIds;
			} else {
				ids.retainAll(partIds);
			}
		}
		return ids;
	}

	/**
	 * @return the ids of the files that can hold a hit of the query, or null
	 *         when no index applies
	 */
	private static Set getFileIds(Query query) {
		Set ids = null;
		Vector constraints = query.getConstraints();
		for (int i = 0; fileList != null && i < constraints.size(); i++) {
			Constraint c = (Constraint) constraints.get(i);
			Set cIds;
			if (isIndexable(c) && indices.containsKey(c.fieldType.getMnemonic()) &&
				(cIds = getFileIds(c)) != null) {
				if (ids == null) {
					ids = cIds;
				} else {
					ids.retainAll(cIds);
				}
			}
		}
		return ids;
	}

	/**
	 * @return the number of files that can hold a hit, or -1 when no index applies
	 */
	public static int getMinimalResultNumber(Query query) {
		Set ids = getFileIds(query);
		return (ids == null) ? -1 : ids.size();
	}

	/**
	 * Removes the search files that cannot hold a hit of the query.
	 *
	 * @param searchFiles the search files, "file:/.../fn000250.sea[;CODE]"
	 * @return false, leaving searchFiles as they are, when a search file is
	 *         not in the index
	 */
	public static boolean retainIndexedFiles(Query query, Vector searchFiles) {
		Set ids = getFileIds(query);
		if (ids == null) {
			return true;
		}
		Set allIds = new HashSet(Arrays.asList(fileList));
		Vector keep = new Vector();
		for (int i = 0; i < searchFiles.size(); i++) {
			String file = (String) searchFiles.get(i);
			if (file.indexOf(';') != -1) {
				file = file.substring(0, file.indexOf(';'));
			}
			String id = file.substring(file.lastIndexOf('/') + 1, file.length() - 4);
			if (!allIds.contains(id)) {
				return false;
			}
			if (ids.contains(id)) {
				keep.add(searchFiles.get(i));
			}
		}
		searchFiles.retainAll(keep);
		return true;
	}

	/** Drops the indices that were read. */
	public static void destroyIndices() {
		fileList = null;
		indices.clear();
	}
}
