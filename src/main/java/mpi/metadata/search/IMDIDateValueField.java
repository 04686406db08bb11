package mpi.metadata.search;

/**
 * A date range, bounds written YYYY[-MM[-DD]]. A bound stands for its first day (2003 gives
 * 2003-01-01), so it compares as a date string and is never taken for a number.
 */
class IMDIDateValueField extends IMDIPeriodValueField {

	IMDIDateValueField(String name, String type, Object cbobj) {
		super(name, type, cbobj);
	}

	String bound(String s) {
		if (s.matches("\\d{4}")) return s + "-01-01";
		if (s.matches("\\d{4}-\\d{2}")) return s + "-01";
		return s;
	}
}
