package mpi.eudico.search.advanced;

import java.util.StringTokenizer;

import mpi.eudico.util.SyncCommandLineListener;

/**
 * Reads the output of the search script:
 * "#PROGRESS f" (f from 0 to 1; 1.0 ends the search), "#ERROR message",
 * other lines starting with '#' or '$' are comments, and every other line is
 * a hit: "path TAB utterance id TAB speaker TAB word numbers, separated by
 * commas TAB text".
 */
public class PerlSearchCommandLineListener extends SyncCommandLineListener {
	private final SearchListener searchListener;
	private final SearchResultPanel resultPanel;

	public PerlSearchCommandLineListener(SearchListener searchListener, SearchResultPanel resultPanel) {
		super(resultPanel);
		this.searchListener = searchListener;
		this.resultPanel = resultPanel;
	}

	public void stdUnsyncedOut(String line) {
		if (line.startsWith("#PROGRESS ")) {
			float progress = Float.parseFloat(line.substring(10).trim());
			if (resultPanel != null) {
				resultPanel.setProgress(progress);
			}
			if (progress >= 1f) {
				searchListener.searchReady();
			}
		} else if (line.startsWith("#ERROR")) {
			System.err.println("Search script: " + line.substring(6).trim());
		} else if (!line.startsWith("#") && !line.startsWith("$") && line.length() > 0) {
			String[] fields = line.split("\t", 5);
			try {
				StringTokenizer st = new StringTokenizer(fields[3], ",");
				int[] words = new int[st.countTokens()];
				for (int i = 0; i < words.length; i++) {
					words[i] = Integer.parseInt(st.nextToken());
				}
				// hits name files by path, the search files are URLs
				searchListener.addResult(new Result((fields[0].startsWith("file:") ? "" : "file:") + fields[0],
					fields[1], fields[2], words, fields[4]));
			} catch (Exception e) {
				System.err.println("PerlSearchCommandLineListener: cannot read hit: " + line);
			}
		}
	}
}
