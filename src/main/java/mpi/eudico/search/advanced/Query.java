package mpi.eudico.search.advanced;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A content search query: a chain of constraints, optionally restricted to
 * a range around the hits of the previous query.
 */
public class Query {
	private final Vector constraints = new Vector();
	private boolean restricted = false;
	private String externalRange;

	public void addConstraint(Constraint constraint) {
		constraints.add(constraint);
	}

	public Vector getConstraints() {
		return constraints;
	}

	/**
	 * @param range "lower upper unit", e.g. "-1 2 w"
	 */
	public void setRestricted(boolean restricted, String range) {
		this.restricted = restricted;
		externalRange = range;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public String getExternalRange() {
		return externalRange;
	}

	/**
	 * A query is well specified when it has constraints, each with a pattern and
	 * whole-number boundaries, and a restricted query has a range "lower upper w|s".
	 */
	public boolean isWellSpecified() {
		if (constraints.size() == 0) {
			return false;
		}
		try {
			for (int i = 0; i < constraints.size(); i++) {
				Constraint c = (Constraint) constraints.get(i);
				if (c.pattern == null || c.pattern.trim().equals("")) {
					return false;
				}
				Integer.parseInt(c.lowerBoundary);
				Integer.parseInt(c.upperBoundary);
			}
			if (restricted) {
				StringTokenizer range = new StringTokenizer(externalRange);
				Integer.parseInt(range.nextToken());
				Integer.parseInt(range.nextToken());
				String unit = range.nextToken();
				return unit.equals("w") || unit.equals("s");
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** The query spec sent to the search script. */
	public String toString() {
		StringBuffer sb = new StringBuffer("QUERY\n");
		for (int i = 0; i < constraints.size(); i++) {
			sb.append(constraints.get(i)).append("\n");
		}
		return sb.append("END").toString();
	}
}
