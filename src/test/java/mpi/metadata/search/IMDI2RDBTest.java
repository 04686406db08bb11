package mpi.metadata.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import mpi.eudico.util.CommandLine;
import mpi.eudico.util.SyncCommandLineListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command line program IMDI2RDB, and the database search on what it wrote.
 */
public class IMDI2RDBTest {
	static File data = new File("src/test/resources/search").getAbsoluteFile();
	static File tmp;

	@BeforeClass
	public static void setUp() throws Exception {
		tmp = Files.createTempDirectory("imdi2rdb").toFile();
	}

	static void imdi2rdb(String... args) throws Exception {
		Vector cmd = new Vector();
		cmd.add("java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("mpi.metadata.search.IMDI2RDB");
		for (String a : args) cmd.add(a);
		Process p = new ProcessBuilder(cmd).directory(tmp).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	/**
	 * The lines IMDIJDBSearch answers to query.
	 */
	static Vector search(String db, String query) throws Exception {
		IMDIJDBSearch s = new IMDIJDBSearch(null);
		s.setSearchService("jdbc:hsqldb:file:" + db);
		return search(s, query);
	}

	static Vector search(IMDIJDBSearch s, String query) throws Exception {
		Vector lines = new Vector();
		s.setCommandLineListener(new CommandLine(), new SyncCommandLineListener(null) {
			public void stdUnsyncedOut(String line) {
				lines.add(line);
			}
		});
		s.SearchQuery(query);
		for (int i = 0; i < 300 && !lines.contains("#PROGRESS 1.0"); i++) {
			Thread.sleep(100);
		}
		assertTrue(lines.toString(), lines.contains("#PROGRESS 1.0"));
		return lines;
	}

	static Vector hits(Vector lines) {
		Vector hits = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			if (((String) lines.get(i)).startsWith("{")) hits.add(lines.get(i));
		}
		return hits;
	}

	/**
	 * A corpus tree into a database of its own that an earlier run made; the stored root gives
	 * full session urls.
	 */
	@Test
	public void corpusTreeSecondRun() throws Exception {
		String db = new File(tmp, "tree/imdi").getPath();
		File hry = new File(tmp, "tree.hry");
		imdi2rdb("-dir", new File(data, "sub").getPath(), "-rdb", db);
		imdi2rdb("-init", new File(data, "corpus.imdi").getPath(), "-root", data.getPath(), "-rdb", db, "-hry", hry.getPath());
		assertTrue(new String(Files.readAllBytes(hry.toPath())).startsWith("$LOCAL_CORPUSROOT=\"file:" + data + "/\"\nC corpus.imdi "));
		assertEquals("[{URL=\"file:" + data + "/s1.imdi\"};{ Code=\"BO\"}]",
				hits(search(db, "Session.MDGroup.Actors.Actor(1).Age=\">30\"\nSession.MDGroup.Keys.Key={\"Dialect\",\"North\"}")).toString());
		// an empty value finishes the search
		assertEquals("[]", hits(search(db, "Session.Name=\"\"")).toString());
		search(db, "Session.MDGroup.Actors.Actor(1).Age=\"\"");
	}

	/**
	 * The sessions of a folder that also holds a corpus file, with descriptions and full urls.
	 */
	@Test
	public void folder() throws Exception {
		String db = new File(tmp, "dir/imdi").getPath();
		File log = new File(tmp, "sql.log");
		imdi2rdb("-dir", data.getPath(), "-rdb", db, "-descr", "true", "-removeRootPath", "false", "-sqllog", log.getPath());
		assertTrue(new String(Files.readAllBytes(log.toPath())).indexOf("CREATE CACHED TABLE SessionDescription") != -1);
		assertEquals("[{URL=\"file:" + data + "/s1.imdi\"}]", hits(search(db, "Session.Title=\"Talk*\"")).toString());
	}

	/**
	 * The writer's names (open elements, with the element for a column) and the searcher's (the
	 * query path) give one layout.
	 */
	@Test
	public void layoutNames() {
		assertEquals("Session", IMDIRdbModel.toTableName("Session", "METATRANSCRIPT"));
		assertEquals("Participant", IMDIRdbModel.toTableName("Actor", "METATRANSCRIPTSessionMDGroupActors"));
		assertEquals("Participant", IMDIRdbModel.toTableName("Actor(2)", "Session.MDGroup.Actors"));
		assertEquals("ParticipantLanguage", IMDIRdbModel.toTableName("Language", "METATRANSCRIPTSessionMDGroupActorsActorLanguages"));
		assertEquals("ParticipantLanguage", IMDIRdbModel.toTableName("Language(1)", "Session.MDGroup.Actors.Actor.Languages"));
		assertEquals("Language", IMDIRdbModel.toTableName("Language(1)", "Session.MDGroup.Content.Languages"));
		assertEquals(IMDIRdbModel.toTableName("Description", "METATRANSCRIPTSessionMDGroupActorsActor"),
				IMDIRdbModel.toTableName("Description", "Session.MDGroup.Actors.Actor"));
		assertTrue(!IMDIRdbModel.toTableName("Description", "Session").equals(IMDIRdbModel.toTableName("Description", "Session.MDGroup.Actors.Actor")));

		assertEquals("ProjectName", IMDIRdbModel.toColumnName("Name", "METATRANSCRIPTSessionMDGroupProjectName"));
		assertEquals("ProjectName", IMDIRdbModel.toColumnName("Name", "Session.MDGroup.Project"));
		assertEquals("Name", IMDIRdbModel.toColumnName("Name", "METATRANSCRIPTSessionMDGroupActorsActorName"));
		assertEquals("AccessDate", IMDIRdbModel.toColumnName("Date", "Session.Resources.MediaFile.Access"));
		assertEquals("Key_Dia_lect", IMDIRdbModel.toColumnName("Dia lect", ""));
		assertEquals("Key_Dia_lect", IMDIRdbModel.toColumnName("Dia lect", "Session.MDGroup.Keys"));
		assertEquals("DECIMAL", IMDIRdbModel.toColumnType("Age"));
	}

	/**
	 * An empty element that opens a table (an actor, a language) closes it again: what follows
	 * goes to the tables it belongs to.
	 */
	@Test
	public void emptyTableElements() throws Exception {
		String db = new File(tmp, "empty/imdi").getPath();
		imdi2rdb("-dir", new File("src/test/resources/search-empty").getAbsolutePath(), "-rdb", db);
		assertEquals("[{URL=\"file:" + new File("src/test/resources/search-empty").getAbsolutePath() + "/e1.imdi\"};{ Code=\"EV\"}]",
				hits(search(db, "Session.MDGroup.Content.Keys.Key={\"Tempo\",\"Slow\"}\nSession.MDGroup.Actors.Actor(1).Code=\"EV\"")).toString());
	}

	/**
	 * With a table for the keys, the values after a key go to their own tables again.
	 */
	@Test
	public void separateKeyTables() throws Exception {
		String db = new File(tmp, "keys/imdi").getPath();
		imdi2rdb("-dir", new File(data, "sub").getPath(), "-separateKeyTables", "true", "-rdb", db);
		assertEquals("[{URL=\"file:" + data + "/sub/s2.imdi\"}]", hits(search(db, "Session.MDGroup.Content.Genre=\"Narrative\"")).toString());
	}

	/**
	 * The tables written out twice keep one row each, a closed log takes no more lines, and all
	 * tables are dropped with the master among them.
	 */
	@Test
	public void tables() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rdbtable", "sa", "");
		File log = new File(tmp, "tables.log");
		RDBTable.setLogFile(log);
		RDBTable master = RDBTable.get(c, "T", 1);
		RDBTable child = RDBTable.get(c, "C", 2);
		Vector ids = new Vector();
		ids.add("0");
		master.insert("Name", "a", "VARCHAR(16)", ids);
		ids.add("0");
		child.insert("Role", "b", "VARCHAR(16)", ids);
		RDBTable.flushInserts();
		RDBTable.flushInserts();
		ResultSet rs = c.createStatement().executeQuery("SELECT (SELECT COUNT(*) FROM T), (SELECT COUNT(*) FROM C) FROM (VALUES(0))");
		rs.next();
		assertEquals("1 1", rs.getInt(1) + " " + rs.getInt(2));

		RDBTable.closeLog();
		RDBTable.drop(c, "Gone");
		assertTrue(new String(Files.readAllBytes(log.toPath())).indexOf("Gone") == -1);

		master.dropAll();
		rs = c.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
		assertTrue("all dropped", !rs.next());
		c.close();
	}

	/**
	 * A database of a server named by its host alone; one search object for a search on
	 * participants and then one without; a server that does not answer.
	 */
	@Test
	public void server() throws Exception {
		String db = new File(tmp, "server/imdi").getPath();
		imdi2rdb("-dir", new File(data, "sub").getPath(), "-rdb", db);
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		org.hsqldb.server.Server server = new org.hsqldb.server.Server();
		server.setAddress("127.0.0.1");
		server.setPort(port);
		server.setDatabaseName(0, "");
		server.setDatabasePath(0, "file:" + db);
		server.setSilent(true);
		server.setNoSystemExit(true);
		server.start();
		try {
			IMDIJDBSearch s = new IMDIJDBSearch(null);
			s.setSearchService("jdbc:hsqldb:hsql://127.0.0.1:" + port);
			String s2 = "{URL=\"file:" + data + "/sub/s2.imdi\"}";
			assertEquals("[" + s2 + ";{ Code=\"AN\"}]", hits(search(s, "Session.MDGroup.Actors.Actor(1).Role=\"Speaker\"")).toString());
			assertEquals("[" + s2 + "]", hits(search(s, "Session.Title=\"*tale\"")).toString());
		} finally {
			server.shutdown();
		}

		IMDIJDBSearch s = new IMDIJDBSearch(null);
		s.setSearchService("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/imdi");
		Vector lines = search(s, "Session.Title=\"*tale\"");
		assertTrue(lines.toString(), lines.size() > 1 && ((String) lines.get(0)).startsWith("#ERROR"));
	}
}
