/*
 * Exercises the IMDI document model, where most tests start from a fresh copy of the session
 * fixture made by load. Tests then edit, look up, validate or save the document, and often read
 * the file back into a new IsleDocument to check it. Registry edits are made after the document is
 * added to IsleDocumentRegistry, and address nodes by paths built from the document's own XPath.
 * Saves that might show an error dialog go through save, which runs them on a separate thread and
 * fails the test if a dialog titled File Error is showing.
 */
package mpi.metadata.util;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import mpi.vocabs.IMDIVocab;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The IMDI document model as an editor uses it: load, edit through the registry, validate, save.
 */
public class IsleDocumentTest {
	/**
	 * Temporary root shared by the class; setUp also points the vocabulary cache at it, and each
	 * load makes its own subdirectory so tests do not overwrite each other's files.
	 */
	static File tmp;

	@BeforeClass
	public static void setUp() throws Exception {
		tmp = Files.createTempDirectory("isle").toFile();
		IMDIVocab.setCacheDir(tmp.getPath());
	}

	/**
	 * Reads the fixture as UTF-8, replaces the COLOURS placeholder with the file URI of the local
	 * Colours vocabulary, and writes s.imdi into a new directory whose name starts with the given
	 * prefix.
	 */
	static IsleDocument load(String name) throws Exception {
		String cv = new File("src/test/resources/util/Colours.xml").toURI().toString();
		String s = new String(Files.readAllBytes(new File("src/test/resources/util/session.imdi").toPath()), "UTF-8");
		File f = new File(Files.createTempDirectory(tmp.toPath(), name).toFile(), "s.imdi");
		Files.write(f.toPath(), s.replace("COLOURS", cv).getBytes("UTF-8"));
		return new IsleDocument(new XmlFile(f));
	}

	/**
	 * Like Runnable but allowed to throw, so save can capture the exception and rethrow it on the
	 * test thread.
	 */
	interface Job {
		void run() throws Exception;
	}

	/**
	 * Runs a save; the dialog that says the saved file does not parse is closed and fails the test.
	 */
	static void save(final Job job) throws Exception {
		// One-element array so the lambda can hand the exception back from the worker thread.
		final Exception[] thrown = {null};
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		t.start();
		// Waits at most 20 seconds; the window scan and rethrow below run whether or not the
		// thread has finished.
		t.join(20000);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && (w instanceof Dialog) && "File Error".equals(((Dialog) w).getTitle())) {
				w.dispose();
				fail("the saved file does not parse");
			}
		}
		// Rethrown only after the window scan, so a File Error dialog is reported as the failure
		// ahead of any exception from the save.
		if (thrown[0] != null) throw thrown[0];
	}

	static String title(IsleDocument doc) {
		// Takes the first match, so it throws if the document has no Session/Title.
		return ((IsleNode) doc.get("Session/Title")[0]).getText();
	}

	@Test
	public void editsThroughTheRegistryAreSavedAndReadBack() throws Exception {
		IsleDocument doc = load("edit");
		String id = doc.getDocumentID();
		IsleDocumentRegistry.addIsleDocument(doc);
		// A document just added to the registry starts clean; after the four registry edits below
		// it must report unsaved changes.
		assertFalse(IsleDocumentRegistry.needsSaving(id));
		String session = doc.getXPath() + "/Session";
		IsleDocumentRegistry.updateIsleNodeTextFromXPath(session + "/Title", "Edited title");
		IsleDocumentRegistry.updateIsleAttributeFromXPath(doc.getXPath() + "/@Date", "2025-02-02");
		IsleNode descr = new IsleNode("Description");
		descr.setText("added");
		IsleDocumentRegistry.addIsleNodeTo(session, descr);
		IsleDocumentRegistry.removeIsleNode(session + "/Resources");
		assertTrue(IsleDocumentRegistry.needsSaving(id));
		// Both saves run before the flag is checked, and afterwards the registry must report the
		// document clean.
		doc.saveFile();
		IsleDocumentRegistry.saveDocument(id);
		assertFalse(IsleDocumentRegistry.needsSaving(id));

		File f = doc.getFile().getFile();
		// The save is expected to place a non-empty schema file beside the document.
		assertTrue(new File(f.getParentFile(), IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME).length() > 0);
		IsleDocument back = new IsleDocument(new XmlFile(f));
		// Read back from a fresh IsleDocument: a path with a leading slash and one without reach
		// the same Session child.
		assertEquals("Edited title", ((IsleNode) back.get("/Session/Title")[0]).getText());
		assertEquals("added", ((IsleNode) back.get("Session/Description")[0]).getText());
		assertEquals(0, back.get("Session/Resources").length);
		assertEquals("2025-02-02", back.getIsleAttributeImpl("Date").getValue());
		// The ID controller still lists the MediaFile ID m1, although Resources was removed above.
		assertEquals("m1", doc.getIDController().getIDs("MediaFile")[0]);
	}

	@Test
	public void xpathLookupFollowsPositionsAndAttributes() throws Exception {
		IsleDocument doc = load("get");
		// After a second Actor is added, Actor[2] selects it by 1-based position, and the Name
		// added to it is then found through the full document path.
		IsleNode actors = (IsleNode) doc.get("/Session/Actors")[0];
		actors.addIsleNode(new IsleNode("Actor"));
		((IsleNode) actors.get("Actor[2]")[0]).addIsleNode(new IsleNode("Name", new java.util.Vector(), new java.util.Vector(), "Bea"));
		assertEquals("Bea", ((IsleNode) doc.get("Session/Actors/Actor[2]/Name")[0]).getText());
		// A trailing @ step yields the attribute rather than a node.
		assertEquals("m1", ((IsleAttribute) doc.get("Session/Resources/MediaFile/@ResourceId")[0]).getValue());
		// an absolute path asked of an inner node goes to its document
		assertEquals("s1", ((IsleNode) actors.get("/Session/Name")[0]).getText());
	}

	@Test
	public void validationReportsClosedVocabularyAndBooleanValues() throws Exception {
		IsleDocument doc = load("valid");
		IsleNode genre = (IsleNode) doc.get("Session/Content/Genre")[0];
		genre.setText("pink");
		IMDIErrorParser p = IMDIErrorParser.getIMDIErrorParser(doc);
		p.parse(doc);
		IMDIError[] errors = p.getErrors();
		// Two errors are expected, in document order: the Genre set to pink, which is outside the
		// closed vocabulary, and one at an Anonymized node.
		assertEquals(2, errors.length);
		assertEquals(genre.getXPath(), errors[0].getXPath());
		assertTrue(errors[1].getXPath().endsWith("/Anonymized"));
		// A null result means the value is accepted: Light Blue passes though the vocabulary lists
		// it in lower case, while yes for Anonymized yields an error object.
		assertNull(p.isValid(genre, "Light Blue"));
		assertTrue(p.isValid(genre.getXPath()));
		assertNotNull(p.isValid((IsleNode) doc.get("Session/Actors/Actor/Anonymized")[0], "yes"));
	}

	@Test
	public void fileWithoutEncodingDeclarationIsSavedAsUtf8() throws Exception {
		File f = new File(Files.createTempDirectory(tmp.toPath(), "enc").toFile(), "e.imdi");
		// No encoding in the declaration and UTF-8 bytes: the accented title must survive a save
		// and reload unchanged.
		Files.write(f.toPath(), "<?xml version=\"1.0\"?>\n<METATRANSCRIPT><Session><Title>\u00e9t\u00e9</Title></Session></METATRANSCRIPT>\n".getBytes("UTF-8"));
		IsleDocument doc = new IsleDocument(new XmlFile(f));
		doc.saveFile();
		assertEquals("\u00e9t\u00e9", ((IsleNode) new IsleDocument(new XmlFile(f)).get("Session/Title")[0]).getText());
	}

	@Test
	public void doctypeIdsCaretsAndEntitiesAreSavedWellFormed() throws Exception {
		final IsleDocument doc = load("doctype");
		File f = doc.getFile().getFile();
		// Puts the bundled DTD and schema beside the file, so the doctype set below, which names
		// metatranscript.dtd, resolves when the file is reparsed.
		new DTDPutter(f);
		((IsleNode) doc.get("Session/Title")[0]).setText("10^6 & more");
		doc.setDocType(new DocumentType("", "metatranscript.dtd", new Entities()));
		save(() -> doc.saveFile());
		String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(s, s.contains("<!DOCTYPE METATRANSCRIPT SYSTEM \"metatranscript.dtd\""));
		final IsleDocument back = new IsleDocument(new XmlFile(f));
		assertEquals("10^6 & more", title(back));
		assertEquals("metatranscript.dtd", back.getFile().getDocType().getSystemId());
		// saved without entities of its own: those of the doctype are written
		save(() -> back.saveFile((Entities) null));
		assertEquals("10^6 & more", title(new IsleDocument(new XmlFile(f))));

		// Saving through XmlFile directly: the doctype set before setDocument must be the one
		// written, including its public id.
		final XmlFile xf = new XmlFile(f);
		final org.w3c.dom.Document d = xf.getDocument();
		xf.setDocType(new DocumentType("IMDI", "metatranscript.dtd", new Entities()));
		save(() -> xf.setDocument(d));
		DocumentType dt = new IsleDocument(new XmlFile(f)).getFile().getDocType();
		assertEquals("IMDI", dt.getPublicId());
		assertEquals("metatranscript.dtd", dt.getSystemId());
	}

	@Test
	public void commentsCdataAndDoctypeWithoutSubsetAreLoadedAndSaved() throws Exception {
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE METATRANSCRIPT SYSTEM \"metatranscript.dtd\">\n";
		// DocumentType also parses text, either a whole document head or a bare doctype whose
		// internal subset declares an entity; the entity value keeps its apostrophe.
		assertEquals("metatranscript.dtd", new DocumentType(head + "<METATRANSCRIPT/>").getSystemId());
		assertEquals("it's", new DocumentType("<!DOCTYPE METATRANSCRIPT [<!ENTITY x \"it's\">]>").getEntities().get("x"));
		File f = new File(Files.createTempDirectory(tmp.toPath(), "comment").toFile(), "c.imdi");
		new DTDPutter(f);
		// A comment inside Session, a CDATA title and a comment after the root element, under a
		// doctype with no internal subset.
		Files.write(f.toPath(), (head + "<METATRANSCRIPT><Session><!-- checked --><Title><![CDATA[a < b]]></Title></Session></METATRANSCRIPT>\n"
			+ "<!-- Tom & Jerry -->\n").getBytes("UTF-8"));
		final IsleDocument doc = new IsleDocument(new XmlFile(f));
		assertEquals("metatranscript.dtd", doc.getFile().getDocType().getSystemId());
		assertEquals("a < b", title(doc));
		save(() -> doc.saveFile());
		assertEquals("a < b", title(new IsleDocument(new XmlFile(f))));
	}

	@Test
	public void setFileReadsTheFileInPlaceOfTheTree() throws Exception {
		IsleDocument doc = load("reload");
		// The same file is read again, and the tree is replaced rather than added to, so Session
		// and the MediaFile ID each appear once.
		doc.setFile(new XmlFile(doc.getFile().getFile()));
		assertEquals(1, doc.get("Session").length);
		assertEquals(1, doc.getIDController().getIDs("MediaFile").length);
	}

	@Test
	public void anIdChangedToOneInUseKeepsTheOldId() throws Exception {
		IDController ids = load("ids").getIDController();
		ids.addID("m2", "MediaFile");
		try {
			// Changing to an ID already registered must throw IDExistsException and leave m1
			// registered.
			ids.changeID("m1", "m2", "MediaFile");
			fail("m2 is in use");
		} catch (IDExistsException e) {
		}
		assertTrue(ids.idExists("m1"));
	}

	@Test
	public void removingANodeUnregistersEveryNodeBelowIt() throws Exception {
		IsleDocument doc = load("remove");
		IsleDocumentRegistry.addIsleDocument(doc);
		IsleDocumentRegistry.addIsleNodeTo(doc.getXPath() + "/Session/Actors", new IsleNode("Actor"));
		Vector below = new Vector();
		// Breadth-first walk that collects the node ID of every node below Session, including the
		// Actor just added through the registry, before Session is removed.
		Vector todo = new Vector(((IsleNode) doc.get("Session")[0]).getIsleNodes());
		while (!todo.isEmpty()) {
			IsleNode n = (IsleNode) todo.remove(0);
			below.add(n.getNodeId());
			todo.addAll(n.getIsleNodes());
		}
		IsleDocumentRegistry.removeIsleNode(doc.getXPath() + "/Session");
		assertEquals(0, doc.get("Session").length);
		for (int i = 0; i < below.size(); i++) {
			assertFalse((String) below.get(i), IsleDocumentRegistry.containsNodeWithID((String) below.get(i)));
		}
	}

	@Test
	public void pathsPastMissingPartsAndInsertsAtTheEnd() throws Exception {
		IsleDocument doc = load("insert");
		IsleNode actors = (IsleNode) doc.get("Session/Actors")[0];
		IsleNode second = new IsleNode("Actor");
		// Inserted at index 1, the new Actor must end up as the last child of Actors.
		actors.insertIsleNode(second, 1);
		assertSame(second, actors.getIsleNodes().lastElement());
		// the second Actor has no Anonymized
		assertEquals(1, doc.get("Session/Actors/Actor/Anonymized[1]").length);
		IsleNode keys = new IsleNode("Keys");
		// Inserting at index 0 into a node with no children adds its only child.
		keys.insertIsleNode(new IsleNode("Key"), 0);
		assertEquals(1, keys.getIsleNodes().size());
		// removePrefixes drops the caret and everything after it, leaving a.
		assertEquals("a", IsleAttribute.removePrefixes("a^xPrefix;"));
	}
}
