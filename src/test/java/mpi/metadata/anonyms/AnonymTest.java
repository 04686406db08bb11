/*
 * Runs the Anonyms store in a temporary folder that is set as user.home. The static initializer
 * sets that folder as user.home as soon as the class loads. setUp then reads the anonyms folder
 * path, writes the user's own .ano file, adds a colleague's file and reads both lists. The tests
 * share that static state. They drive the overview panel and input dialog on the Swing thread,
 * start and save a missing user list, resolve codes and names both ways, and check that an
 * IsleDocument shows names but saves codes.
 */
package mpi.metadata.anonyms;

import static mpi.metadata.util.UtilHelpersTest.sortOn;
import static mpi.metadata.util.UtilHelpersTest.waitForDialog;
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import mpi.bc.BCApp;
import mpi.metadata.util.IsleDocument;
import mpi.metadata.util.IsleNode;
import mpi.metadata.util.XmlFile;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Anonyms read from ~/IMDI-Tools/ANONYMS, with user.home pointed at a temporary folder.
 */
public class AnonymTest {
	/**
	 * home is the temporary folder set as user.home, and anodir is the folder the Anonyms field
	 * names, read in setUp.
	 */
	static File home;
	static File anodir;
	static String user = System.getProperty("user.name");

	static {
		// The folder is created in a static initializer, so user.home changes when this class
		// loads, before setUp touches Anonyms. A failure here fails the class load.
		try {
			home = Files.createTempDirectory("anohome").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("user.home", home.getPath());
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// The static field is read by reflection, and f.get(null) works because no instance is
		// needed.
		Field f = Anonyms.class.getDeclaredField("ANONYMSDIR");
		f.setAccessible(true);
		anodir = new File((String) f.get(null));
		// Anonyms was loaded by an earlier test with the real home: leave the user's files alone
		Assume.assumeTrue(anodir.getPath().startsWith(home.getPath()));
		// The first read runs on an empty folder, and the assert checks it created the user's
		// file. The second read, after the copy, also loads the colleague's list.
		Anonyms.readAnonyms("Tester", "t@example.org", "demo", "mpi");
		assertTrue(new File(anodir, user + ".ano").exists());
		// Files.copy throws if the target exists, which the fresh temporary folder rules out.
		Files.copy(new File("src/test/resources/util/colleague.ano").toPath(), new File(anodir, "colleague.ano").toPath());
		Anonyms.readAnonyms("Tester", "t@example.org", "demo", "mpi");
	}

	@Test
	public void panelAddsAndRemovesAnonymsOfTheUsersFile() throws Exception {
		final JFrame owner = new JFrame();
		// invokeLater leaves the test thread free to wait for the window by its title.
		SwingUtilities.invokeLater(() -> new AnonymsPanel(owner, false));
		final AnonymsPanel panel = (AnonymsPanel) waitForDialog("Anonyms overview");
		SwingUtilities.invokeLater(() -> panel.actionPerformed(new ActionEvent(panel, 0, "ADD")));
		final AnonymsDialog d = (AnonymsDialog) waitForDialog("Anonyms input");
		// APPLY and CLOSE run in one Swing task, so the entry is applied before the dialog closes.
		SwingUtilities.invokeAndWait(() -> {
			d.tfCode.setText("c5");
			d.tfFullName.setText("Eve");
			d.actionPerformed(new ActionEvent(d, 0, "APPLY"));
			d.actionPerformed(new ActionEvent(d, 0, "CLOSE"));
		});
		// An empty task waits out the events queued by CLOSE before the file is read.
		SwingUtilities.invokeAndWait(() -> {});
		File ano = new File(anodir, user + ".ano");
		assertTrue(new String(Files.readAllBytes(ano.toPath())).indexOf("Code=\"c5\" Name=\"Eve\"") > 0);
		assertEquals("Eve", Anonyms.get("@mpi:demo:" + user + ":c5@"));
		// a sort after the choice: Remove finds no row chosen and removes nothing
		final int rows = panel.table.getRowCount();
		SwingUtilities.invokeAndWait(() -> {
			sortOn(panel.table, 4);
			for (int i = 0; i < panel.table.getRowCount(); i++) {
				if ("Carol".equals(panel.table.getValueAt(i, 4))) panel.table.setRowSelectionInterval(i, i);
			}
			sortOn(panel.table, 0);
			panel.actionPerformed(new ActionEvent(panel, 0, "REMOVE"));
		});
		assertEquals(rows, panel.table.getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < panel.table.getRowCount(); i++) {
				if ("Eve".equals(panel.table.getValueAt(i, 4))) panel.table.setRowSelectionInterval(i, i);
			}
			panel.actionPerformed(new ActionEvent(panel, 0, "REMOVE"));
		});
		for (int i = 0; i < panel.table.getRowCount(); i++) assertNotEquals("Eve", panel.table.getValueAt(i, 4));
		assertTrue(new String(Files.readAllBytes(ano.toPath())).indexOf("Eve") < 0);
		SwingUtilities.invokeAndWait(() -> panel.actionPerformed(new ActionEvent(panel, 0, "CLOSE")));
	}

	/** No list of the user's own was read (the folder held a colleague's only): set starts it and save writes it. */
	@Test
	public void setStartsTheUsersListWhereNoneWasRead() throws Exception {
		// The user's list is taken out of the table and the user's file is deleted, so set has no
		// list to add to and must start one.
		Field f = Anonyms.class.getDeclaredField("hashtableCodes");
		f.setAccessible(true);
		((Hashtable) f.get(null)).remove(user);
		File ano = new File(anodir, user + ".ano");
		ano.delete();
		Anonyms.set("mpi", "demo", "c6", "Dan");
		assertTrue(Anonyms.save());
		assertTrue(new String(Files.readAllBytes(ano.toPath())).indexOf("Code=\"c6\" Name=\"Dan\"") > 0);
		assertEquals("Dan", Anonyms.get("@mpi:demo:" + user + ":c6@"));
	}

	@Test
	public void codeNamesTakeTheListsIdsWhereTheAnonymHasNone() {
		// A colleague's full code resolves to its name, and a full name or short code gives back
		// the full code. Input that matches nothing ("@x:y:z:q@", "Nobody") comes back unchanged.
		assertEquals("Alice", Anonyms.get("@mpi:demo:colleague:c1@"));
		assertEquals("@mpi:demo:colleague:c1@", Anonyms.getFullCodenameFromFullname("Alice"));
		assertEquals("@other:demo:colleague:c3@", Anonyms.getFullCodenameFromCodename("c3"));
		assertEquals("@x:y:z:q@", Anonyms.get("@x:y:z:q@"));
		assertEquals("Nobody", Anonyms.getFullCodenameFromFullname("Nobody"));
	}

	@Test
	public void plainCodeIsLookedUpAsTheUsersOwn() {
		// A plain code is made the user's full code from BCApp's institute and project ids. An
		// unknown plain code such as c4 comes back as given.
		BCApp.instituteId = "mpi";
		BCApp.projectId = "demo";
		Anonyms.set("mpi", "demo", "c2", "Bob");
		assertEquals("Bob", Anonyms.get("c2"));
		assertEquals("c4", Anonyms.get("c4"));
	}

	@Test
	public void savedDocumentKeepsTheCodesOfShownNames() throws Exception {
		// Name holds a colleague's known code, and FullName holds a code with no entry. Read, the
		// first shows as "Alice" and the second with the "Protected name: " prefix. Saved, both
		// keep their codes.
		File dir = Files.createTempDirectory("anodoc").toFile();
		File f = new File(dir, "s.imdi");
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<METATRANSCRIPT><Session><Actors><Actor><Name>@mpi:demo:colleague:c1@</Name>"
				+ "<FullName>@mpi:demo:tester:c9@</FullName></Actor></Actors></Session></METATRANSCRIPT>").getBytes());
		IsleDocument doc = new IsleDocument(new XmlFile(f));
		IsleNode actor = (IsleNode) doc.get("Session/Actors/Actor")[0];
		assertEquals("Alice", actor.getIsleNode("Name").getText());
		assertEquals("Protected name: @mpi:demo:tester:c9@", actor.getIsleNode("FullName").getText());
		doc.saveFile();
		String saved = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(saved.indexOf("<Name>@mpi:demo:colleague:c1@</Name>") > 0);
		assertTrue(saved.indexOf("<FullName>@mpi:demo:tester:c9@</FullName>") > 0);
	}
}
