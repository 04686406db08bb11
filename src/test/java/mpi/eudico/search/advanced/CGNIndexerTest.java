package mpi.eudico.search.advanced;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import mpi.eudico.util.GZipIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The indexer on the search files of the test corpus, and the index filter on its indices.
 */
public class CGNIndexerTest {
	static File indexDir;
	static String sea;

	@BeforeClass
	public static void index() throws Exception {
		sea = new File(CGNIndexerTest.class.getResource("/cgn/annot/corex/sea").toURI()).getPath() + "/";
		indexDir = Files.createTempDirectory("cgnindex").toFile();
		// the usual call: search files and index directory, tier ORT by default
		CGNIndexer.main(new String[] { sea, indexDir.getPath() });
	}

	@Test
	public void indexerWritesFileListIndexAndCountList() throws Exception {
		assertEquals(Arrays.asList("fn000250", "fn000251", "fv400123"),
			Arrays.asList((String[]) GZipIO.read(new File(indexDir, "FileList.gz"))));
		Hashtable index = (Hashtable) GZipIO.read(new File(indexDir, "ORTIndex.gz"));
		assertArrayEquals(new int[] { 0, 1 }, (int[]) index.get("TREIN"));
		assertArrayEquals(new int[] { 0, 2 }, (int[]) index.get("FIETS"));
		// a hyphenated word is indexed whole and by its parts
		assertArrayEquals(new int[] { 1 }, (int[]) index.get("EX-COLLEGA"));
		assertArrayEquals(new int[] { 1 }, (int[]) index.get("COLLEGA"));
		assertNull(index.get("?"));
		List lines = Files.readAllLines(new File(indexDir, "ORTCountList").toPath());
		assertEquals("      8\tDE", lines.get(lines.size() - 1));
		assertTrue(lines.contains("      3\tTREIN"));
		assertEquals(index.size(), lines.size());
	}

	/** The search files are ISO-8859-1, as the search reads them: an accented word is indexed as the filter looks it up. */
	@Test
	public void accentedWordIndexed() throws Exception {
		File sea = new File(indexDir, "fx000001.sea");
		Files.write(sea.toPath(), "UTT fx000001.1 N0\nORT een caf\u00e9\n".getBytes("ISO-8859-1"));
		Hashtable index = new Hashtable();
		CGNIndexer.makeIndexOfFile(sea.getPath(), "ORT", index, new Hashtable(), 0);
		assertNotNull(index.get("caf\u00e9".toUpperCase()));
	}

	private static Query query(String pattern, boolean regEx, boolean exact) {
		Query query = new Query();
		query.addConstraint(new Constraint(0, new CGNType(), CGNType.ORT, pattern, "0", "0", "w", null, regEx, exact, null));
		return query;
	}

	private static Vector files(String... ids) {
		Vector files = new Vector();
		for (int i = 0; i < ids.length; i++) {
			files.add("file:" + sea + "comp-x/" + ids[i].replaceFirst("(;|$)", ".sea$1"));
		}
		return files;
	}

	@Test
	public void filterKeepsOnlyFilesHoldingEveryWord() {
		String url = "file:" + indexDir.getPath() + "/";
		Query trein = query("trein", false, true);
		assertEquals(new HashSet(Collections.singleton("ORT")), CGNIndexFilter.checkForIndexFiles(url, trein));
		CGNIndexFilter.readIndexedTracks(url, CGNIndexFilter.checkForIndexFiles(url, trein));
		assertTrue(CGNIndexFilter.checkForIndexFiles(url, trein).isEmpty());

		Vector files = files("fn000250", "fn000251;N01003", "fv400123");
		assertTrue(CGNIndexFilter.retainIndexedFiles(trein, files));
		assertEquals(files("fn000250", "fn000251;N01003"), files);
		assertEquals(2, CGNIndexFilter.getMinimalResultNumber(trein));

		// the words of a pattern and the constraints of a query must all be in a file
		files = files("fn000250", "fn000251", "fv400123");
		assertTrue(CGNIndexFilter.retainIndexedFiles(query("de trein", false, true), files));
		assertEquals(files("fn000250", "fn000251"), files);
		Query twoConstraints = query("fiets", false, true);
		twoConstraints.addConstraint(new Constraint(1, new CGNType(), CGNType.ORT, "werk", "1", "5", "w", null, false, true, null));
		files = files("fn000250", "fn000251", "fv400123");
		assertTrue(CGNIndexFilter.retainIndexedFiles(twoConstraints, files));
		assertEquals(files("fn000250"), files);

		// a part of a word or a regular expression cannot be looked up
		files = files("fn000250", "fn000251", "fv400123");
		assertTrue(CGNIndexFilter.retainIndexedFiles(query("trei", false, false), files));
		assertTrue(CGNIndexFilter.retainIndexedFiles(query("tre.*", true, true), files));
		assertEquals(3, files.size());

		// a file the index does not know leaves the files as they are
		files = files("fn000250", "fv999999");
		assertFalse(CGNIndexFilter.retainIndexedFiles(trein, files));
		assertEquals(2, files.size());

		CGNIndexFilter.destroyIndices();
		assertEquals(-1, CGNIndexFilter.getMinimalResultNumber(trein));
	}
}
