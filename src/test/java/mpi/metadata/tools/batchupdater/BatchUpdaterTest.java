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
		final File[] files = {new File(tmp, "a.imdi"), new File(tmp, "b.imdi")};
		for (int i = 0; i < files.length; i++) {
			Files.copy(new File("src/test/resources/util/batch.imdi").toPath(), files[i].toPath());
		}
		final JFrame owner = new JFrame();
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
		for (int i = 0; i < files.length; i++) {
			String s = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
			assertTrue(s, s.indexOf("<Title>new</Title>") > 0);
			assertTrue(s, s.indexOf("<Name>&inst; s1</Name>") > 0);
			assertTrue(s, s.indexOf("<!ENTITY inst \"Institute\">") > 0);
		}
	}
}
