/*
 * Runs the batch updater end to end on three IMDI files in a temporary cache directory, with a
 * stylesheet copied into the updater's stylesheet directory. The update runs on the Swing event
 * thread, while the test thread finds the stylesheet selection dialog and presses its default
 * button. Afterwards each file must carry the new title, the two copies of batch.imdi must keep
 * their entity declaration and entity reference, and the Latin-1 file must be rewritten with a
 * UTF-8 declaration and its text intact.
 */
package mpi.metadata.tools.batchupdater;

import static mpi.metadata.util.UtilHelpersTest.waitForDialog;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import mpi.bc.BCApp;

import org.junit.Test;

public class BatchUpdaterTest {

	@Test
	public void chosenSheetIsAppliedToEveryFileKeepingDoctypeAndEntities() throws Exception {
		File tmp = Files.createTempDirectory("batch").toFile();
		BCApp.cacheDir = tmp.getPath();
		Files.copy(new File("src/test/resources/util/retitle.xsl").toPath(),
				new File(BatchUpdater.getStylesheetDirectory(), "retitle.xsl").toPath());
		final File[] files = {new File(tmp, "a.imdi"), new File(tmp, "b.imdi"), new File(tmp, "c.imdi")};
		for (int i = 0; i < 2; i++) {
			Files.copy(new File("src/test/resources/util/batch.imdi").toPath(), files[i].toPath());
		}
		// a Latin-1 document with a caret in its text
		Files.write(files[2].toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<METATRANSCRIPT><Session><Name>caf\u00e9 2^3 &amp; 1</Name><Title>old</Title></Session></METATRANSCRIPT>").getBytes("ISO-8859-1"));
		final JFrame owner = new JFrame();
		// Set on the event thread once the update call returns, even if it threw; polled below 100
		// times at 100 ms.
		final boolean[] done = {false};
		SwingUtilities.invokeLater(() -> {
			try {
				BatchUpdater.updateFilesWithSelectedStyleSheet(owner, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
			done[0] = true;
		});
		final JDialog select = (JDialog) waitForDialog("Select Batch Update Stylesheet");
		SwingUtilities.invokeAndWait(() -> select.getRootPane().getDefaultButton().doClick());
		for (int n = 0; n < 100 && !done[0]; n++) Thread.sleep(100);
		assertTrue(done[0]);
		// Both copies of batch.imdi are read as UTF-8, and the entity reference in Name must
		// survive unexpanded.
		for (int i = 0; i < 2; i++) {
			String s = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
			assertTrue(s, s.indexOf("<Title>new</Title>") > 0);
			assertTrue(s, s.indexOf("<Name>&inst; s1</Name>") > 0);
			assertTrue(s, s.indexOf("<!ENTITY inst \"Institute\">") > 0);
		}
		// written in the encoding that the updated file declares
		String s = new String(Files.readAllBytes(files[2].toPath()), "UTF-8");
		assertTrue(s, s.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(s, s.indexOf("<Name>caf\u00e9 2^3 &amp; 1</Name><Title>new</Title>") > 0);
	}
}
