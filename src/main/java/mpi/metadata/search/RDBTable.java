/*
 * Builds and fills the tables of a relational database for metadata search, one RDBTable per
 * table, kept in a static registry under its name with dots turned into underscores. A table with
 * one id column is the master, and tables with more id columns get a foreign key from Id1 to it,
 * so the master must be created first. Values arrive one column at a time through insert. When the
 * ids change, the record collected so far becomes an INSERT statement, which the master runs at
 * once and other tables queue in two rotating batches. flushInserts or shutdown runs whatever is
 * still queued, master first, and every SQL command can be echoed to one shared log file.
 */
package mpi.metadata.search;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to create the relational database table for the Meta-data search app.
 */
class RDBTable {
	/**
	 * Shared by all tables; null while no log is open, which makes log a no-op.
	 */
	private static OutputStreamWriter logw= null;
	private static File sqlLogFile = null;
	/**
	 * The first table created with one id column; the target of every other table's foreign key
	 * and of SHUTDOWN COMPACT.
	 */
	private static RDBTable mtable = null;
	/**
	 * Keys are names after '.' is replaced by '_', so "a.b" and "a_b" map to the same entry.
	 */
	private static Hashtable tableHash = new Hashtable(); //hash table of all tables with unique name
	private PreparedStatement prep;
	private String tableName;
	private boolean isMasterTable; //do not buffer for master table
	private Vector columnNames; //strings
	private Connection connection;
	private Statement stat;
	/**
	 * Number of id columns Id1..Idn; 1 marks a master candidate.
	 */
	private int nid;
	private Vector lastIds = null; //Id's belonging to the lastcommand
	private String lid = ""; //lastId (can be used to find new record boundaries)
	private String lid1 = ""; //lastId1
	/**
	 * Column name to the pending value of the record being collected; entries go back to null once
	 * the record is turned into an INSERT.
	 */
	private HashMap columnValues; //for a record
	private Hashtable columnTypes; //the column types
	private int rowsInserted = 0;
	/**
	 * Newest batch of queued INSERT statements; commands2 holds the previous full batch, which
	 * runs first.
	 */
	private Vector commands; //store and use the commands in batches
	private Vector commands2;
	/**
	 * Batch size at which insert rotates the queues, so about two batches, up to 10000 statements,
	 * wait in memory per table.
	 */
	private int MAX_COMMANDS = 5000;

    /**
     * Opens a new log, closing any open one first; FileOutputStream truncates an existing file. If
     * the file cannot be opened, the whole process exits.
     */
    public static void setLogFile(File logfile) {
		System.out.println("RDBTable: set log file: " + logfile);
        try {
            sqlLogFile = logfile;
            if (logw != null) {
                logw.close();
			}
            logw= new OutputStreamWriter(new FileOutputStream(sqlLogFile));
		} catch (FileNotFoundException e ) {
  		    System.err.println("Error opening log file: "+ sqlLogFile);
			System.exit(0);
		} catch (IOException ioe){
			System.err.println("IOError log file: " + sqlLogFile + " " + ioe);
			System.exit(0);
		}
	}

	/**
	 * Calling it twice is harmless since the writer is set to null; later log calls write nothing
	 * until setLogFile runs again.
	 */
	public static void closeLog() {
        try {
            if (logw != null) {
                logw.close();
                logw = null;
            }
		} catch (IOException ioe){
			System.err.println("IOError closing log file: " + sqlLogFile + " "+ ioe);
		}
	}

	/**
	 * Log SQL commands to a text file.
	 */
	private static void log(String cmd) {
		// Does nothing while no log file is open (before setLogFile, after closeLog); a write
		// error ends the process.
		try {
            if (logw != null) {
                logw.write((cmd + "\n"));
                System.out.println((cmd + "\n"));
            }
		} catch (IOException ioe){
		    System.err.println("Error writing to logfile: " + sqlLogFile);
			System.exit(0);
		}
	}

	/**
	 * Returns the registered table for the normalized name, or creates one; nid is ignored when
	 * the table already exists. A new table replaces any same-named table in the database, since
	 * the constructor drops it first.
	 */
	static RDBTable get(Connection connection, String name, int nid)
		throws SQLException {
		RDBTable t = (RDBTable) tableHash.get(name.replace('.', '_'));
		if (t == null) {
			return new RDBTable( connection, name.replace('.', '_'), nid);
		} else {
			return t;
		}
	}

	/**
	 * Checks the registry only, not the database.
	 */
	static boolean exists(String name) {
		return tableHash.get(name.replace('.', '_')) != null;
	}

	/**
	 * Drops the old table with errors ignored, takes the master role when nid is 1 and none
	 * exists, then creates the table with only its id columns; data columns are added later by
	 * insert. A second table with nid 1 is still created, but only reported as an error and not
	 * made master, so its rows go through the queues.
	 */
	private RDBTable(Connection connection, String name, int nid)
		throws SQLException {
		System.out.println("RDBTable constr: " + name);
		RDBTable.drop(connection, name);
		if (nid == 1) {
			if (mtable == null) { //first master table
				mtable = this;
				isMasterTable = true;
			} else {//error : there already was a master table
				System.err.println
					("RDBTable:ERROR: There was already a master table "
					 + mtable.getName() + "\n" + name + " can not replace it"); 
			}
		}
		this.nid = nid;
		tableName = name.replace('.', '_');
		this.connection = connection;
		columnNames = new Vector();
		columnTypes = new Hashtable();
		columnValues = new HashMap();
		commands = new Vector();
		commands2 = new Vector();

		stat = connection.createStatement();

		String idspecstr="";
		String constr = "";
		int i;
		// For nid 3 this yields "Id1 VARCHAR(16), Id2 VARCHAR(16), Id3 VARCHAR(16)"; the loop
		// leaves i equal to nid for the last column.
		for (i = 1; i < nid; i++) {
			idspecstr = idspecstr + "Id" + i + " VARCHAR(16), ";
		}
		idspecstr = idspecstr + "Id" + i + " VARCHAR(16)";
		if (nid == 1)
			idspecstr = idspecstr + " PRIMARY KEY";
		// Dereferences mtable, so a table with more than one id column can only be created after
		// the master.
		if (nid > 1) {
			constr = (", FOREIGN KEY(Id1) REFERENCES " + mtable.getName() +
					  "(Id1)");
		}

		String ctable = "CREATE CACHED TABLE " + tableName + " (" + idspecstr +
			constr + " )";

		RDBTable.log(ctable);
		System.out.println("Creating table: " + tableName);
		stat.execute(ctable);
		
		// Registered only after CREATE succeeds; a failed CREATE throws and leaves no entry.
		tableHash.put(tableName, this);
	}

	/**
	 * The index name is the column name followed by "Index", e.g. AgeIndex for column Age.
	 */
	void createIndex(String column) throws SQLException{
		String str = "CREATE INDEX " + column + "Index ON " + tableName + " ( " + column + " )";
		RDBTable.log(str);
		stat.execute(str);
	}

	/**
	 * Collects one value into the current record. Calls with the same first and last id fill the
	 * same row; when either changes, the row collected so far becomes an INSERT and is queued
	 * before the new value is stored. Example: (Name, ids [a,1]), (Age, [a,1]), then (Name, [a,2])
	 * makes, on the third call, one INSERT for a/1 holding Name and Age.
	 */
	void insert(String column, String value, String type, Vector ids)
			throws SQLException {
		String id = (String) ids.get(ids.size() - 1);
		String id1 = (String) ids.get(0);

		//add column if not existing
		if (!columnNames.contains(column)) {
			// A new column gets the type given on its first appearance; a different type in later
			// calls for it is not applied.
			Statement stat = connection.createStatement();
			String tabmod = "ALTER TABLE " + tableName + " ADD COLUMN " +
				column + " " + type + " DEFAULT NULL";

			columnTypes.put(column, type);
			columnNames.add(column);

			RDBTable.log(tabmod);
			stat.execute(tabmod);
			//support indexing for some datatypes
			if (type.equals("DECIMAL"))
				createIndex(column);
			if (type.equals("DATE"))
				createIndex(column);			
			if (type.equals("INTEGER"))
				createIndex(column);
			
		}
		//if current id is different than last
		if (lastIds != null) {
			if (!lid.equals(id) ||
				!lid1.equals(id1)) {
				String s = createInsertCommand(lastIds);
				insert(s);
			}
		}
		// Cloned so that later changes to the caller's vector do not alter the ids of the pending
		// record.
		lastIds = (Vector) ids.clone();
		lid = id;
		lid1 = id1;
		// Apostrophes become spaces, e.g. "O'Neil" is stored as "O Neil"; null is kept and written
		// as NULL.
		if (value != null)
            value = value.replace('\'', ' ');
		columnValues.put(column, value); //table entry
	}

	/**
	 * Builds the INSERT for the pending record and clears its values. The first nid entries of ids
	 * fill Id1..Idn, and every known column is listed, NULL where no value was set. With nid 2,
	 * ids [a,b], columns Name and Age and only Name="x": INSERT INTO T ( Id1, Id2, Name, Age )
	 * VALUES('a', 'b', 'x', NULL). At least one column must exist, which holds when called via
	 * insert, since it adds its column first.
	 */
	private String createInsertCommand(Vector ids) {
		String idstr1 = "";
		String idstr2 = "";
		String colstr = "";
		String valstr = "";
		Object columnValue = "";
		String cname = "";
		int i;
		for (i = 1; i < nid; i++) {
			idstr1 = idstr1 + "Id" + i + ", ";
			idstr2 = idstr2 + quote(ids.get(i - 1)) + ", ";
		}
		idstr1 = idstr1 + "Id" + i;
		idstr2 = idstr2 + quote(ids.get(i - 1));
        //better implementation - you can use an iterator or sort the keys
		for (i = 1; i < columnNames.size(); i++) {
			cname = (String) columnNames.get(i - 1);
			colstr = colstr + cname + ", ";
			columnValue = columnValues.get(cname);
			if (columnValue == null) {
				valstr = valstr + "NULL, ";
			} else {
                valstr = valstr + quote(columnValue) + ", ";
			}
			// Clearing here makes a column absent from the next record come out as NULL instead of
			// repeating the old value.
			columnValues.put(cname, null); //start new record
		}
		// The last column is handled apart so the lists end without a trailing comma; i equals
		// columnNames.size() here.
		cname = (String) columnNames.get(i - 1);
		colstr = colstr + cname;
		columnValue = columnValues.get(cname);
		if (columnValue == null) {
			valstr = valstr + "NULL";
		} else {
            valstr = valstr + quote(columnValue);
		}
		columnValues.put(cname, null); //start new record
		String insertstr = ("INSERT INTO  " + tableName + " ( " + idstr1 +
							", " + colstr + " )" +
							" VALUES(" + idstr2 + ", " + valstr + ")");
		return insertstr;
	}

	/**
	 * Returns the value as an SQL string literal.
	 */
	private static String quote(Object value) {
		// Single quotes are doubled, so O'Neil becomes 'O''Neil'.
		return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
	}

	/**
	 * Removes a table by name with CASCADE; any SQLException is swallowed, so calling it for a
	 * table that is not there has no effect beyond the log line. The registry is not changed.
	 */
	static void drop(Connection connection, String name) {
		try {
			Statement stat = connection.createStatement();
			String cmd = "DROP TABLE " + name.replace('.', '_') + " CASCADE";
			RDBTable.log(cmd);
			stat.executeUpdate(cmd);
		} catch (SQLException sqe) {
		}
	}

	/**
	 * Runs without CASCADE, which is why dropAll drops the master, referenced by the others, last.
	 * Also removes the registry entry.
	 */
	void drop() throws SQLException {
		Statement stat = connection.createStatement();
		String cmd = "DROP TABLE " + tableName;
		RDBTable.log(cmd);
		stat.executeUpdate(cmd);
		tableHash.remove(tableName);
	}

	/**
	 * Works on the whole registry, not only this table.
	 */
	void dropAll() throws SQLException {
		Enumeration e = tableHash.keys();
		while (e.hasMoreElements()) {
			RDBTable table = (RDBTable) tableHash.get(e.nextElement().toString());
			if (table != mtable) //the others reference the master
				table.drop();
		}
		if (mtable != null)
			mtable.drop();
	}

	String getName() {
		return tableName;
	}

	/**
	 * Runs the older batch, then moves the current batch into its place and starts an empty one,
	 * so statements run one batch late but in the order queued. A CHECKPOINT is issued first.
	 */
	void writeBuffer() throws SQLException {
		log("CHECKPOINT");
		stat.execute("CHECKPOINT");
		for (int i = 0; i < commands2.size(); i++) {
			log((String) commands2.get(i));
			stat.execute((String) commands2.get(i));
		}
		commands2 = commands;
		commands = new Vector(MAX_COMMANDS);
	}

	/**
	 * Master rows run at once, so they exist before the queued rows of other tables that refer to
	 * their Id1.
	 */
	void insert(String s) throws SQLException{
		if (isMasterTable) {
			log(s);
			stat.execute(s);
		} else {
			if (commands.size() >= MAX_COMMANDS)
				writeBuffer();
			commands.add(s);
		}
	}

	/**
	 * Writes the pending record, if any, then runs the older batch before the newer one to keep
	 * insertion order; a second call finds nothing left to write.
	 */
	void insertAll() throws SQLException {
		System.out.println("RDBTable: insertAll for " + getName());
		log("CHECKPOINT");
		stat.execute("CHECKPOINT");
		if (lastIds != null) {
			String ls = createInsertCommand(lastIds);
			insert(ls); //the last command
			lastIds = null;
		}
		for (int i = 0; i < commands2.size(); i++) {
			log((String) commands2.get(i));
			stat.execute((String) commands2.get(i));
		}
		for (int i = 0; i < commands.size(); i++) {
			log((String) commands.get(i));
			stat.execute((String) commands.get(i));
		}
		// Both queues are replaced by empty ones; 100 is only an initial capacity.
		commands2 = new Vector();
		commands = new Vector(100);
	}

    /**
     * Requires a master table, since mtable is dereferenced first; it runs first so foreign-key
     * targets exist before the other tables insert.
     */
    static void flushInserts() throws SQLException{
		System.out.println("RDBTable: flushInserts()");
		mtable.insertAll(); //insert master first
		Enumeration e = tableHash.keys();
		while (e.hasMoreElements()) {
			String tname = e.nextElement().toString();
			RDBTable table = (RDBTable) tableHash.get(tname);
			if (table != mtable) //master already inserted
				table.insertAll();
		}
	}

    /**
     * Runs when the object is collected: flushes this table and closes the shared log, which stops
     * logging for every table.
     */
    public void finalize() {
		System.out.println("RDBTable: finalize() " + getName());
		try {
			insertAll();
		} catch(SQLException e) {
			System.err.println("RDBTable:finalize(): SQLException " + e);
		}
		closeLog();
	}

    /**
     * Flushes all tables, then compacts and shuts the database down through the master's statement
     * and closes the log.
     */
    public static void shutdown() throws SQLException {
		System.out.println("RDBTable: shutdown()");
		RDBTable.flushInserts();
		mtable._shutdown(); //shutdown compact
	}

    private void _shutdown() throws SQLException {
		String cmd = "SHUTDOWN COMPACT";
		RDBTable.log(cmd);
		stat.execute(cmd);
		closeLog();
	}

	public String toString() {
		return getName();
	}

}
