/*
 * Counts how often each word occurs in one tier and shows the counts in a table, sorted by count.
 * getInstance lazily creates a single shared window and points its data set at the caller's file
 * selection on every call. The Count button and showCount both go through actionPerformed. It
 * reads the controls, then builds a word -> Counter table on a SwingWorker, either by indexing
 * each selected file or by reading the tier's CountList. show then fills the table and the totals
 * line from that table.
 */
package mpi.eudico.search.advanced;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import mpi.bc.CGN_CORPUS;
import mpi.bc.CorpusStructure;
import mpi.bc.OurURL;
import mpi.metadata.util.SwingWorker;

/**
 * Counts the words of a tier, in the selected search files or, from the
 * CountList that CGNIndexer wrote, in the whole corpus. Words are counted as
 * the indexer counts them: upper cased, split at punctuation.
 */
public class StatisticsPanel extends JFrame implements ActionListener {
	/**
	 * The one window that every getInstance call shows; it is created on the first call and then
	 * reused.
	 */
	private static StatisticsPanel statisticsPanel = null;

	private final SearchableDataSet dataSet = new SearchableDataSet(new CGNType());
	private final JComboBox tierBox = new JComboBox(new CGNType().getFieldTypes());
	private final JTextField wordField = new JTextField(12);
	private final JCheckBox wholeCorpusBox = new JCheckBox("Whole corpus (index count list)");
	private final JButton countButton = new JButton("Count");
	private final JLabel totalLabel = new JLabel(" ");
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Count", "Word" }, 0);

	/**
	 * Shows the statistics window.
	 *
	 * @param specifier gives the selected search files; null for all files
	 */
	public static StatisticsPanel getInstance(SubsetXMLSpecifier specifier) {
		if (statisticsPanel == null) {
			statisticsPanel = new StatisticsPanel();
		}
		// The specifier is replaced on every call, so a call with null makes the next count use
		// all files of the current corpus structure.
		statisticsPanel.dataSet.setSubsetXMLSpecifier(specifier);
		statisticsPanel.setVisible(true);
		return statisticsPanel;
	}

	private StatisticsPanel() {
		super("CGN Statistics");
		JPanel top = new JPanel();
		top.add(new JLabel("Tier"));
		top.add(tierBox);
		top.add(new JLabel("Word (empty: all)"));
		top.add(wordField);
		top.add(wholeCorpusBox);
		top.add(countButton);
		countButton.addActionListener(this);
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(totalLabel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Counts one word of a tier in the selected files.
	 */
	public void showCount(String tier, String word) {
		// When no tier matches the mnemonic, the previous selection stays.
		for (int i = 0; i < tierBox.getItemCount(); i++) {
			if (((FieldType) tierBox.getItemAt(i)).getMnemonic().equals(tier)) {
				tierBox.setSelectedIndex(i);
			}
		}
		wordField.setText(word);
		wholeCorpusBox.setSelected(false);
		// actionPerformed never reads its event, so null is passed.
		actionPerformed(null);
	}

	public void actionPerformed(ActionEvent e) {
		// The controls are read here, before the worker starts, so that construct only uses these
		// final copies; the word is upper cased to match the counted words.
		final String tier = ((FieldType) tierBox.getSelectedItem()).getMnemonic();
		final String word = wordField.getText().trim().toUpperCase();
		final boolean wholeCorpus = wholeCorpusBox.isSelected();
		// Stays disabled until finished, so a second count cannot start while one runs.
		countButton.setEnabled(false);
		totalLabel.setText("Counting...");
		new SwingWorker() {
			public Object construct() {
				return wholeCorpus ? readCountList(tier) : count(tier);
			}

			public void finished() {
				// get() is the table from construct; a null from readCountList is reported by
				// show.
				show((Hashtable) get(), word);
				countButton.setEnabled(true);
			}
		}.start();
	}

	/**
	 * @return word -> Counter for the tier in the selected files
	 */
	private Hashtable count(String tier) {
		Hashtable wordCount = new Hashtable();
		Hashtable fileIndex = new Hashtable();
		Vector files = dataSet.getSelectedSearchFiles();
		for (int i = 0; i < files.size(); i++) {
			String file = (String) files.get(i);
			// An entry may end in ";CODE" for one speaker; this suffix is cut off, so the whole
			// file is counted.
			if (file.indexOf(';') != -1) {
				file = file.substring(0, file.indexOf(';'));
			}
			try {
				file = new OurURL(file).getFile();
			} catch (Exception e) {
				// a plain path
			}
			// fileIndex is shared by all files and discarded afterwards; i numbers the file.
			CGNIndexer.makeIndexOfFile(file, tier, fileIndex, wordCount, i);
		}
		return wordCount;
	}

	/**
	 * @return word -> Counter read from the tier's CountList, or null without one
	 */
	private Hashtable readCountList(String tier) {
		Hashtable wordCount = new Hashtable();
		try {
			File countList = new File(new OurURL(CorpusStructure.getCurrent().getCorpusRoot()).getFile(),
				CGN_CORPUS.SEARCH_DIR + File.separator + tier + "CountList");
			// For a tier mnemonic T the file is "TCountList" in the search directory of the corpus
			// root.
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(countList), "ISO-8859-1"));
			String line;
			// Each line is "count<TAB>word". A line without a tab or with a bad number throws, and
			// then the whole list is dropped. A repeated word keeps its last count.
			while ((line = in.readLine()) != null) {
				int tab = line.indexOf('\t');
				Counter counter = new Counter();
				counter.c = Integer.parseInt(line.substring(0, tab).trim());
				wordCount.put(line.substring(tab + 1), counter);
			}
			in.close();
		} catch (Exception e) {
			System.err.println("StatisticsPanel: cannot read the count list: " + e);
			// Any failure, such as no corpus, a missing file or a bad line, gives null.
			return null;
		}
		return wordCount;
	}

	private void show(Hashtable wordCount, String word) {
		// The rows are cleared first, so a failed count leaves an empty table.
		model.setRowCount(0);
		if (wordCount == null) {
			totalLabel.setText("No count list; build the indices with CGNIndexer first.");
			return;
		}
		Vector rows = new Vector();
		int tokens = 0;
		for (Enumeration e = wordCount.keys(); e.hasMoreElements();) {
			Object w = e.nextElement();
			int c = ((Counter) wordCount.get(w)).c;
			// Tokens are summed over all words, so with a word filter the totals still describe
			// the whole tier.
			tokens += c;
			if (word.equals("") || word.equals(w)) {
				Vector row = new Vector();
				row.add(Integer.valueOf(c));
				row.add(w);
				rows.add(row);
			}
		}
		Collections.sort(rows, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Compares o2 with o1, so the highest count comes first.
				return ((Integer) ((Vector) o2).get(0)).compareTo((Integer) ((Vector) o1).get(0));
			}
		});
		for (int i = 0; i < rows.size(); i++) {
			model.addRow((Vector) rows.get(i));
		}
		// Keys are unique, so with a word filter there is at most one row. Example: 10 tokens, 3
		// types and DE counted 4 give "Tokens: 10, types: 3, DE: 4". A word that is not found
		// shows 0.
		totalLabel.setText("Tokens: " + tokens + ", types: " + wordCount.size() +
			(word.equals("") ? "" : ", " + word + ": " + (rows.size() == 0 ? 0 : ((Vector) rows.get(0)).get(0))));
	}
}
