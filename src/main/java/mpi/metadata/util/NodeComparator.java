package mpi.metadata.util;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Orders the children of an IsleNode by element name, in the order in which each name first
 * occurs among the children: an added or inserted node joins its namesakes, new names come last
 * and the order within a name is kept (the sort is stable).
 */
public class NodeComparator implements Comparator {
	/** element name -> index of its first occurrence, taken before the sort moves anything */
	private Hashtable rank = new Hashtable();

	public NodeComparator(IsleNode parent) {
		Vector nodes = parent.getIsleNodes();
		for (int i = nodes.size() - 1; i >= 0; i--) {
			rank.put(((IsleNode) nodes.elementAt(i)).getName(), Integer.valueOf(i));
		}
	}

	public int compare(Object a, Object b) {
		return rank(a) - rank(b);
	}

	private int rank(Object o) {
		Integer i = (Integer) rank.get(((IsleNode) o).getName());
		return (i == null) ? Integer.MAX_VALUE / 2 : i.intValue();
	}
}
