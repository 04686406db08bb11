/*
 * Runs the content search window on the test corpus and checks its hits, restricted search with
 * back and forward, opening a transcription, a saved result corpus and word counts. Setup points
 * the cache and script directories into a fresh temporary directory and sets the current corpus
 * structure from cgn.hry. After that it creates the frame on the event thread. The frame and its
 * engine are static and shared by all tests, and each test reads the results of the search it ran
 * itself. The search helper sets the query, starts the search and polls the save action, whose
 * return to enabled is taken as the end of the search.
 */
package mpi.eudico.search.advanced;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mpi.bc.BCApp;
import mpi.bc.CorpusList;
import mpi.bc.CorpusStructure;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the content search window on the test corpus, searched with the perl script
 * (run under Xvfb).
 */
public class ContentSearchTest {
	/**
	 * The single frame and the engine holding the results of the last search.
	 */
	static CGNSearchFrame frame;
	static SearchEngine engine;

	@BeforeClass
	public static void open() throws Exception {
		File cache = Files.createTempDirectory("cgncache").toFile();
		// Result corpora saved by the tests land under SEARCH in this temporary cache directory.
		BCApp.cacheDir = cache.getPath();
		BCApp.scriptDir = new File(cache, "perl").getPath();
		new File(BCApp.scriptDir).mkdirs();
		// The corpus structure is made current before the frame is created.
		CorpusStructure.setCurrent(CorpusStructure.get(ContentSearchTest.class.getResource("/cgn/cgn.hry").toString()));
		SwingUtilities.invokeAndWait(() -> frame = CGNSearchFrame.getInstance(null));
		engine = CGNSearchFrame.getSearchEngine();
	}

	static Query query(FieldType field, String pattern) {
		Query query = new Query();
		// One exact, non-regex constraint at index 0 with both bounds 0 in words.
		query.addConstraint(new Constraint(0, new CGNType(), field, pattern, "0", "0", "w", null, false, true, null));
		return query;
	}

	/** Searches as the Search button does and waits until the window is back in Search mode. */
	static void search(Query query) throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.queryPanel.setQuery(query));
		frame.startSearch();
		// At most 200 polls of 100 ms, 20 seconds, for the save action to be enabled again.
		for (int i = 0; i < 200 && !frame.saveAction.isEnabled(); i++) {
			Thread.sleep(100);
		}
		// Flushes pending event-thread work so the result panel is updated before it is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(frame.saveAction.isEnabled());
	}

	/**
	 * One line per hit: utterance id, a space and the text with its hit words in brackets.
	 */
	static String texts() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < engine.getNumberOfResults(); i++) {
			sb.append(engine.getResult(i).getUtteranceID()).append(' ').append(engine.getResult(i).text).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Depth-first; with start null any component of the type matches, otherwise a label whose text
	 * starts with it or a button with exactly that text.
	 */
	static Component find(Container c, Class type, String start) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k) && (start == null || (k instanceof JLabel && ((JLabel) k).getText().startsWith(start))
				|| (k instanceof JButton && ((JButton) k).getText().equals(start)))) {
				return k;
			}
			if (k instanceof Container && (k = find((Container) k, type, start)) != null) {
				return k;
			}
		}
		return null;
	}

	/**
	 * Polls up to 50 times at 100 ms; with title null any showing window of the type matches,
	 * otherwise a JFrame with exactly that title.
	 */
	static Window window(Class type, String title) throws Exception {
		for (int i = 0; i < 50; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (type.isInstance(windows[w]) && windows[w].isShowing() && (title == null ||
					(windows[w] instanceof JFrame && ((JFrame) windows[w]).getTitle().equals(title)))) {
					return windows[w];
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void searchWithTwoConstraints() throws Exception {
		Query query = query(CGNType.ORT, "de");
		// LEM "fiets" at distance 1 to 1 from constraint 0, so each hit shows [de] directly
		// followed by [fiets].
		query.addConstraint(new Constraint(1, new CGNType(), CGNType.LEM, "fiets", "1", "1", "w", null, false, true, null));
		search(query);
		// the files come in the order of a Hashtable: compare the hits sorted
		String[] hits = texts().split("\n");
		Arrays.sort(hits);
		assertEquals("[fn000250.2 nee ik neem altijd [de] [fiets] ., fn000250.3 met [de] [fiets] naar je werk ?, "
			+ "fv400123.2 ja ik ga met [de] [fiets] ., fv400123.3 ge gaat met [de] [fiets] ?]", Arrays.toString(hits));
		for (int i = 0; i < engine.getNumberOfResults(); i++) {
			if (engine.getResult(i).getUtteranceID().equals("fn000250.2")) {
				// In "nee ik neem altijd de fiets" de is word 5 and fiets word 6.
				assertArrayEquals(new int[] { 5, 6 }, engine.getResult(i).getHitWordNrs());
			}
		}
		assertEquals("Hits: 4", ((JLabel) find(frame.resultPanel, JLabel.class, "Hits:")).getText().trim());
	}

	@Test
	public void restrictedSearchBackAndForward() throws Exception {
		search(query(CGNType.ORT, "trein"));
		String trein = texts();
		assertEquals(3, engine.getNumberOfResults());
		// Turns restriction on, so the next search runs on the words of the current hits.
		SwingUtilities.invokeAndWait(() -> frame.restrictItem.doClick());
		try {
			// the nouns at the words of the current hits, not all nouns
			search(query(CGNType.POS, "N(soort,ev)"));
		} finally {
			// Turned off in finally so later tests do not inherit the restriction.
			SwingUtilities.invokeAndWait(() -> frame.restrictItem.doClick());
		}
		String nouns = texts();
		// The noun hits fall on the same utterances, with trein as the bracketed word.
		assertEquals(trein.replace("[trein]", "trein"), nouns.replace("[trein]", "trein"));
		assertTrue(nouns.indexOf("[trein]") > 0);
		// Back returns to the trein results and forward to the noun results.
		SwingUtilities.invokeAndWait(() -> frame.backAction.actionPerformed(null));
		assertEquals(trein, texts());
		SwingUtilities.invokeAndWait(() -> frame.forwardAction.actionPerformed(null));
		assertEquals(nouns, texts());
	}

	@Test
	public void openTranscriptionAtTheHit() throws Exception {
		search(query(CGNType.NLID, "135300"));
		assertEquals("fn000250.2", engine.getResult(0).getUtteranceID());
		// Posted without waiting; the viewer window is then polled for by title.
		SwingUtilities.invokeLater(() -> frame.handleResult(0, CGNSearchFrame.OPEN_TRANSCRIPTION));
		Window viewer = window(JFrame.class, "Transcription fn000250");
		JList list = (JList) find(viewer, JList.class, null);
		// The viewer selects the hit utterance, shown without brackets.
		assertEquals("fn000250.2 N01002 nee ik neem altijd de fiets .", list.getSelectedValue());
		viewer.dispose();
	}

	@Test
	public void resultCorpusIsSearchedAgain() throws Exception {
		search(query(CGNType.ORT, "trein"));
		// Run off the test thread so the name dialog it opens can be filled in while the call is
		// still running.
		new Thread(() -> CGNSearchFrame.saveMatchesAsCorpus()).start();
		Window dialog = window(JDialog.class, null);
		((JTextField) find(dialog, JTextField.class, null)).setText("treinen");
		SwingUtilities.invokeAndWait(() -> ((JButton) find(dialog, JButton.class, "OK")).doClick());
		File corpus = new File(BCApp.cacheDir, "SEARCH/treinen.imdi");
		// Polls up to 5 seconds for the file, then pauses another 200 ms before reading it.
		for (int i = 0; i < 50 && !corpus.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		String url = "file:" + corpus.getPath();
		assertTrue(CorpusStructure.isSpecialSearchResultCorpus(url));

		// the result corpus selected in the browser gives the search files of its sessions
		Constructor c = Class.forName("mpi.bc.BCNodeId").getDeclaredConstructor(String.class, String.class,
			String.class, String.class, String.class, String.class);
		c.setAccessible(true);
		Vector selection = new Vector();
		selection.add(c.newInstance("treinen", url, null, null, "mpi.bc.SrchCorpusBCnode", null));
		Vector files = CorpusStructure.getCurrent().getSearchFilesFromCorpora(new CorpusList(selection));
		// The three trein hits lie in two search files, so two files are returned.
		assertEquals(2, files.size());
		assertTrue(files.contains(engine.getResult(1).fileName));
		assertTrue(files.contains(engine.getResult(0).fileName));
	}

	@Test
	public void statisticsOfTheSelectedFiles() throws Exception {
		// Counts ORT "de" over the selected files on the event thread.
		SwingUtilities.invokeAndWait(() -> StatisticsPanel.getInstance(null).showCount("ORT", "de"));
		Window statistics = window(JFrame.class, "CGN Statistics");
		JLabel total = (JLabel) find(statistics, JLabel.class, "Tokens");
		// The totals label appears only once counting ends, so it is polled for.
		for (int i = 0; i < 50 && total == null; i++) {
			Thread.sleep(100);
			total = (JLabel) find(statistics, JLabel.class, "Tokens");
		}
		assertEquals("Tokens: 57, types: 36, DE: 8", total.getText());
		statistics.setVisible(false);
	}
}
