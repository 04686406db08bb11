/*
 * Checks the rules the content search relies on, without running the script.
 * PerlSearchCommandLineListener turns output lines into results and a final progress line into
 * searchReady. Query.isWellSpecified and Query.toString are checked for a two-constraint query and
 * its restriction string. Results are written to XML by Result2Xml and read back by Xml2Result.
 * Recorder serves as both the listener and the engine, counting resets and ready calls and keeping
 * the results in arrival order.
 */
package mpi.eudico.search.advanced;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules the content search rests on: reading the script's output, checking a query and
 * the result file.
 */
public class CGNSearchRulesTest {

	/** An engine that keeps what it is given. */
	static class Recorder implements SearchListener, SearchEngine {
		/**
		 * Results in the order they are added; getResult and getNumberOfResults read from here.
		 */
		Vector results = new Vector();
		int ready = 0;
		int resets = 0;

		public void resetResults() {
			resets++;
			// Clearing here lets the result import replace earlier results, which
			// resultFileRoundTrip checks with a preloaded result.
			results.clear();
		}

		public void addResult(Result result) {
			results.add(result);
		}

		public void searchReady() {
			ready++;
		}

		public void execute(Query query) {
		}

		public void stopExecution() {
		}

		public int getNumberOfResults() {
			return results.size();
		}

		public Result getResult(int hitNr) {
			return (Result) results.get(hitNr);
		}

		public String getNativeQuerySpec() {
			// A fixed spec holding quotes, an ampersand and angle brackets, all special in XML.
			return "QUERY\n0\tORT\t0\t0\tw\t0\t1\t\"R&B\" <x>\nEND";
		}

		public boolean hasPreviousResult() {
			return false;
		}

		public void returnToPreviousResult() {
		}
	}

	@Test
	public void hitLinesBecomeResults() {
		Recorder recorder = new Recorder();
		PerlSearchCommandLineListener listener = new PerlSearchCommandLineListener(recorder, null);
		// Progress below 1.0 does not end the search; ready stays 0 until "#PROGRESS 1.0".
		listener.stdUnsyncedOut("#PROGRESS 0.5");
		// A hit line is tab-separated: search file path, utterance id, speaker, comma-separated
		// hit word numbers and text.
		listener.stdUnsyncedOut("/c/annot/corex/sea/comp-a/nl/fn000250.sea\tfn000250.2\tN01002\t5,6\tnee ik neem altijd [de] [fiets] .");
		// Error lines, "$" lines, a non-numeric word list and a line with too few fields give no
		// result, so exactly one is kept.
		listener.stdUnsyncedOut("#ERROR cannot open /c/x.sea");
		listener.stdUnsyncedOut("$COMMENT=1");
		listener.stdUnsyncedOut("/c/x.sea\tx.1\tN0\tnot a number\ttext");
		listener.stdUnsyncedOut("/c/x.sea\tx.1");
		assertEquals(0, recorder.ready);
		assertEquals(1, recorder.results.size());
		Result r = (Result) recorder.results.get(0);
		// hits name their file as the search files do, by URL
		assertEquals("file:/c/annot/corex/sea/comp-a/nl/fn000250.sea", r.getFileName());
		assertEquals("fn000250.2", r.getUtteranceID());
		assertEquals("N01002", r.speaker);
		assertArrayEquals(new int[] { 5, 6 }, r.getHitWordNrs());
		// The first of the word numbers: 5 from "5,6".
		assertEquals(5, r.getHitWordNr());
		assertEquals("nee ik neem altijd [de] [fiets] .", r.text);
		listener.stdUnsyncedOut("#PROGRESS 1.0");
		assertEquals(1, recorder.ready);
	}

	private static Query query(String pattern, String lower, String upper) {
		Query query = new Query();
		query.addConstraint(new Constraint(0, new CGNType(), CGNType.ORT, "de", "0", "0", "w", null, false, true, null));
		query.addConstraint(new Constraint(1, new CGNType(), CGNType.POS, pattern, lower, upper, "w", null, false, true, null));
		return query;
	}

	@Test
	public void queryIsWellSpecified() {
		Query query = query("N(soort,ev)", "1", "2");
		assertTrue(query.isWellSpecified());
		// One line per constraint between QUERY and END: index, tier, lower and upper bound, unit,
		// "0", "1" and the pattern.
		assertEquals("QUERY\n0\tORT\t0\t0\tw\t0\t1\tde\n1\tPOS\t1\t2\tw\t0\t1\tN(soort,ev)\nEND", query.toString());
		// An empty query, a blank pattern and an empty lower bound each fail the check.
		assertFalse(new Query().isWellSpecified());
		assertFalse(query(" ", "1", "2").isWellSpecified());
		assertFalse(query("N", "", "2").isWellSpecified());
		// A restriction of two bounds and unit "s" passes; unit "x" or a missing bound fails.
		query.setRestricted(true, "-1 2 s");
		assertTrue(query.isWellSpecified());
		query.setRestricted(true, "-1 2 x");
		assertFalse(query.isWellSpecified());
		query.setRestricted(true, "-1 w");
		assertFalse(query.isWellSpecified());
		// With the restriction off, its string no longer matters.
		query.setRestricted(false, "");
		assertTrue(query.isWellSpecified());
	}

	@Test
	public void resultFileRoundTrip() throws Exception {
		Recorder engine = new Recorder();
		// A path with a space and text with markup, quotes and an ampersand have to survive the
		// XML round trip.
		engine.addResult(new Result("file:/c/a b/fn000250.sea", "fn000250.2", "N01002", new int[] { 5, 6 },
			"R&B <is> \"cool\" [de]"));
		engine.addResult(new Result("file:/c/fn000251.sea", "fn000251.1", "N01003", new int[] { 1 }, "[de] treinen"));
		File file = File.createTempFile("cgn", ".res");
		Result2Xml.exportMatchesToXml(file.getPath(), engine);

		Recorder read = new Recorder();
		// Preloaded so the import has to reset before adding; afterwards only the two read results
		// remain.
		read.addResult(new Result("file:/old.sea", "old.1", "X", new int[] { 1 }, "old"));
		Xml2Result.importResultFromXml(file.getPath(), read);
		assertEquals(1, read.resets);
		assertEquals(1, read.ready);
		assertEquals(2, read.results.size());
		for (int i = 0; i < 2; i++) {
			Result a = engine.getResult(i);
			Result b = read.getResult(i);
			assertEquals(a.fileName, b.fileName);
			assertEquals(a.utteranceNr, b.utteranceNr);
			assertEquals(a.speaker, b.speaker);
			assertArrayEquals(a.hitWordNrs, b.hitWordNrs);
			assertEquals(a.text, b.text);
		}
		// a file that cannot be read still ends the reading
		Xml2Result.importResultFromXml(file.getPath() + ".missing", read);
		// The ready count still rises for a missing file, so a waiting caller is always released.
		assertEquals(2, read.ready);
		file.delete();
	}
}
