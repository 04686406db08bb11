package mpi.metadata.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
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
		Vector lines = new Vector();
		IMDIJDBSearch s = new IMDIJDBSearch(null);
		s.setSearchService("jdbc:hsqldb:file:" + db);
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
}
