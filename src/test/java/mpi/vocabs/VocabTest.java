/*
 * Tests vocabularies loaded from files, over HTTP and from the cache, checked through
 * ControlledVocabulary and managed in the IMDIVocabOverview dialog. setUp starts an embedded HTTP
 * server on a free loopback port and sets it as the JVM's HTTP proxy. Requests to any http host
 * therefore reach this server, which answers with the file mapped to the request path in served,
 * or with 404. Tests add entries to served just before a fetch and remove them after, so later
 * reads must come from the cache or from bundled copies. All tests share one temporary cache
 * directory.
 */
package mpi.vocabs;

import static mpi.metadata.util.UtilHelpersTest.sortOn;
import static mpi.metadata.util.UtilHelpersTest.waitForDialog;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mpi.bc.BCApp;
import mpi.metadata.tools.cveditor.CVEditor;
import mpi.metadata.tools.mdeditor.app.gui.Context;
import mpi.metadata.util.ControlledVocabulary;
import mpi.metadata.util.IMDICacheUpdatePreferrencesPanel;
import mpi.metadata.util.IsleNode;
import mpi.metadata.util.PreferenceController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Vocabularies as the editors and the browser use them. A local server, set as the HTTP proxy,
 * stands for the vocabulary host "cv.test".
 */
public class VocabTest {
	static File tmp;
	static HttpServer server;
	/**
	 * Keys are request paths such as /cv/Birds.xml; the handler looks them up on each request, so
	 * entries take effect at once.
	 */
	static Hashtable served = new Hashtable(); // path -> file
	static File colours = new File("src/test/resources/util/Colours.xml");

	@BeforeClass
	public static void setUp() throws Exception {
		tmp = Files.createTempDirectory("vocab").toFile();
		BCApp.cacheDir = tmp.getPath();
		IMDIVocab.setCacheDir(tmp.getPath());
		// Built from the vocabulary cache directory, so it must follow setCacheDir.
		BCApp.saveDirLocal = IMDIVocab.getCVCacheDir() + File.separator + "local";
		// Port 0 lets the system pick a free port, which is read back below for the proxy
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File f = (File) served.get(ex.getRequestURI().getPath());
				if (f == null) {
					// A body length of -1 sends the 404 with no body.
					ex.sendResponseHeaders(404, -1);
				} else {
					byte[] b = Files.readAllBytes(f.toPath());
					// The same fixed Last-Modified header goes with every file served.
					ex.getResponseHeaders().add("Last-Modified", "Wed, 01 Jan 2031 00:00:00 GMT");
					ex.sendResponseHeaders(200, b.length);
					ex.getResponseBody().write(b);
				}
				ex.close();
			}
		});
		server.start();
		// Java's HTTP URL connections read these standard properties, so every http host name is
		// routed to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@AfterClass
	public static void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void fileVocabularyIsReadWithItsEntries() throws Exception {
		IMDIVocab v = IMDIVocab.get(colours.toURI().toString());
		assertTrue(v.getStatus());
		assertEquals("Colours", v.getName());
		// The URL reported is the one written inside the vocabulary, not the file path it was read
		// from.
		assertEquals("http://cv.test/cv/Colours.xml", v.getURL().toString());
		// a missing Tag makes the name the value; descriptions come from the entry text
		assertEquals("[red, green, light blue]", v.getNameEntries().toString());
		assertEquals("[rood, green, lichtblauw]", v.getValueEntries().toString());
		assertEquals("the colour of grass", v.getComment("green"));
		// FollowUp is resolved against the vocabulary's own URL
		assertEquals(new File(colours.getAbsoluteFile().getParentFile(), "Shades.xml").toURI().toString()
				.replace("file:///", "file:/"), v.getFollowUp("rood"));
		// valueToTag maps a name entry to its value entry in the vocabulary at that URL.
		assertEquals("lichtblauw", IMDIVocab.valueToTag("light blue", "http://cv.test/cv/Colours.xml"));
		Vector ce = CVentry.getCVentries(v);
		assertEquals("red", ce.elementAt(0).toString());
		// a value that is not in the vocabulary has no comment
		assertEquals("green -> the colour of grass\npink -> \n", v.getDescriptionList("green, pink"));
	}

	@Test
	public void httpVocabularyIsCachedAndReadOfflineFromTheCache() throws Exception {
		served.put("/cv/Birds.xml", colours);
		IMDIVocab v = IMDIVocab.get("http://cv.test/cv/Birds.xml");
		assertTrue(v.getStatus());
		// The fetched copy is stored under the cache directory by host and then path.
		File cf = new File(IMDIVocab.getCVCacheDir(), "cv.test/cv/Birds.xml");
		assertTrue(cf.exists());
		served.remove("/cv/Birds.xml");
		// Dropping it from the in-memory table makes the next get load it again, this time from
		// the cache, since nothing is served there now.
		IMDIVocab.remove("http://cv.test/cv/Birds.xml");
		IMDIVocab w = IMDIVocab.get("http://cv.test/cv/Birds.xml");
		assertNotSame(v, w);
		// The served file was Colours, which holds three entries.
		assertEquals(3, w.size());
		// not served and not cached: the copy bundled with the program
		IMDIVocab b = IMDIVocab.get("http://local/Boolean.xml");
		assertEquals("[Unspecified, Unknown, true, false]", b.getValueEntries().toString());
	}

	/** Refresh fetches and reads the vocabulary again: it holds its entries once. */
	@Test
	public void refreshHoldsTheEntriesOnce() throws Exception {
		served.put("/cv/Colours.xml", colours);
		try {
			IMDIVocab v = IMDIVocab.get("http://cv.test/cv/Colours.xml");
			// refresh right after get must not append a second copy of each entry.
			v.refresh();
			assertEquals("[rood, green, lichtblauw]", v.getValueEntries().toString());
		} finally {
			served.remove("/cv/Colours.xml");
		}
	}

	@Test
	public void updateNowFetchesNewerCopiesIntoTheCache() throws Exception {
		// A cached copy holding three bytes; the assertion below expects the served Colours to
		// replace it.
		File cf = new File(IMDIVocab.getCVCacheDir(), "cv.test/upd/Colours.xml");
		cf.getParentFile().mkdirs();
		Files.write(cf.toPath(), "old".getBytes());
		cf.setLastModified(946684800000L);
		served.put("/upd/Colours.xml", colours);
		PreferenceController pc = new PreferenceController() {
			Hashtable p = new Hashtable();
			public String getProperty(String key) {return (String) p.get(key);}
			public void setProperty(String key, String value) {p.put(key, value);}
			public void preferenceChanged(mpi.metadata.util.PreferencesPanel panel) {}
		};
		IMDICacheUpdatePreferrencesPanel panel = IMDICacheUpdatePreferrencesPanel.getPreferencesPanel(pc, "vocabtest");
		// The NOW command runs the update; the assertions right after expect it to have finished
		// when actionPerformed returns.
		panel.actionPerformed(new ActionEvent(panel, 0, "NOW"));
		assertEquals(colours.length(), cf.length());
		assertNotNull(pc.getProperty("user.cacheupdate.date"));
	}

	@Test
	public void schemaNamedByHttpIsFetchedIntoTheSchemaCacheWhenAFileIsLoaded() throws Exception {
		File xsd = new File("src/main/resources/mpi/vocabs/CV/www.mpi.nl/IMDI/Schema/IMDI.xsd");
		served.put("/schema/IMDI.xsd", xsd);
		String s = new String(Files.readAllBytes(new File("src/test/resources/util/session.imdi").toPath()), "UTF-8");
		File f = new File(tmp, "remote.imdi");
		// Points the schema location at the proxied host, so loading the file makes the parser
		// fetch the schema.
		Files.write(f.toPath(), s.replace("./IMDI.xsd", "http://cv.test/schema/IMDI.xsd").getBytes("UTF-8"));
		assertNotNull(new mpi.metadata.util.XmlFile(f).getDocument());
		// Removed before SchemaCache.get, so the lengths match only if the copy cached during the
		// load is returned.
		served.remove("/schema/IMDI.xsd");
		File cf = SchemaCache.get("http://cv.test/schema/IMDI.xsd");
		assertEquals(xsd.length(), cf.length());
	}

	@Test
	public void closedVocabularyChecksValuesAndOffersCompletions() throws Exception {
		String link = colours.toURI().toString();
		ControlledVocabulary closed = new ControlledVocabulary(ControlledVocabulary.CLOSED_VOCABULARY, link);
		// Name entries match regardless of case, but a value entry such as rood and the empty
		// string are rejected.
		assertTrue(closed.isValidEntry("Light Blue"));
		assertFalse(closed.isValidEntry("rood"));
		assertFalse(closed.isValidEntry(""));
		// The error description quotes the offending value.
		assertTrue(closed.getError("/x", "pink").getErrorDescription().indexOf("pink") > 0);
		ControlledVocabulary list = new ControlledVocabulary(ControlledVocabulary.CLOSED_VOCABULARY_LIST, link);
		// The list type splits comma-separated values and requires each one to be valid.
		assertTrue(list.isValidEntry("red, green"));
		assertFalse(list.isValidEntry("red, pink"));
		assertTrue(new ControlledVocabulary(ControlledVocabulary.OPEN_VOCABULARY, link).isValidEntry("pink"));
		// getContext completes the item before the cursor: gr at position 2 becomes green, and in
		// the list only l after the last comma is completed, giving red, light blue.
		Context c = closed.getContext("gr", 2);
		assertEquals("green", c.context);
		Context l = list.getContext("red, l", 6);
		assertEquals("red, light blue", l.context);
		// Position 7 falls in the second item, which starts at index 5 after the four characters
		// of red and the comma and space.
		assertEquals(5, list.getItemSelectionAtPosition("red, green", 7).start);
	}

	@Test
	public void overviewDialogSortsShowsEntriesAddsAndHandsOnTheChoice() throws Exception {
		// A cached copy of Colours lets it be read without the server.
		File cached = new File(IMDIVocab.getCVCacheDir(), "cv.test/cv/Colours.xml");
		cached.getParentFile().mkdirs();
		Files.copy(colours.toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Both are loaded so that the overview built next can show a Colours row.
		IMDIVocab.get("http://local/CVList.xml");
		IMDIVocab.get("http://cv.test/cv/Colours.xml");
		final CVEditor editor = new CVEditor();
		final IMDIVocabOverview[] o = new IMDIVocabOverview[1];
		SwingUtilities.invokeAndWait(() -> {o[0] = new IMDIVocabOverview("ALL", editor); o[0].setVisible(true);});
		// table is read as a field of the overview, which lives in the same package.
		final JTable t = o[0].table;
		SwingUtilities.invokeAndWait(() -> {
			sortOn(t, 0);
		});
		int colourRow = -1;
		for (int i = 0; i < t.getRowCount(); i++) {
			// After the header click, column 0 must be in ascending string order.
			if (i > 0) assertTrue(("" + t.getValueAt(i - 1, 0)).compareTo("" + t.getValueAt(i, 0)) <= 0);
			if ("Colours".equals(t.getValueAt(i, 0))) colourRow = i;
		}
		final int row = colourRow;
		SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(row, row));
		// Queued rather than awaited, since the action opens a dialog that the test must find and
		// close from this thread.
		SwingUtilities.invokeLater(() -> o[0].actionPerformed(new ActionEvent(o[0], 0, "SHOWENTRIES")));
		final Dialog entries = (Dialog) waitForDialog("Vocab entries");
		JTable et = (JTable) find(entries, JTable.class);
		assertEquals("rood", et.getValueAt(0, 0));
		SwingUtilities.invokeAndWait(() -> entries.dispose());

		int before = t.getRowCount();
		SwingUtilities.invokeLater(() -> o[0].actionPerformed(new ActionEvent(o[0], 0, "ADDURL")));
		final Dialog add = (Dialog) waitForDialog("Vocab add");
		// Enters the file URI of Flowers and confirms with the default button, all on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(add, JTextField.class)).setText(new File("src/test/resources/util/Flowers.xml").toURI().toString());
			((javax.swing.JDialog) add).getRootPane().getDefaultButton().doClick();
		});
		// Empty task that lets events queued by the add run before the rows are counted.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(before + 1, t.getRowCount());

		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < t.getRowCount(); i++) if ("Colours".equals(t.getValueAt(i, 0))) t.setRowSelectionInterval(i, i);
			// OK with Colours selected hands the choice to the editor, which must then show its
			// name in the title.
			o[0].actionPerformed(new ActionEvent(o[0], 0, "OK"));
		});
		assertEquals("CV Editor: Colours", editor.getTitle());
		editor.dispose();
	}

	/**
	 * A cached vocabulary whose Link no longer answers is read from the cache with its local path:
	 * its row is still found by its URL.
	 */
	@Test
	public void overviewActsOnACachedVocabularyByItsURL() throws Exception {
		File cf = new File(IMDIVocab.getCVCacheDir(), "cv.test/gone/Gone.xml");
		cf.getParentFile().mkdirs();
		// A cached file whose Name and URL are rewritten to Gone, while nothing is served at that
		// URL.
		Files.write(cf.toPath(), new String(Files.readAllBytes(colours.toPath()), "UTF-8").replace("Name=\"Colours\"", "Name=\"Gone\"")
				.replace("http://cv.test/cv/Colours.xml", "http://cv.test/gone/Gone.xml").getBytes("UTF-8"));
		final IMDIVocabOverview[] o = new IMDIVocabOverview[1];
		SwingUtilities.invokeAndWait(() -> {
			o[0] = new IMDIVocabOverview("ALL", new CVEditor());
			o[0].setVisible(true);
			// READCACHE loads the vocabularies found in the cache directory into the overview.
			o[0].actionPerformed(new ActionEvent(o[0], 0, "READCACHE"));
		});
		final JTable t = o[0].table;
		SwingUtilities.invokeAndWait(() -> select(t, "Gone"));
		// Column 2 begins with the vocabulary's URL followed by a newline.
		assertTrue(("" + t.getValueAt(t.getSelectedRow(), 2)).startsWith("http://cv.test/gone/Gone.xml\n"));
		SwingUtilities.invokeLater(() -> o[0].actionPerformed(new ActionEvent(o[0], 0, "SHOWENTRIES")));
		final Dialog entries = (Dialog) waitForDialog("Vocab entries");
		assertEquals("rood", ((JTable) find(entries, JTable.class)).getValueAt(0, 0));
		SwingUtilities.invokeAndWait(() -> entries.dispose());
		// a sort after the choice: Remove finds no row chosen
		final int rows = t.getRowCount();
		SwingUtilities.invokeAndWait(() -> {
			select(t, "Gone");
			sortOn(t, 2);
			o[0].actionPerformed(new ActionEvent(o[0], 0, "REMOVE"));
		});
		assertEquals(rows, t.getRowCount());
		// Selected with no sort afterwards, Remove deletes the row, the in-memory table entry and
		// the cached file.
		SwingUtilities.invokeAndWait(() -> {
			select(t, "Gone");
			o[0].actionPerformed(new ActionEvent(o[0], 0, "REMOVE"));
		});
		assertEquals(rows - 1, t.getRowCount());
		assertNull(IMDIVocab.getVocabHashtable().get("http://cv.test/gone/Gone.xml"));
		assertFalse(cf.exists());
		o[0].dispose();
	}

	/** OK in the overview of a keys panel hands the chosen bundled vocabulary to the panel. */
	@Test
	public void keysPanelGetsTheChosenLocalVocabulary() throws Exception {
		IMDIVocab.get("http://local/Boolean.xml");
		final Vector got = new Vector();
		SwingUtilities.invokeAndWait(() -> {
			// An OKCANCEL overview built for a keys panel with no further owner; OK passes the
			// chosen vocabulary to addNewVocab.
			IMDIVocabOverview o = new IMDIVocabOverview("OKCANCEL", new KeysPanelType() {
				public void addNewVocab(Object v) {got.add(v);}
			}, null);
			select(o.table, "Boolean");
			o.actionPerformed(new ActionEvent(o, 0, "OK"));
		});
		assertEquals(1, got.size());
		// The panel receives a node carrying Link and Type attributes, not the vocabulary object.
		IsleNode key = (IsleNode) got.elementAt(0);
		assertEquals("http://local/Boolean.xml", key.getIsleAttribute("Link").getValue());
		assertEquals("ClosedVocabulary", key.getIsleAttribute("Type").getValue());
	}

	static void select(JTable t, String name) {
		// Selects the last row whose first column equals the name, and leaves the selection
		// unchanged if none does.
		for (int i = 0; i < t.getRowCount(); i++) if (name.equals(t.getValueAt(i, 0))) t.setRowSelectionInterval(i, i);
	}

	/**
	 * Depth-first search that returns the first component of the given class, or null if there is
	 * none.
	 */
	static Component find(Container c, Class k) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x)) return x;
			if (x instanceof Container) {
				Component y = find((Container) x, k);
				if (y != null) return y;
			}
		}
		return null;
	}
}
