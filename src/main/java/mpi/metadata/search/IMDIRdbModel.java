package mpi.metadata.search;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

/**
 * The relational layout of IMDI sessions, shared by IMDI2RDB, which writes the database, and
 * IMDIJDBSearch, which queries it. The writer names an element by the concatenated names of the
 * open elements ("METATRANSCRIPTSessionMDGroupActors", for a column including the element
 * itself), the searcher by the dotted query path without the element ("Session.MDGroup.Actors")
 * and the element may carry an occurrence "(n)"; both give the same names.
 * Tables: Session; one per element of mcelements (Actor is Participant, a Language of an actor
 * ParticipantLanguage); one per place of an element of mselements (path + element). The columns
 * of a table are its leaf elements; children of the elements in prefixed are named with that
 * parent in front (ProjectName, AccessDate); Keys are columns "Key_" + their name.
 */
class IMDIRdbModel {
	static boolean SEPARATE_KEYVALUE_TABLES = false;
	static Vector mcelements = new Vector(Arrays.asList(new String[] { "Session", "Actor", "Participant",
			"Language", "MediaFile", "WrittenResource", "Source", "LexiconResource" }));
	static Vector mselements = new Vector(Arrays.asList(new String[] { "Description" }));
	private static Vector prefixed = new Vector(Arrays.asList(new String[] { "Project", "Contact", "Access",
			"CounterPosition", "TimePosition", "Validation" }));

	/**
	 * The element without "(n)".
	 */
	private static String element(String element) {
		int i = element.indexOf('(');
		return i == -1 ? element : element.substring(0, i);
	}

	/**
	 * The path of the parent: without METATRANSCRIPT, the dots and, in the writer's column form,
	 * the element at its end.
	 */
	private static String parentPath(String element, String path, boolean column) {
		if (column && path.startsWith("METATRANSCRIPT") && path.endsWith(element)) {
			path = path.substring(0, path.length() - element.length());
		}
		if (path.startsWith("METATRANSCRIPT")) {
			path = path.substring("METATRANSCRIPT".length());
		}
		return path.replaceAll("\\.", "");
	}

	static String toTableName(String element, String path) {
		String e = element(element);
		String p = parentPath(e, path, false);
		if (e.equals("Actor") || e.equals("Participant")) {
			return "Participant";
		} else if (e.equals("Language") && p.indexOf("Actors") != -1) {
			return "ParticipantLanguage";
		} else if (mselements.contains(e) || e.equals("Key")) {
			return p + e;
		}
		return e;
	}

	static String toColumnName(String element, String path) {
		if (element == null) {
			element = "";
		}
		if (path.equals("") || path.endsWith("Keys")) {
			return "Key_" + element.replaceAll("[^A-Za-z0-9_]", "_");
		}
		String e = element(element);
		String p = parentPath(e, path, true);
		for (int i = 0; i < prefixed.size(); i++) {
			if (p.endsWith((String) prefixed.get(i))) {
				return prefixed.get(i) + e;
			}
		}
		return e;
	}

	static String toColumnType(String element) {
		if ("Age".equals(element)) {
			return "DECIMAL";
		}
		return "VARCHAR";
	}

	/**
	 * A new Admin table of keys and values describing the database.
	 */
	static void createAdminTable(Connection connection) throws SQLException {
		Statement st = connection.createStatement();
		try {
			// otherwise HSQLDB 2 gives a plain DECIMAL no decimals
			st.execute("SET DATABASE SQL SIZE FALSE");
		} catch (SQLException e) {
		}
		st.execute("DROP TABLE Admin IF EXISTS");
		st.execute("CREATE TABLE Admin (Name VARCHAR(64), Value VARCHAR(1024))");
		st.close();
	}

	static void insertAdminKey(Connection connection, String name, String value) throws SQLException {
		PreparedStatement ps = connection.prepareStatement("INSERT INTO Admin (Name, Value) VALUES (?, ?)");
		ps.setString(1, name);
		ps.setString(2, value);
		ps.execute();
		ps.close();
	}
}
