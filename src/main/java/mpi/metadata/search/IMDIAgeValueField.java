package mpi.metadata.search;

/**
 * An age range. Bounds are typed as IMDI ages, years[;months[.days]], and go into the query as
 * decimal years (years + months/12 + days/365), the form IMDI2RDB stores: "3;6" gives 3.5.
 */
class IMDIAgeValueField extends IMDIPeriodValueField {

	IMDIAgeValueField(String name, String type, Object cbobj) {
		super(name, type, cbobj);
	}

	String bound(String s) {
		try {
			int isc = s.indexOf(';');
			if (isc == -1) return Float.toString(Float.parseFloat(s));
			int ip = s.indexOf('.', isc);
			float y = Float.parseFloat(s.substring(0, isc));
			if (ip == -1) {
				y += Integer.parseInt(s.substring(isc + 1)) / 12.0F;
			} else {
				y += Integer.parseInt(s.substring(isc + 1, ip)) / 12.0F + Integer.parseInt(s.substring(ip + 1)) / 365.0F;
			}
			return Float.toString(y);
		} catch (NumberFormatException e) {
			return s;
		}
	}
}
