package mpi.bc;

import java.util.Vector;

/**
 * The URLs visited in the info panel, for its Back and Forward buttons.
 */
public class History {
	private Vector urls = new Vector();
	private int pos = -1;

	public History() {
	}

	/** Drops the entries after the current one, then appends url. */
	public void add(OurURL url) {
		while (urls.size() > pos + 1) urls.remove(urls.size() - 1);
		urls.add(url);
		pos = urls.size() - 1;
	}

	public OurURL back() {
		if (hasPrevious()) pos--;
		return (OurURL) urls.get(pos);
	}

	public OurURL forward() {
		if (hasNext()) pos++;
		return (OurURL) urls.get(pos);
	}

	public boolean hasPrevious() {
		return pos > 0;
	}

	public boolean hasNext() {
		return pos < urls.size() - 1;
	}

	public void clear() {
		urls.clear();
		pos = -1;
	}

	public String toString() {
		return "History: position " + pos + " of " + urls;
	}
}
