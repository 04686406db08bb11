/*
 * Drives the metadata search window against each back end: local service files, an HSQLDB
 * database, a search server and an eXist XML database. setUp sets a temporary folder as user.home,
 * starts BCApp and Browser, and builds one shared window on the Swing thread. tearDown shuts eXist
 * down if a test opened it and disposes the window. The search helper fills in the service and
 * query, clicks Search, polls until the button is enabled again, and reduces each hit to file name
 * plus codes. The basket tests replace tool with a window built on a BrowseTool and put the
 * standalone one back in finally, so later tests see the original window.
 */
package mpi.metadata.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import mpi.bc.BCApp;
import mpi.bc.Browser;
import mpi.bc.BrowseTool;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.Resource;
import org.xmldb.api.modules.CollectionManagementService;

/**
 * The search window (under Xvfb) with each back end, on the sessions of src/test/resources/search.
 */
public class MDSearchToolTest {
	static File data = new File("src/test/resources/search").getAbsoluteFile();
	static File tmp;
	static MDSearchTool tool;
	/**
	 * xmldb stays null unless xmlDatabaseSearch ran, and tearDown only shuts eXist down when it is
	 * set.
	 */
	static Collection xmldb = null;

	@BeforeClass
	public static void setUp() throws Exception {
		tmp = Files.createTempDirectory("mdsearch").toFile();
		// user.home is set before BCApp.init and Browser.initSt run, so both see the temporary
		// folder as home.
		System.setProperty("user.home", tmp.getPath());
		BCApp.init();
		Browser.initSt();
		// invokeAndWait ensures tool is assigned before any test runs.
		SwingUtilities.invokeAndWait(() -> tool = new MDSearchTool(null, MDSearchConfig.get(), ""));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (xmldb != null) {
			// The shutdown method is looked up on the service's runtime class and called by
			// reflection, since the shown type is Object.
			Object manager = xmldb.getService("DatabaseInstanceManager", "1.0");
			manager.getClass().getMethod("shutdown").invoke(manager);
		}
		SwingUtilities.invokeAndWait(() -> tool.dispose());
	}

	/**
	 * Clicks Search for service and query (null: the query the rows wrote); returns the hits as
	 * file name and codes.
	 */
	static Vector search(String service, String query) throws Exception {
		// The service field and query panel are set, and the button clicked, in one Swing task. A
		// null query keeps the line the path rows already wrote.
		SwingUtilities.invokeAndWait(() -> {
			tool._searchFileField.setText(service);
			if (query != null) tool._textPanel.setText(query);
			tool._search_button.doClick();
		});
		// The loop polls every 100 ms, at most 600 times (60 seconds), and treats the button being
		// enabled again as the end of the search.
		for (int i = 0; i < 600 && !tool._search_button.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue("search finished", tool._search_button.isEnabled());
		// An empty task lets events already queued on the Swing thread run before searchResults is
		// read.
		SwingUtilities.invokeAndWait(() -> {});
		Vector hits = new Vector();
		for (int i = 0; i < tool.searchResults.size(); i++) {
			MDSearchResult r = tool.searchResults.get(i);
			// Each hit becomes the text after the last '/' plus its codes, with whitespace runs
			// collapsed. For example, "file:/d/s1.imdi" with codes " Code=\"BO\"" gives "s1.imdi
			// Code=\"BO\"".
			hits.add((r.urlstr.substring(r.urlstr.lastIndexOf('/') + 1) + r.codes).replaceAll("\\s+", " "));
		}
		return hits;
	}

	/**
	 * The search file of the test corpus under the name, made as the browser's "Create Service
	 * Files" makes it.
	 */
	static File serviceFiles(String name) throws Exception {
		File dbf = new File(BCApp.searchDir, name + ".imdi.dbf");
		// The perl script gets the corpus file, an empty argument, the .hry and .dbf paths, and
		// two more empty arguments. An exit code other than 0 fails the test.
		File script = BCApp.checkScript("CreateCorpusStructures.pl", "", "/mpi/metadata/search/CreateCorpusStructures.pl");
		Process p = new ProcessBuilder("perl", script.getPath(), new File(data, "corpus.imdi").getPath(), "",
				BCApp.searchDir + "/" + name + ".imdi.hry", dbf.getPath(), "", "").inheritIO().start();
		assertEquals(0, p.waitFor());
		return dbf;
	}

	static MDSearchTool.QueryUIitem row(int i) {
		return (MDSearchTool.QueryUIitem) tool.qitems.get(i);
	}

	static void choose(int hidx, String tag) {
		// The combo box is the first component of row 0's path item at index hidx. Every item
		// whose text equals tag is selected in turn, so the last match wins.
		JComboBox cb = (JComboBox) ((MDPathItemComponent) row(0).comboBoxes.get(hidx)).getComponent(0);
		for (int i = 0; i < cb.getItemCount(); i++) {
			if (cb.getItemAt(i).toString().equals(tag)) cb.setSelectedIndex(i);
		}
	}

	/**
	 * The search is depth-first through nested containers. It returns the first JButton with
	 * exactly this text, or null.
	 */
	static JButton button(Component c, String text) {
		if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
			JButton b = button(((Container) c).getComponent(i), text);
			if (b != null) return b;
		}
		return null;
	}

	/**
	 * Service files made as the browser's "Create Service Files" makes them, the query built with
	 * the path choosers and the Age field, the hits saved as a result corpus.
	 */
	@Test
	public void localSearch() throws Exception {
		File dbf = serviceFiles("corpus");
		SwingUtilities.invokeAndWait(() -> {
			// Levels 1, 2 and 4 give the path Session.MDGroup.Actors.Actor(1).Age. The age "3;6"
			// is 3 + 6/12 = 3.5, and postActionEvent makes the field write its line.
			choose(1, "MDGroup");
			choose(2, "Actors");
			choose(4, "Age");
			IMDIAgeValueField age = (IMDIAgeValueField) row(0).valueField;
			age.op1.setSelectedItem(">");
			age.value1.setText("3;6");
			age.value1.postActionEvent();
		});
		assertEquals("Session.MDGroup.Actors.Actor(1).Age=\">3.5\"\n", tool._textPanel.getText());
		assertEquals("[s1.imdi Code=\"BO\", s2.imdi Code=\"AN\"]", search(dbf.getPath(), null).toString());

		SwingUtilities.invokeAndWait(() -> {
			tool._nameField.setText("older");
			button(tool.getContentPane(), "Save results in:").doClick();
		});
		// The saved corpus is read as ISO-8859-1, and its first hit is linked as "result 0".
		String corpus = new String(Files.readAllBytes(new File(MDSearchConfig.getSearchResultsDir(), "older.imdi").toPath()), "ISO-8859-1");
		assertTrue(corpus, corpus.indexOf("<CorpusLink Name=\"result 0\">file:" + data + "/s1.imdi</CorpusLink>") != -1);
		assertTrue(corpus, corpus.indexOf("SearchService=\"" + dbf.getPath() + "\"") != -1);
		// standalone the search runs on the structure the browser's start made current
		assertTrue(corpus, corpus.indexOf("CorpusStructureService=\"" + Browser.defCorpusStructure + "\"") != -1);

		// a search file in a folder whose name has a space
		File spaced = new File(tmp, "a folder/corpus.imdi.dbf");
		// The copy lives under "a folder", so the search must cope with a space in the service
		// path.
		spaced.getParentFile().mkdirs();
		Files.copy(dbf.toPath(), spaced.toPath());
		assertEquals("[s1.imdi Code=\"BO\", s2.imdi Code=\"AN\"]", search(spaced.getPath(), null).toString());

		// in a browser's basket, as its node names it, the saved corpus gives the same sessions
		Constructor id = Class.forName("mpi.bc.BCNodeId").getDeclaredConstructor(String.class, String.class,
				String.class, String.class, String.class, String.class);
		id.setAccessible(true);
		BrowseTool browser = new BrowseTool();
		browser.getSelectedNodes().add(id.newInstance("older", "file:" + new File(MDSearchConfig.getSearchResultsDir(), "older.imdi"),
				dbf.getPath(), Browser.defCorpusStructure.toString(), "mpi.bc.SrchCorpusBCnode", null));
		// The standalone window is kept and restored in finally, even when the assert fails, so
		// later tests use it again.
		MDSearchTool standalone = tool;
		SwingUtilities.invokeAndWait(() -> tool = new MDSearchTool(browser, MDSearchConfig.get(), ""));
		try {
			assertEquals("[s1.imdi Code=\"BO\", s2.imdi Code=\"AN\"]",
					search(dbf.getPath(), "Session.MDGroup.Actors.Actor(1).Age=\">3.5\"\n").toString());
		} finally {
			SwingUtilities.invokeAndWait(() -> { tool.dispose(); browser.dispose(); });
			tool = standalone;
		}
	}

	/**
	 * Basket nodes whose services overlap: each service searches the sessions of the nodes that
	 * name it, and no more.
	 */
	@Test
	public void basketDomains() throws Exception {
		// The two searches are saved as corpora "talk" (s1 only) and "tale" (s2 only), which the
		// basket nodes below point at.
		File dbf = serviceFiles("domains");
		assertEquals("[s1.imdi]", search(dbf.getPath(), "Session.Title=\"Talk*\"\n").toString());
		SwingUtilities.invokeAndWait(() -> {
			tool._nameField.setText("talk");
			button(tool.getContentPane(), "Save results in:").doClick();
		});
		assertEquals("[s2.imdi]", search(dbf.getPath(), "Session.Title=\"*tale\"\n").toString());
		SwingUtilities.invokeAndWait(() -> {
			tool._nameField.setText("tale");
			button(tool.getContentPane(), "Save results in:").doClick();
		});

		Constructor id = Class.forName("mpi.bc.BCNodeId").getDeclaredConstructor(String.class, String.class,
				String.class, String.class, String.class, String.class);
		id.setAccessible(true);
		BrowseTool browser = new BrowseTool();
		// the same file under two names, so two services
		browser.getSelectedNodes().add(id.newInstance("tale", "file:" + new File(MDSearchConfig.getSearchResultsDir(), "tale.imdi"),
				dbf.getPath() + ";file:" + dbf.getPath(), Browser.defCorpusStructure.toString(), "mpi.bc.SrchCorpusBCnode", null));
		browser.getSelectedNodes().add(id.newInstance("talk", "file:" + new File(MDSearchConfig.getSearchResultsDir(), "talk.imdi"),
				dbf.getPath(), Browser.defCorpusStructure.toString(), "mpi.bc.SrchCorpusBCnode", null));
		MDSearchTool standalone = tool;
		SwingUtilities.invokeAndWait(() -> tool = new MDSearchTool(browser, MDSearchConfig.get(), ""));
		try {
			// s2 is found twice because the "tale" node names two services, and the "talk" node's
			// service finds s1 once. The hits are sorted so the check does not depend on which
			// service answers first.
			Vector hits = search(dbf.getPath(), "Session.MDGroup.Actors.Actor(1).Age=\">3.5\"\n");
			Collections.sort(hits);
			assertEquals("[s1.imdi Code=\"BO\", s2.imdi Code=\"AN\", s2.imdi Code=\"AN\"]", hits.toString());
		} finally {
			SwingUtilities.invokeAndWait(() -> { tool.dispose(); browser.dispose(); });
			tool = standalone;
		}
	}

	@Test
	public void databaseSearch() throws Exception {
		// IMDI2RDB runs in a child process on the test class path and writes an HSQLDB file
		// database for the corpus.
		String db = new File(tmp, "rdb/imdi").getPath();
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "mpi.metadata.search.IMDI2RDB",
				"-init", new File(data, "corpus.imdi").getPath(), "-root", data.getPath(), "-rdb", db).inheritIO().start();
		assertEquals(0, p.waitFor());
		// Actor(1) and Actor(2) are separate actors, so the female actor and the interviewer may
		// be different people in s1.
		assertEquals("[s1.imdi Code=\"KI\"]", search("jdbc:hsqldb:file:" + db,
				"Session.MDGroup.Actors.Actor(1).Sex=\"Female\"\nSession.MDGroup.Actors.Actor(2).Role=\"Interv*\"\n").toString());
	}

	@Test
	public void remoteSearch() throws Exception {
		// Port 0 is passed to start, and the returned string is used directly as the search
		// service.
		String service = IMDISearchServer.start(0, new File(data, "corpus.imdi").getPath());
		assertEquals("[s2.imdi]", search(service, "Session.MDGroup.Keys.Key={\"Dialect\",\"South\"}\n").toString());
		assertEquals("file:" + data + "/sub/s2.imdi", tool.searchResults.get(0).urlstr);
	}

	@Test
	public void xmlDatabaseSearch() throws Exception {
		// eXist's data and journal folders point into the temporary folder before the database
		// class is built by name and registered.
		System.setProperty("org.exist.db-connection.files", new File(tmp, "exist").getPath());
		System.setProperty("org.exist.db-connection.recovery.journal-dir", new File(tmp, "exist").getPath());
		Database exist = (Database) Class.forName("org.exist.xmldb.DatabaseImpl").getDeclaredConstructor().newInstance();
		exist.setProperty("create-database", "true");
		DatabaseManager.registerDatabase(exist);
		xmldb = DatabaseManager.getCollection("xmldb:exist:///db", "admin", "");
		Collection imdi = ((CollectionManagementService) xmldb.getService("CollectionManagementService", "1.0")).createCollection("imdi");
		Collection sub = ((CollectionManagementService) imdi.getService("CollectionManagementService", "1.0")).createCollection("sub");
		store(imdi, "s1.imdi");
		store(sub, "sub/s2.imdi");
		// The range ">4.5&&<4.6" matches only the first actor of s2.
		assertEquals("[s2.imdi]", search("xmldb:exist:///db/imdi",
				"Session.Title=\"*tale\"\nSession.MDGroup.Actors.Actor(1).Age=\">4.5&&<4.6\"\n").toString());
		// the lines on Actor(1) are conditions on one actor, Actor(2) is another one
		assertEquals("[]", search("xmldb:exist:///db/imdi",
				"Session.MDGroup.Actors.Actor(1).Name=\"Bob\"\nSession.MDGroup.Actors.Actor(1).Sex=\"Female\"\n").toString());
		assertEquals("[s1.imdi]", search("xmldb:exist:///db/imdi",
				"Session.MDGroup.Actors.Actor(1).Sex=\"Female\"\nSession.MDGroup.Actors.Actor(2).Role=\"Interv*\"\n").toString());
	}

	static void store(Collection c, String name) throws Exception {
		// The resource takes the file's own name, the part after the last '/', while its content
		// comes from the path under data.
		Resource r = c.createResource(name.substring(name.lastIndexOf('/') + 1), "XMLResource");
		r.setContent(new File(data, name));
		c.storeResource(r);
	}

	/**
	 * + adds a row and its line, - takes both away; a new profile leaves one row of its own.
	 */
	@Test
	public void rows() throws Exception {
		// + on row 0 adds row 1 and a second query line, and - on row 1 removes both again.
		SwingUtilities.invokeAndWait(() -> row(0).opPanel._newQueryButton.doClick());
		assertEquals(2, tool._textPanel.getText().split("\n").length);
		SwingUtilities.invokeAndWait(() -> row(1).opPanel._deleteQueryButton.doClick());
		assertEquals(1, tool._textPanel.getText().split("\n").length);
		// changeSearchConfig is called by reflection with the default profile, and it leaves one
		// empty Session.Name line.
		Method change = MDSearchTool.class.getDeclaredMethod("changeSearchConfig", MDSearchConfig.class);
		change.setAccessible(true);
		change.invoke(tool, MDSearchConfig.get(MDSearchTool.defSearchProfile, false));
		assertEquals("Session.Name=\"\"\n", tool._textPanel.getText());
	}

	/**
	 * A hit is "url" or {URL="url"}, with codes after ";"; relative urls get the root of the
	 * service's kind.
	 */
	@Test
	public void hitLines() throws Exception {
		// The engines are built directly and fed lines by hand, with no search run. The
		// "$...CORPUSROOT" and "#" lines add no hits, which is why three results come from seven
		// lines.
		MDSearchResults results = new MDSearchResults();
		Field service = MDSearchEngine.class.getDeclaredField("currentSearchService");
		service.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			MDSearchEngine local = new MDSearchEngine(tool, "/db/index.dbf", null, "", null, tool._resultPanel, results);
			setField(service, local, "/db/index.dbf");
			local.stdUnsyncedOut("$LOCAL_CORPUSROOT='data'");
			local.stdUnsyncedOut("# comment");
			local.stdUnsyncedOut("\"sub//s1.imdi\"");
			local.stdUnsyncedOut("{URL=\"file:/c/s2.imdi\"};{Code=\"A\" Code=\"B\"}");
			MDSearchEngine remote = new MDSearchEngine(tool, "http://h/s", null, "", null, tool._resultPanel, results);
			setField(service, remote, "http://h/s");
			remote.stdUnsyncedOut("$LOCAL_CORPUSROOT='data'");
			remote.stdUnsyncedOut("$REMOTE_CORPUSROOT='http://h/c/'");
			remote.stdUnsyncedOut("s3.imdi;{Code=\"C\"}");
		});
		assertEquals(3, results.size());
		// The local root 'data' is resolved against the folder of "/db/index.dbf", and
		// "sub//s1.imdi" joins it with a single slash.
		assertEquals("file:/db/data/sub/s1.imdi", results.get(0).urlstr);
		assertEquals("", results.get(0).codes);
		assertEquals("file:/c/s2.imdi", results.get(1).urlstr);
		assertEquals(" Code=\"A\" Code=\"B\"", results.get(1).codes);
		assertEquals("http://h/c/s3.imdi", results.get(2).urlstr);
	}

	/**
	 * The service the engine's execute sets.
	 */
	static void setField(Field f, Object o, Object v) {
		// The checked IllegalAccessException is wrapped because the Runnable lambdas this is
		// called from cannot throw it.
		try {
			f.set(o, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
