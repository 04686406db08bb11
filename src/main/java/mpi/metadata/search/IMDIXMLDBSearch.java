package mpi.metadata.search;

import java.util.StringTokenizer;
import java.util.Vector;

import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.modules.XPathQueryService;

/**
 * Searches the IMDI sessions stored in a collection of an XML database, e.g.
 * xmldb:exist:///db/imdi. Each query line is a condition on a METATRANSCRIPT; the lines whose
 * paths share a numbered element "X(n)" are conditions on one such element, and X(1) and X(2)
 * are different elements. A hit is the path of the document relative to the
 * collection, so a collection laid out as the corpus gives the session paths under the corpus
 * root.
 */
class IMDIXMLDBSearch extends IMDISearch {
	private static boolean registered = false;
	private String service = null;

	IMDIXMLDBSearch(String proxy) {
	}

	public void setSearchService(String service) {
		this.service = service;
	}

	public void run() {
		commandLineListener.stdOut("#PROGRESS -1.0");
		String error = null;
		try {
			synchronized (IMDIXMLDBSearch.class) {
				if (!registered) {
					Database db = (Database) Class.forName("org.exist.xmldb.DatabaseImpl").getDeclaredConstructor().newInstance();
					db.setProperty("create-database", "true");
					DatabaseManager.registerDatabase(db);
					registered = true;
				}
			}
			Collection col = DatabaseManager.getCollection(service);
			if (col == null) {
				throw new Exception("no collection " + service);
			}
			String root = col.getName() + "/";
			XPathQueryService qs = (XPathQueryService) col.getService("XPathQueryService", "1.0");
			ResourceSet rs = qs.query(toXQuery(searchQuery, col.getName()));
			for (ResourceIterator it = rs.getIterator(); it.hasMoreResources();) {
				String uri = it.nextResource().getContent().toString();
				if (uri.startsWith(root)) {
					uri = uri.substring(root.length());
				}
				if (selectedSessions == null || selectedSessions.size() == 0 || selectedSessions.contains(uri)) {
					commandLineListener.stdOut("\"" + uri + "\"");
				}
			}
		} catch (Exception e) {
			System.err.println("IMDIXMLDBSearch: error searching " + service + ": " + e);
			commandLineListener.stdOut("#ERROR " + e);
			error = "Error: " + e;
		}
		commandLineListener.stdOut("#PROGRESS 1.0");
		if (error != null) {
			commandLineListener.stdOut("#DISPLAY " + error);
		}
		commandLineListener.flush();
	}

	/**
	 * The documents in the collection whose METATRANSCRIPT meets every query line. Each numbered
	 * element is bound to a variable $o<i> of its own.
	 */
	static String toXQuery(String query, String collection) {
		StringBuffer sb = new StringBuffer("distinct-values(for $m in collection(" + literal(collection)
				+ ")//*:METATRANSCRIPT");
		Vector numbered = new Vector(); // the query paths up to and with each numbered element
		Vector sources = new Vector();  // the sequence each variable runs over
		StringBuffer fors = new StringBuffer();
		StringBuffer where = new StringBuffer();
		StringTokenizer lines = new StringTokenizer(query, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			int is = line.indexOf('=');
			if (is == -1) continue;
			String value = line.substring(is + 1).trim();
			StringBuffer path = new StringBuffer();
			String element = "";
			String prefix = "";
			String var = "$m";
			StringTokenizer steps = new StringTokenizer(line.substring(0, is), ".");
			while (steps.hasMoreTokens()) {
				element = steps.nextToken();
				prefix += "." + element;
				int ib = element.indexOf('(');
				if (ib != -1) element = element.substring(0, ib);
				path.append(path.length() == 0 ? "*:" : "/*:").append(element);
				if (ib != -1) {
					int n = numbered.indexOf(prefix);
					if (n == -1) {
						n = numbered.size();
						String source = var + "/" + path;
						for (int k = 0; k < n; k++) {
							if (sources.get(k).equals(source)) where.append(" and not($o" + k + " is $o" + n + ")");
						}
						numbered.add(prefix);
						sources.add(source);
						fors.append(" for $o" + n + " in " + source);
					}
					var = "$o" + n;
					path.setLength(0);
				}
			}
			if (path.length() == 0) path.append("self::*");
			if (element.equals("Key") && value.startsWith("{") && value.endsWith("}")) {
				// {"name","value"}
				String kv = value.substring(1, value.length() - 1);
				int ic = kv.indexOf("\",");
				path.append("[@Name=").append(literal(kv.substring(1, ic))).append(']');
				value = kv.substring(ic + 2);
			}
			String predicate = "[" + path + "[" + condition(element, value) + "]]";
			if (var.equals("$m")) sb.append(predicate);
			else where.append(" and ").append(var).append(predicate);
		}
		sb.append(fors);
		if (where.length() > 0) sb.append(" where ").append(where.substring(5));
		sb.append(" return document-uri(root($m)))");
		return sb.toString();
	}

	/**
	 * The condition on the element's text: a range ("<op>v[&&<op>v]", numbers compare as numbers,
	 * an Age in years[;months[.days]] as decimal years) or a text with wildcards * and ?.
	 */
	private static String condition(String element, String value) {
		if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
			value = value.substring(1, value.length() - 1);
		}
		String text = "normalize-space(.)";
		if (value.length() > 0 && "=<>".indexOf(value.charAt(0)) != -1) {
			String number = element.equals("Age")
					? "sum(for $p at $i in tokenize(" + text + ", '[;.]') return number($p) div (1, 12, 365)[$i])"
					: "number(" + text + ")";
			StringBuffer sb = new StringBuffer();
			StringTokenizer parts = new StringTokenizer(value, "&");
			while (parts.hasMoreTokens()) {
				String part = parts.nextToken().trim();
				String operand = part.substring(1).trim();
				if (sb.length() > 0) sb.append(" and ");
				try {
					Double.parseDouble(operand);
					sb.append(number).append(' ').append(part.charAt(0)).append(' ').append(operand);
				} catch (NumberFormatException e) {
					sb.append(text).append(' ').append(part.charAt(0)).append(' ').append(literal(operand));
				}
			}
			return sb.toString();
		}
		if (value.indexOf('*') != -1 || value.indexOf('?') != -1) {
			StringBuffer re = new StringBuffer("^");
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '*') re.append(".*");
				else if (c == '?') re.append('.');
				else if ("\\^$.|+()[]{}".indexOf(c) != -1) re.append('\\').append(c);
				else re.append(c);
			}
			return "matches(" + text + ", " + literal(re.append('$').toString()) + ")";
		}
		return text + " = " + literal(value);
	}

	private static String literal(String s) {
		return "'" + s.replaceAll("'", "''") + "'";
	}

	/**
	 * Nothing to release: each search gets its collection anew.
	 */
	public void cleanup() {
	}
}
