/*
 * Checks start-up in a new temporary user home: BCApp.init() reads the user properties file and
 * Browser.initSt() builds on it. A system property set beforehand is expected to win over the
 * file's value, while the file's other keys are applied. The test also expects the cache, search
 * and script folders, the local tools file, the vocabulary cache and the default corpus structure
 * to exist afterwards.
 */
package mpi.bc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import mpi.bc.tools.LocalTools;

import org.junit.Test;

/**
 * The start job: BCApp.init() and Browser.initSt() with a fresh user home.
 */
public class BrowserStartTest {
	@Test
	public void initReadsUserFileAndLeavesCorpusStructure() throws Exception {
		File home = CoreFixture.newHome("bcstart");
		try (FileWriter w = new FileWriter(new File(home, "IMDI-BCBrowser.user.properties"))) {
			// Backslashes become slashes because a properties file treats a backslash as an
			// escape.
			w.write("BCApp.cacheDir=" + new File(home, "cache").getPath().replace('\\', '/') + "\n"
				+ "BCApp.projectId=P7\nBCApp.instituteId=FILE\nBrowser.width=640\nuser.font=Serif\n");
		}
		// Set before init() so start-up sees it. It is cleared in the finally block so later tests
		// in the same JVM never inherit it.
		System.setProperty("BCApp.instituteId", "CMDLINE");
		try {
			BCApp.init();
			Browser.initSt();
		} finally {
			System.clearProperty("BCApp.instituteId");
		}
		assertEquals("P7", BCApp.projectId);
		assertEquals("CMDLINE", BCApp.instituteId);
		assertEquals(640, Browser.width);
		assertEquals("Serif", BCApp.fontName);
		assertTrue(new File(home, "cache").isDirectory());
		assertTrue(new File(BCApp.searchDir).isDirectory());
		assertTrue(new File(BCApp.scriptDir).isDirectory());
		// the local tools configuration and the vocabulary cache go to the cache directory
		assertEquals(new File(home, "cache/LocalTools.xml"), LocalTools.getConfigFile());
		assertTrue(LocalTools.getConfigFile().exists());
		assertTrue(mpi.vocabs.IMDIVocab.getCVCacheDir().startsWith(new File(home, "cache").getPath()));
		assertNotNull(CorpusStructure.getCurrent());
		assertSame(Browser.defCorpusStructure, CorpusStructure.get(Browser.corpusStructureURL));
	}
}
