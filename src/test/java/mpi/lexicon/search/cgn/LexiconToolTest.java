/*
 * Drives the lexicon tool on the test lexica: searching both lexica, passing a selected entry to
 * the content search and the statistics, and writing entries that are read back. Setup sets the
 * current corpus structure from cgn.hry and clears BrowseTool's static current browse tool through
 * reflection, then shows the single LexiconTool on the event thread. The helpers find components
 * by type and text, click buttons and run a search on the event thread. The second test writes
 * entries with LexiconMarshaller and compares what CGNLexicon.read returns with the original
 * entries.
 */
package mpi.lexicon.search.cgn;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mpi.bc.BrowseTool;
import mpi.bc.CorpusStructure;
import mpi.lexicon.search.LexiconComplexEntry;
import mpi.lexicon.search.LexiconEntry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lexicon tool on the lexica of the test corpus (run under Xvfb).
 */
public class LexiconToolTest {
	static LexiconTool tool;
	static File lexiconDir;

	@BeforeClass
	public static void open() throws Exception {
		lexiconDir = new File(LexiconToolTest.class.getResource("/cgn/lexicon").toURI());
		CorpusStructure.setCurrent(CorpusStructure.get(LexiconToolTest.class.getResource("/cgn/cgn.hry").toString()));
		// the corpus tools take their selection from the last browser window; there is none here
		Field current = BrowseTool.class.getDeclaredField("currentBrowseTool");
		current.setAccessible(true);
		current.set(null, null);
		SwingUtilities.invokeAndWait(() -> {
			tool = LexiconTool.getInstance();
			tool.setVisible(true);
		});
	}

	/**
	 * Depth-first; a button matches by exact text, a text field by exact content, a label by text
	 * prefix; null if nothing matches.
	 */
	static Component find(Container c, Class type, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && ((AbstractButton) k).getText().equals(text))
				|| (k instanceof JTextField && ((JTextField) k).getText().equals(text))
				|| (k instanceof JLabel && ((JLabel) k).getText().startsWith(text)))) {
				return k;
			}
			if (k instanceof Container && (k = find((Container) k, type, text)) != null) {
				return k;
			}
		}
		return null;
	}

	static void click(String text) throws Exception {
		// Fails with a NullPointerException when no button has this text.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(tool, AbstractButton.class, text)).doClick());
	}

	/**
	 * Uses the first combo box and text field found, so the field name and pattern go to the
	 * search controls.
	 */
	static JTable search(String field, String pattern) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox) find(tool, JComboBox.class, null)).setSelectedItem(field);
			((JTextField) find(tool, JTextField.class, null)).setText(pattern);
		});
		click("Search");
		// The click has finished on the event thread before the table is read.
		return (JTable) find(tool, JTable.class, null);
	}

	/**
	 * Cell values each followed by '|'; multi-line cells keep their line breaks.
	 */
	static String row(JTable table, int row) {
		StringBuffer sb = new StringBuffer();
		for (int col = 0; col < table.getColumnCount(); col++) {
			sb.append(table.getValueAt(row, col)).append('|');
		}
		return sb.toString();
	}

	/**
	 * Polls up to 50 times at 100 ms for a showing JFrame with exactly this title; null when none
	 * appears.
	 */
	static Window window(String title) throws Exception {
		for (int i = 0; i < 50; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (windows[w].isShowing() && windows[w] instanceof JFrame && ((JFrame) windows[w]).getTitle().equals(title)) {
					return windows[w];
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void searchLexicaAndTheCorpusForAnEntry() throws Exception {
		click("Multi-word lexicon");
		JTable table = search("word", "fiets");
		assertEquals(1, table.getRowCount());
		// A multi-word entry shows its parts one per indented line in both the word and the tag
		// column.
		assertEquals("met de fiets|\n   met\n   de\n   fiets|\n   VZ(init)\n   LID(bep)\n   N(soort,ev)|500002|", row(table, 0));

		click("Standard lexicon");
		JTable standard = search("lemma", "GA+N");
		assertEquals(3, standard.getRowCount());
		assertEquals("ga|gaan|WW(pv,tgw,ev)|30559|", row(standard, 0));
		// Search in corpus stays disabled until a row is selected.
		assertFalse(find(tool, AbstractButton.class, "Search in corpus").isEnabled());
		SwingUtilities.invokeAndWait(() -> standard.setRowSelectionInterval(0, 0));
		// With Lexicon id chosen, the selected entry's id 30559 is what fills the content search's
		// field.
		click("Lexicon id");
		click("Search in corpus");
		Window searchFrame = window("CGN Content Search");
		assertNotNull(find(searchFrame, JTextField.class, "30559"));
		searchFrame.setVisible(false);

		// Counting uses the same selected entry; the label gives tokens, types and the count for
		// the id.
		click("Count in corpus");
		Window statistics = window("CGN Statistics");
		for (int i = 0; i < 50 && find(statistics, JLabel.class, "Tokens") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("Tokens: 65, types: 31, 30559: 4", ((JLabel) find(statistics, JLabel.class, "Tokens")).getText());
		statistics.setVisible(false);
	}

	@Test
	public void savedEntriesAreReadBack() throws Exception {
		File dir = Files.createTempDirectory("lexsubset").toFile();
		// Both DTD files are copied into the directory the subset is written to and read from.
		Files.copy(new File(lexiconDir, "lex.dtd").toPath(), new File(dir, "lex.dtd").toPath());
		Files.copy(new File(lexiconDir, "mlex.dtd").toPath(), new File(dir, "mlex.dtd").toPath());
		// Keys of the entries in lexicon 0 whose ort field matches "t.*".
		int[] keys = CGNLexicon.getInstance().search(0, "ort", "t.*");
		File file = new File(dir, "subset.lex");
		new LexiconMarshaller(tool, 0, new FileOutputStream(file)).marshall(keys);
		// False reads simple entries; the multi-word file below is read with true.
		Vector read = CGNLexicon.read(file, false);
		Object[] entries = CGNLexicon.getInstance().getLexiconEntry(0, keys);
		assertEquals(entries.length, read.size());
		// Entries are compared in order, field by field and by their id attribute nlid.
		for (int i = 0; i < entries.length; i++) {
			LexiconEntry a = (LexiconEntry) entries[i];
			LexiconEntry b = (LexiconEntry) read.get(i);
			assertEquals(a.fieldNames, b.fieldNames);
			for (int f = 0; f < a.fieldNames.size(); f++) {
				assertEquals(a.getFieldValue((String) a.fieldNames.get(f)), b.getFieldValue((String) a.fieldNames.get(f)));
			}
			assertEquals(a.getAttributeValue("id", "nlid"), b.getAttributeValue("id", "nlid"));
		}

		// text with markup characters and accents, in an entry of several words
		LexiconComplexEntry entry = new LexiconComplexEntry("mentry");
		entry.setFieldValue("ort", "rock & roll <caf\u00e9>");
		entry.setAttributeValue("lem", "lid", "7");
		entry.addPart("part");
		entry.setPartFieldValue("word", "rock");
		entry.addPart("part");
		entry.setPartFieldValue("word", "roll");
		file = new File(dir, "m.lex");
		// Writes a single entry to lexicon 1 between startDocument and endDocument.
		LexiconMarshaller marshaller = new LexiconMarshaller(tool, 1, new FileOutputStream(file));
		marshaller.startDocument();
		LexiconEntryMarshaller.marshall(entry, marshaller);
		marshaller.endDocument();
		LexiconComplexEntry back = (LexiconComplexEntry) CGNLexicon.read(file, true).get(0);
		// The ampersand, angle brackets and accent come back unchanged.
		assertEquals("rock & roll <caf\u00e9>", back.getFieldValue("ort"));
		assertEquals("7", back.getAttributeValue("lem", "lid"));
		assertEquals(2, back.getNumberOfParts());
		assertEquals("roll", back.getPartFieldValue("word", 1));
	}
}
