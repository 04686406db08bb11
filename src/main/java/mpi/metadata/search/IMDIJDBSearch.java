/*
 * Translates a line-based IMDI metadata query into one SQL SELECT over an HSQLDB database reached
 * through JDBC, runs it, and streams each matching session URL to the command line listener as a
 * braced line. setSearchService must be called first. It splits host and database out of the JDBC
 * URL and takes a connection from a static table shared by all instances, opening a connection
 * only once per URL. SearchQuery then creates the Statement and sets the speaker-code flag before
 * passing the query on. run reads Admin settings through that Statement, picks the corpus root
 * that result URLs are resolved against, builds the SQL with IMDIqueryToSQL and
 * decodeIMDIqueryLine, and hands the rows to returnResultSet. Progress and errors are reported as
 * "#PROGRESS" and "#ERROR" lines.
 */
package mpi.metadata.search;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import mpi.bc.CorpusStructure;
import mpi.bc.OurURL;

/**
 * IMDIJDBSearch searches an IMDI metadata database through JDBC.
 */
class IMDIJDBSearch extends IMDISearch {

    /**
     * JDBC driver class loaded by the constructor; together with userid and an empty password it
     * is used for the getConnection call in setSearchService.
     */
    protected static String driver = "org.hsqldb.jdbcDriver";
    protected static String userid = "sa";
    /**
     * Value-type codes returned by getValueType and used in decodeIMDIqueryLine to choose between
     * a quoted string match and a numeric comparison.
     */
    private static int NUMERIC = 1;
    private static int STRING = 2;
    private String _searchService;
    private boolean _status;
    private String dbname = null;
    private String dbhost = "";
    private String dbstr = null;
    private static String _proxy = null;
    /**
     * Set in SearchQuery when the query mentions Participant or Actor(; IMDIqueryToSQL then also
     * selects Participant.Code, and returnResultSet appends the collected codes to each output
     * line.
     */
    private boolean getSpeakerCode = false;
    /**
     * Static map from the full JDBC URL to its open Connection, shared by every instance, so
     * repeated setSearchService calls with the same URL reuse one connection; cleanupall closes
     * them all.
     */
    private static Hashtable connectionHash = new Hashtable();
    Connection connection;


    /**
     * load the JDBC driver.
     */
    IMDIJDBSearch(String proxy) {

        try {
            // Loading the class lets the driver register itself with DriverManager, which the
            // later getConnection call relies on.
            Class.forName(driver);
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            e.printStackTrace();
            _status = false;
        }

        _status = true;
    }

    /**
     * set the JDBC URL of the database to be searched.
     */
    public void setSearchService(String file) {
        if (file.startsWith("jdbc:hsqldb:")) {
            _searchService = file;
            dbstr = "jdbc:sqldb";
            dbname = file.substring(13);
            int hostIndex = dbname.indexOf("//");
            if (hostIndex != -1) {
                hostIndex += 2;
                int dbnameIndex = dbname.indexOf('/', hostIndex);
                if (dbnameIndex == -1) // host alone: the server's default database
                    dbnameIndex = dbname.length();
                dbhost = dbname.substring(hostIndex, dbnameIndex);
                dbname = dbname.substring(dbnameIndex);
            }

            // A connection already opened for this exact URL is reused instead of opening a second
            // one.
            if (connectionHash.get(file) != null) {
                connection = (Connection) connectionHash.get(file);
            } else {
                try {
                    connection = DriverManager.getConnection(file, userid, "");
                    connectionHash.put(file, connection);
                } catch (Exception e) {
                    System.err.println("setSearchService: error, " + e);
                    _status = false;
                }
            }
            // The status reports whether a connection is held once the lookup or open attempt is
            // done.
            _status = connection != null;
        } else if (file.startsWith("xmldb:")) {
            System.err.println("IMDIJDBSearch:setSearchService: error, searchService should start with jdbc:hsql");
            _status = false;
            return;
        } else {
            System.err.println("IMDIJDBSearch:setSearchService: error, searchService should start with jdbc");
            _status = false;
            return;
        }
    }


    /**
     * set the proxy string, not used, for compability.
     */
    public void setProxy(String proxy) {
        _proxy = proxy;
        return;
    }


    /**
     * Statement and result set shared by getAdminKey and run; the Statement is created per query
     * in SearchQuery, and rs is overwritten by each Admin lookup before the main query result is
     * read.
     */
    private Statement st = null;
    private ResultSet rs = null;


    /**
     * Corpus root chosen in run; relative URLs in the Session.URL column are resolved against
     * searchRootURL.
     */
    private String searchRoot = "";
    private OurURL searchRootURL = null;

    /**
     * Read from the Admin table at the start of run; when true, Key elements are matched in a
     * table named with a "Keys" suffix.
     */
    private boolean separateKeyValueTables;

    /**
     * Extend the super method to initialise the results and
     * create a new statement.
     *
     */
    public void SearchQuery(String query) {
        try {
            // Without a connection no Statement can be made, so the error is signalled and the
            // query is not passed on.
            if (connection == null) {
                signal_error("no connection to " + _searchService);
                return;
            }
            st = connection.createStatement();
            // Set before the query is handed to the superclass, because run's SQL translation and
            // result formatting read this flag.
            getSpeakerCode = query.indexOf("Participant") != -1 || query.indexOf("Actor(") != -1;
            super.SearchQuery(query);
        }
        catch (SQLException sqle) {
            System.err.println("IMDIJDBCSearch:SearchQuery: SQL exception " + sqle);
        }

    }


    /**
     * execute the query.
     *
     */
    public void run() {
        long starttime = System.currentTimeMillis();

        commandLineListener.stdOut("#PROGRESS -1.0");

        searchRoot = "";

        long totaltime = 0;
        // get the info about the database from the database, defaults must be initialised in IMDIRdbModel
        String sk = getAdminKey("SEPARATE_KEYVALUE_TABLES");
        if (sk != null && !sk.equals("")) {
            separateKeyValueTables = Boolean.valueOf(sk).booleanValue();
            System.err.println("IMDIJDBSearch: SEPARATE_KEYVALUE_TABLES set to " + separateKeyValueTables);
        } else {
            separateKeyValueTables = IMDIRdbModel.SEPARATE_KEYVALUE_TABLES;
            System.err.println("IMDIJDBSearch: could not find SEPARATE_KEYVALUE_TABLES info in " + _searchService +
                    " using default " + separateKeyValueTables);
        }
        String cr = getAdminKey("$CORPUSROOT");
        if (cr != null && !cr.equals("")) {
            commandLineListener.stdOut("$CORPUSROOT = " + cr);
        }
        String lcr = getAdminKey("$LOCAL_CORPUSROOT");
        if (lcr != null && !lcr.equals("")) {
            commandLineListener.stdOut("$LOCAL_CORPUSROOT = " + lcr);
        }
        String rcr = getAdminKey("$REMOTE_CORPUSROOT");
        if (rcr != null && !rcr.equals("")) {
            commandLineListener.stdOut("$REMOTE_CORPUSROOT = " + rcr);
        }
        // get the searchroot to map the results on
        if (dbhost == null || dbhost.equals("")) {
            searchRoot = lcr;
        } else {
            searchRoot = rcr;
        }
        if (searchRoot.equals("")) {
            searchRoot = cr;
        }
        if (searchRoot.equals("") && CorpusStructure.getCurrent() != null && CorpusStructure.getCurrent().getCorpusRoot() != null) {
            searchRoot = CorpusStructure.getCurrent().getCorpusRoot();
        }
        // ensure that the searchRoot ends with a slash
        if (!searchRoot.equals("") &&
                !searchRoot.endsWith("/") &&
                !searchRoot.endsWith("\\")) {
            searchRoot = searchRoot+"/";
        }
        System.out.println("IMDIJDBSearch: searchRoot: "+searchRoot);
        try {
            if (!searchRoot.equals("")) {
                // A root that is not a URL, such as a plain file path, is wrapped as a file URL
                // instead.
                try {
                    searchRootURL = new OurURL(searchRoot);
                } catch (java.net.MalformedURLException me) {
                    searchRootURL = new OurURL("file", "", -1, searchRoot);
                }
            }
            long starttimer = System.currentTimeMillis();
            int nresults = 0;
            String sqlQuery = IMDIqueryToSQL(searchQuery);
            try {
                System.out.println("IMDIJDBSearch: " + sqlQuery);
                rs = st.executeQuery(sqlQuery);
                nresults = returnResultSet(rs);
            } catch (SQLException e) {
                System.err.println("SQLException: " + e);
                // Both kinds of SQL failure mark the search as failed; signal_error also sends the
                // final progress line, so returning here ends the search for the listener.
                if (e.toString().indexOf("Column not found") != -1) {
                    System.err.println("IMDIJDBSearch: Column not found: " + e);
                    signal_error("SQLException: " + e);
                    _status = false;
                    return;
                } else {
                    e.printStackTrace();
                    _status = false;
                    signal_error("SQLException: " + e);
                    return;
                }
            }
            long endtimer = System.currentTimeMillis();
            totaltime = (endtimer - starttimer);
            System.out.println("Query took: " + totaltime + " ms");
            _status = true;
        } catch (java.net.MalformedURLException e) {
            System.err.println("Error normalizing query results with corpus searchRoot = " + searchRoot);
            signal_error("Wrong corpus searchRoot: " + searchRoot);
        }

        // Marks the search as finished, including after a root URL error.
        commandLineListener.stdOut("#PROGRESS 1.0");
        commandLineListener.flush();
    }


    /**
     * Looks up one value in the Admin table by name through the shared Statement st, so
     * SearchQuery must have created it; if no row matches or any exception occurs, the result is
     * an empty string, and with several matching rows the value of the last row read is kept.
     */
    String getAdminKey(String name) {
        String answer = "";
        try {
            rs = st.executeQuery("SELECT Admin.Value FROM Admin WHERE Name='" + name + "'");
            int lc = 0;
            while (rs.next()) {
                if (lc != 0) answer += ";";
                answer = rs.getObject(1).toString();
                lc++;
            }
        } catch (Exception e) {}
        return answer;
    }

    /**
     * cleanup, reports the end of the search progress.
     *
     */

    public void cleanup() {

        // Only signals the end of progress; the connection stays open and cached for later
        // searches.
        commandLineListener.stdOut("#PROGRESS 1.0");
        commandLineListener.flush();
    }


    /**
     * cleanup, closes all the connections to all databases.
     *
     */
    public void cleanupall() {
        // Closes each cached connection, ignoring failures; because the table is static, this
        // affects every instance using those URLs.
        System.out.println("IMDIJDBSearch: cleanup()");
        Enumeration ke = connectionHash.elements();
        while (ke.hasMoreElements()) {
            try {
                Connection connection = (Connection) ke.nextElement();
                connection.close();
            } catch (Exception e) {}
        }
    }


    /**
     * remove <...>
     *
     * @param s the string to strip the <> from
     * @return    the string without <>
     */
    private String deMarkup(String s) {
        // Keeps the text between the first '>' and the last '<', for example "<b>text</b>" gives
        // "text"; with no '<' it runs to the end, and with no '>' the string is returned
        // unchanged.
        int idx1;
        if ((idx1 = s.indexOf('>')) != -1) {
            int idx2;
            if ((idx2 = s.lastIndexOf('<')) == -1) {
                idx2 = s.length();
            }
            return s.substring(idx1 + 1, idx2);
        } else {
            return s;
        }
    }

    /**
     * create a document id from a path
     *
     * @param path the path to convert
     * @return    the path with all slashes replaced by #
     */
    private String pathToDocId(String path) {
        // Example: "a\b/c" becomes "a#b#c"; backslashes are first turned into slashes so both
        // separators map to '#'.
        return path.replace('\\', '/').replace('/', '#');
    }


    /**
     * Resolves each row's URL against searchRootURL, keeps only the selected sessions if any are
     * set, and merges adjacent rows with equal URLs into one output line; returns the number of
     * rows read.
     */
    private int returnResultSet(ResultSet rs) throws SQLException, java.net.MalformedURLException {
        StringBuffer line = new StringBuffer("");
        ResultSetMetaData meta = rs.getMetaData();
        int columns = meta.getColumnCount();
        String urlstr = "";
        String oldurlstr = "";
        String codestr = "";
        String t_codestr = "";
        if (selectedSessions != null && selectedSessions.size() > 0) System.out.println("INDIJDBSearch: returnResultSet selected Session(0) " + selectedSessions.get(0));
        int lc = 0;
        while (rs.next()) {
            // Column 1 is Session.URL; a relative value is resolved against the corpus root, so
            // the output and the selectedSessions check use the full URL.
            urlstr = rs.getObject(1).toString();
            OurURL url = new OurURL(searchRootURL, urlstr);
            System.out.println("returnResultSet: "+searchRootURL+" , "+urlstr+" -> "+url);
            urlstr = url.toString();
            // With no selected sessions every row passes; otherwise only URLs listed in
            // selectedSessions are reported.
            if (selectedSessions == null || selectedSessions.size() == 0 || selectedSessions.contains(urlstr)) {
                urlstr = "URL=\""+urlstr+"\"";
                if (getSpeakerCode && rs.getObject(2) != null) {
                    codestr = "Code=\""+(rs.getObject(2)).toString()+"\"";
                }
                // A line is written only when the URL changes, so rows must arrive with equal URLs
                // next to each other. Example: rows (u1,A),(u1,B),(u2,C) output {URL="u1"};{
                // Code="A" Code="B"} here and later {URL="u2"};{Code="C"}.
                if (!oldurlstr.equals("") && !urlstr.equals(oldurlstr)) {
                    line.append('{').append(oldurlstr).append('}');
                    if (getSpeakerCode) {
                        line.append(";").append('{').append(t_codestr).append('}');
                    }
                    if (commandLineListener != null) {
                        commandLineListener.stdOut(line.toString());
                    } else {
                        // Without a listener there is nowhere to write, so reading stops at the
                        // first completed group.
                        return lc;
                    }
                    line = new StringBuffer("");
                    t_codestr = codestr;
                    oldurlstr = urlstr;
                } else {
                    if (getSpeakerCode) {
                        t_codestr += " "+codestr;
                    }
                    oldurlstr = urlstr;
                }
            }
            // Counts every row read, including rows filtered out by selectedSessions.
            lc++;
        }
        // The last group never meets a changed URL inside the loop, so it is written here.
        if (!oldurlstr.equals("")&& commandLineListener != null) {
            line.append('{').append(oldurlstr).append('}');
            if (getSpeakerCode) {
                line.append(";").append('{').append(t_codestr).append('}');
            }
            commandLineListener.stdOut(line.toString() );
        }
        return lc;
    }


    /**
     * The error line is followed by a final progress line so that the listener treats the search
     * as ended.
     */
    private void signal_error(String err) {

        commandLineListener.stdOut("#ERROR " + err);
        commandLineListener.stdOut("#PROGRESS 1.0");
    }

    /**
     * Each query line becomes one WHERE condition plus the tables on its path. Each table use is
     * added to FROM, joined to Session and to earlier tables on the same path through columns Id1,
     * Id2 and so on, and given an alias when the same table appears with a different index.
     */
    private String IMDIqueryToSQL(String query) {
        Vector fromVector = new Vector();
        Vector valueVector = new Vector();
        Vector joinVector = new Vector();
        Hashtable usedTableMap = new Hashtable();
        Vector oldTables = new Vector();
        String value = null;
        // This local st is a tokenizer over the query lines and hides the Statement field of the
        // same name.
        StringTokenizer st = new StringTokenizer(query, "\n");
        // first element of the select
        fromVector.add("Session");
        // parse the query
        while (st.hasMoreTokens()) {
            String qline = st.nextToken();
            Vector tables = new Vector();
            Vector ids = new Vector();
            value = decodeIMDIqueryLine(qline, tables, ids);
            // mapping of tables
            // Session is the list of the one's that were not changed
            Vector idtables = new Vector();
            // idtables holds the table or alias at each depth of the current path, starting with
            // Session, so a table at position i joins on Id1 to Id(i+1) with the entries before
            // it.
            idtables.add("Session");
            for (int i = 0; i < tables.size(); i++) {
                String ctable = (String) tables.get(i);
                String id = (String) ids.get(i);
                Vector neqtables = new Vector();
                // this table has to be renamed because it was used before
                if (oldTables.contains(ctable)) {
                    // Example: after Actor(1).Name=X, a line Actor(2).Name=Y finds no "Actor2"
                    // entry, so the alias Actor1 is created with FROM "Actor Actor1", joins
                    // Actor1.Id2!=Actor.Id2 and Actor1.Id1=Session.Id1, and the condition becomes
                    // Actor1.Name='Y'.
                    if (usedTableMap.get(ctable + id) == null) {
                        neqtables.add(ctable);
                        String nctable = ctable + "1";
                        int k = 2;
                        // Picks the first free alias (Actor1, Actor2, and so on) and records each
                        // older alias for the inequality joins.
                        while (oldTables.contains(nctable)) {
                            neqtables.add(nctable);
                            nctable = ctable + Integer.toString(k);
                            k++;
                        }
                        fromVector.add(ctable + " " + nctable);
                        if (i == (tables.size() - 1)) {
                            // Only the last table on the path carries the condition column, so
                            // only then is its name rewritten to the alias.
                            value = replace(value, ctable, nctable);
                        }
                        // join nested tables
                        int j = i + 1;
                        int n = i + 2;
                        // The inequalities on Id(i+2) keep the aliased rows apart from the rows
                        // matched by every earlier use of the table.
                        for (k = 0; k < neqtables.size(); k++) {
                            String js = nctable + ".Id" + n + "!=" + neqtables.get(k)+".Id"+n;
                            joinVector.add(js);
                        }
                        // join on connected tables
                        for (; j > 0; j--) {
                            String js = nctable + ".Id" + j + "=" + idtables.get(j - 1)+".Id"+j;
                            joinVector.add(js);
                        }

                        idtables.add(nctable);
                        usedTableMap.put(ctable + id, nctable);
                        oldTables.add(nctable);
                    }
                    else {
                        // The same table with the same index reuses its existing alias, so both
                        // lines constrain the same row.
                        String nctable = (String) usedTableMap.get(ctable + id);
                        idtables.add(nctable);
                        if (i == (tables.size() - 1)) {
                            value = replace(value, ctable, nctable);
                        }
                    }
                }
                else {
                    // First use of a table: added to FROM under its own name and recorded so that
                    // later uses with another index are aliased.
                    fromVector.add(ctable);
                    // join on connected tables
                    {
                        // Example: for path Actor(1).Language(1), Actor gets
                        // Actor.Id1=Session.Id1, and Language gets Language.Id2=Actor.Id2 and
                        // Language.Id1=Session.Id1.
                        for (int j = i + 1; j > 0; j--) {
                            String js = ctable + ".Id" + j + "=" + idtables.get(j - 1)+".Id"+j;
                            joinVector.add(js);
                        }
                    }

                    oldTables.add(ctable);
                    usedTableMap.put(ctable + id, ctable);
                    idtables.add(ctable);

                }
            }
            valueVector.add(value);
        }

        String sqlline = "";
        // Participant.Code is selected as a second column only when speaker codes were requested;
        // returnResultSet reads it as column 2.
        if (getSpeakerCode) {
            sqlline = "SELECT Session.URL, Participant.Code FROM ";
        } else {
            sqlline = "SELECT Session.URL FROM ";
        }
        for (int i = 0; i < fromVector.size(); i++) {
            sqlline += fromVector.get(i)+",";
        }
        // remove the last , after the loop
        if (sqlline.endsWith(","))
            sqlline = sqlline.substring(0, sqlline.length() - 1);
        // end the SQL FROM part
        sqlline += ((" WHERE "));
        // add the joins
        for (int i = 0; i < joinVector.size(); i++) {
            sqlline += (((String)joinVector.get(i)) + " AND ");
        }
        // add the OFFICIAL WHERE clause
        for (int i = 0; i < valueVector.size(); i++) {
            sqlline += (((String)valueVector.get(i)) + " AND ");
        }

        // Drops the separator left after the last join or condition.
        if (sqlline.endsWith(" AND "))
            sqlline = sqlline.substring(0, sqlline.length() - 5);

        System.out.println("IMDIqueryToSQL: " + sqlline);
        return sqlline;
    }


    /**
     * Replaces every occurrence of name, resuming the search after the inserted text, so a newName
     * that contains name does not loop. Example: ("Actor.Name", "Actor", "Actor1") gives
     * "Actor1.Name".
     */
    private String replace(String s, String name, String newName) {
        String r = new String(s);
        for (int start = r.indexOf(name); start > -1; start = r.indexOf(name, start + newName.length())) {
            r = r.substring(0, start) + newName + r.substring(start + name.length());
        }
        return r;
    }

    private String decodeIMDIqueryLine(String query, Vector tables, Vector ids) {
        String valuestr = null;

        String ctable = "";
        String path = "";
        String cname = "";

        // The path ends at the first '=' and the rest, with surrounding quotes removed, is the
        // value, so the value itself may contain '='.
        int is = query.indexOf('=');
        path = query.substring(0, is);
        String value = dedequote(query.substring(is + 1));

        StringTokenizer st = new StringTokenizer(path, ".");
        // walk over the path to decode the name of the table
        while (st.hasMoreTokens()) {
            String element = st.nextToken();
            if (element.equals("Session")) {
                ctable = "Session";
                path = "Session";
            }
            else {
                if (element.indexOf('(') != -1) {
                    // this is a table
                    int brid = element.indexOf('(');
                    String cleanToken = element.substring(0, brid);
                    // The index is the single character after '('; it is stored with the table
                    // name so that IMDIqueryToSQL can tell different uses of one table apart.
                    String id = element.substring(brid + 1, brid + 2);

                    ctable = IMDIRdbModel.toTableName(element, path);
                    path = path + "." + cleanToken;
                    tables.add(ctable);
                    ids.add(id);
                } else {
                    if (!st.hasMoreTokens()) {
                        // if there is no more then this is the element;
                        if (IMDIRdbModel.mselements.contains(element)) {
                            ctable = IMDIRdbModel.toTableName(element, path);
                            cname = IMDIRdbModel.toColumnName(element, path);
                        }
                        else {
                            cname = IMDIRdbModel.toColumnName(element, path);
                        }
                        // the complete element is found
                        // is it a Key
                        if (element.equals("Key")) {
                            // yes, decode the name and the value
                            String keyname = (value.substring(2,(value.indexOf(',')-1)));
                            // Example: the value {"Dialect","x"} gives the key name Dialect, taken
                            // from the third character up to two before the first comma, and the
                            // value x, taken from two after the comma up to two before the end.
                            value = (value.substring((value.indexOf(',')+2),(value.length()-2)));
                            if (separateKeyValueTables) {
                                ctable = ctable + "Keys";
                            }
                            cname = keyname;
                            cname = IMDIRdbModel.toColumnName(cname, path);
                        }
                        // is this a number typed value
                        int valueType = value.length() == 0 ? STRING : getValueType(element);
                        if (value.length() > 0 && (value.charAt(0) == '=' || value.charAt(0) == '<' || value.charAt(0) == '>')) {
                            valueType = NUMERIC;
                        }
                        if (valueType == STRING) {
                            // quotes inside the value must be doubled in the SQL literal
                            value = replace(value, "'", "''");
                            // Example: Jo*n? becomes LIKE 'Jo%n_'. A literal underscore is escaped
                            // before '?' is turned into '_', so the two stay distinct.
                            if (value.indexOf('*') != -1 || value.indexOf('?') != -1) {
                                value = replace(value, "_", "\\_");
                                value = replace(value, "*", "%");
                                value = replace(value, "?", "_");
                                valuestr = ctable + "." + cname + " LIKE '" + value + "'";
                            } else {
                                valuestr = ctable + "." + cname + "='" + value + "'";
                            }
                        } else if (valueType == NUMERIC) {
                            String wstr = ctable + "." + cname;
                            int iamp;
                            // Example: >10 && <20 becomes T.C > 10 AND T.C < 20; enclosing braces
                            // are removed first, and at most one && is split.
                            value = debrace(value);
                            iamp = value.indexOf("&&");
                            if (iamp==-1) iamp = value.length();

                            if (value.charAt(0) == '=') {
                                wstr += " = " + numericOperand(dedequote(value.substring(1,iamp)));
                            } else if (value.charAt(0) == '<') {
                                wstr += " < " + numericOperand(dedequote(value.substring(1,iamp)));
                            } else if (value.charAt(0) == '>') {
                                wstr += " > " + numericOperand(dedequote(value.substring(1,iamp)));
                            }
                            if (iamp!=value.length()) {
                                wstr += " AND "+ctable + "." + cname;
                                value = (value.substring(iamp+2)).trim();
                                if (value.charAt(0) == '=') {
                                    wstr += " = " + numericOperand(dedequote(value.substring(1)));
                                } else if (value.charAt(0) == '<') {
                                    wstr += " < " + numericOperand(dedequote(value.substring(1)));
                                } else if (value.charAt(0) == '>') {
                                    wstr += " > " + numericOperand(dedequote(value.substring(1)));
                                }
                            }
                            valuestr = wstr;
                        }
                        return valuestr;
                    } else {
                        path = path + "." + element;
                    }
                }
            }
        }
        // Reached when the path ends on a table or on Session alone, so there is no element to
        // compare; callers get null.
        System.err.println("decoeIMDIqueryLine: ERROR: " + path + " not recognised");
        return null;
    }

    /**
     * Trims, removes one pair of enclosing double quotes, and trims again; for example, " "a b" "
     * gives "a b".
     */
    private String dedequote(String s) {
        s = s.trim();
        if (s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s.trim();
    }

    /**
     * numbers are written as they are, any other operand as a quoted SQL literal
     */
    private String numericOperand(String s) {
        // A number such as 12.5 is passed through as it is; anything else, such as x, becomes the
        // quoted literal 'x' with inner quotes doubled.
        try {
            new java.math.BigDecimal(s);
            return s;
        } catch (NumberFormatException e) {
            return "'" + replace(s, "'", "''") + "'";
        }
    }

    /**
     * Same as dedequote but for enclosing curly braces, which wrap numeric ranges.
     */
    private String debrace(String s) {
        s = s.trim();
        if (s.startsWith("{") && s.endsWith("}")) {
            s = s.substring(1, s.length() - 1);
        }
        return s.trim();
    }



    /**
     * Only Age is compared numerically by default; every other element is matched as a string
     * unless its value starts with a comparison sign.
     */
    private int getValueType(String element) {
        if (element.equals("Age")) {
            return NUMERIC;
        }
        return STRING;
    }


}
