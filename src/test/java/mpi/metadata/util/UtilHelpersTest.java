package mpi.metadata.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import mpi.bc.OurURL;
import mpi.util.RemovableFileSystem;
import mpi.vocabs.CacheUpdater;
import mpi.vocabs.IMDIVocab;

import org.junit.Test;

public class UtilHelpersTest {

	/**
	 * Minimal Application; the frame test selects panels by the name given here.
	 */
	static class App implements Application {
		String name;
		App(String name) {this.name = name;}
		public String getName() {return name;}
		public void exitApplication() {}
	}

	/**
	 * Preference store backed by a Hashtable, whose getProperty returns null for keys never set.
	 */
	static class Prefs implements PreferenceController {
		Hashtable props = new Hashtable();
		public String getProperty(String key) {return (String) props.get(key);}
		public void setProperty(String key, String value) {props.put(key, value);}
		public void preferenceChanged(PreferencesPanel panel) {}
	}

	@Test
	public void frameShowsTheSelectedApplicationAndOptionPaneAnswers() throws Exception {
		final ApplicationFrame frame = ApplicationFrame.getApplicationFrame();
		final App a = new App("A"), b = new App("B");
		final ApplicationPanel pa = new ApplicationPanel(a, new JLabel("tools A"));
		final ApplicationPanel pb = new ApplicationPanel(b, new JLabel("tools B"));
		final JLabel centerB = new JLabel("B");
		pb.setPanel(ApplicationPanel.CENTER, centerB);
		SwingUtilities.invokeAndWait(() -> {
			frame.addApplicationPanel(pa);
			frame.addApplicationPanel(pb);
		});
		// The first panel added is the selected one.
		assertSame(a, frame.getSelectedApplication());
		SwingUtilities.invokeAndWait(() -> frame.selectApplication("B"));
		assertSame(b, frame.getSelectedApplication());
		// After B is selected, its center label sits inside the component that getPanel(CENTER)
		// returns.
		assertSame(pb.getPanel(ApplicationPanel.CENTER), centerB.getParent());

		final int[] answer = {-2};
		// Queued with invokeLater because showWarningDialog does not return until the dialog
		// closes, and the test thread must stay free to find and click it.
		SwingUtilities.invokeLater(() -> answer[0] = MPIOptionPane.showWarningDialog(frame, "Careful", "Really?", MPIOptionPane.OK_CANCEL_OPTION));
		final JDialog d = (JDialog) waitForDialog("Careful");
		SwingUtilities.invokeAndWait(() -> d.getRootPane().getDefaultButton().doClick());
		// Empty task queued after the click; once it has run, the earlier task has returned and
		// stored its answer.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(MPIOptionPane.OK_OPTION, answer[0]);
	}

	@Test
	public void splashRendererDrawsTheProgressBelowTheImage() {
		DefaultSplashScreenRenderer r = new DefaultSplashScreenRenderer();
		Dimension size = r.getSize();
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		r.setProgress(100);
		r.drawBackgroundImage(img.getGraphics());
		r.drawProgress(img.getGraphics());
		// With progress at 100, the centre pixel 21 rows above the bottom edge must be orange.
		assertEquals(Color.orange.getRGB(), img.getRGB(size.width / 2, size.height - 21));
	}

	@Test
	public void localeResourcesAreFound() {
		assertEquals(16, IMDILocale.getIcon(IMDILocale.getLocale()).getIconWidth());
		assertTrue(IMDILocale.getAvailableLocales().size() > 0);
	}

	@Test
	public void putterCopiesTheBundledSchemaAndDtd() throws Exception {
		File dir = Files.createTempDirectory("putter").toFile();
		// Both files must exist and be non-empty in the directory afterwards.
		new DTDPutter(new File(dir, "x.imdi"), IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME);
		new DTDPutter(dir);
		assertTrue(new File(dir, IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME).length() > 0);
		assertTrue(new File(dir, "metatranscript.dtd").length() > 0);
	}

	@Test
	public void missingFileOnHardDiskIsReportedOnce() throws Exception {
		File dir = Files.createTempDirectory("disk").toFile();
		final RemovableFileSystem rfs = new RemovableFileSystem(RemovableFileSystem.HD_TYPE, new OurURL(dir.toURI().toURL()));
		final Boolean[] found = {null};
		// The check runs on its own thread because it shows an error dialog; found stays null
		// until the call returns.
		Thread t = new Thread(() -> found[0] = Boolean.valueOf(rfs.checkAvailable("missing.imdi", true)));
		t.start();
		JDialog d = (JDialog) waitForDialog("Error");
		SwingUtilities.invokeAndWait(() -> d.dispose());
		t.join(3000);
		// found is a Boolean, so a call that never finished leaves null and fails this equality.
		assertEquals(Boolean.FALSE, found[0]);
	}

	@Test
	public void fontPanelListsEachBlockAndFontOnceAndSavesTheStoredFont() throws Exception {
		Prefs c = new Prefs();
		c.setProperty("user.font", "Serif");
		final IMDIFontPreferencesPanel p = IMDIFontPreferencesPanel.getPreferencesPanel(c, "font-test");
		SwingUtilities.invokeAndWait(() -> {
			// Called twice to show the lists are filled only once: their sizes below must equal
			// one entry per Unicode block and per font.
			p.becomesVisible(true);
			p.becomesVisible(true);
		});
		// Reaches the block and font lists by component position in the panel's layout, so a
		// layout change breaks these casts.
		JList blocks = (JList) ((javax.swing.JScrollPane) ((java.awt.Container) ((java.awt.Container) p.getComponent(2)).getComponent(0)).getComponent(1)).getViewport().getView();
		final JList fonts = (JList) ((javax.swing.JScrollPane) ((java.awt.Container) ((java.awt.Container) p.getComponent(2)).getComponent(1)).getComponent(1)).getViewport().getView();
		assertEquals(UnicodeBlock.getUnicodeBlocks().length, blocks.getModel().getSize());
		assertEquals(UnicodeBlock.getUnicodeBlock("Basic Latin").getAvailableFonts(GraphicsEnvironment.getLocalGraphicsEnvironment()).length, fonts.getModel().getSize());
		SwingUtilities.invokeAndWait(() -> {
			// With no font chosen, saving must keep the stored Serif rather than clear it.
			fonts.clearSelection();
			p.doSave();
		});
		assertEquals("Serif", c.getProperty("user.font"));
		assertEquals("Serif", p.getEditFont().getName());
	}

	@Test
	public void periodicCacheUpdateRunsWhenNoneWasStoredYet() throws Exception {
		IMDIVocab.setCacheDir(Files.createTempDirectory("cache").toString());
		// Static CacheUpdater state saved here and restored in finally, so settings from this
		// panel do not carry into other tests.
		int policy = CacheUpdater.getUpdatingPolicy();
		int period = CacheUpdater.getUpdatePeriod();
		final Prefs c = new Prefs();
		c.setProperty("user.cacheupdate", "time-week");
		try {
			// Building the panel with a weekly policy and no stored date is expected to record an
			// update date.
			SwingUtilities.invokeAndWait(() -> IMDICacheUpdatePreferrencesPanel.getPreferencesPanel(c, "cache-test"));
			assertNotNull(c.getProperty("user.cacheupdate.date"));
		} finally {
			CacheUpdater.setUpdatingPolicy(policy);
			CacheUpdater.setUpdatePeriod(period);
		}
	}

	/**
	 * The showing dialog with the title; the tests of the other dialogs use it too.
	 */
	public static Window waitForDialog(String title) throws InterruptedException {
		// Polls 100 times at 100 ms, about ten seconds, scanning every window for a showing Dialog
		// whose title equals the given one exactly.
		for (int n = 0; n < 100; n++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (w instanceof Dialog) && title.equals(((Dialog) w).getTitle())) return w;
			}
			Thread.sleep(100);
		}
		fail("no dialog " + title);
		// Not reached, since fail throws; the method must still return a value.
		return null;
	}

	/**
	 * A click on the header of the column, which sorts the table; the tests of the other tables use it too.
	 */
	public static void sortOn(JTable t, int column) {
		JTableHeader h = t.getTableHeader();
		Rectangle r = h.getHeaderRect(column);
		// A synthetic click 5 pixels inside the corner of the header cell, dispatched straight to
		// the header, so callers run it on the event thread.
		h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
	}
}
