package mpi.metadata.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import mpi.vocabs.IMDIVocab;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The IMDI document model as an editor uses it: load, edit through the registry, validate, save.
 */
public class IsleDocumentTest {
	static File tmp;

	@BeforeClass
	public static void setUp() throws Exception {
		tmp = Files.createTempDirectory("isle").toFile();
		IMDIVocab.setCacheDir(tmp.getPath());
	}

	static IsleDocument load(String name) throws Exception {
		String cv = new File("src/test/resources/util/Colours.xml").toURI().toString();
		String s = new String(Files.readAllBytes(new File("src/test/resources/util/session.imdi").toPath()), "UTF-8");
		File f = new File(Files.createTempDirectory(tmp.toPath(), name).toFile(), "s.imdi");
		Files.write(f.toPath(), s.replace("COLOURS", cv).getBytes("UTF-8"));
		return new IsleDocument(new XmlFile(f));
	}

	@Test
	public void editsThroughTheRegistryAreSavedAndReadBack() throws Exception {
		IsleDocument doc = load("edit");
		String id = doc.getDocumentID();
		IsleDocumentRegistry.addIsleDocument(doc);
		assertFalse(IsleDocumentRegistry.needsSaving(id));
		String session = doc.getXPath() + "/Session";
		IsleDocumentRegistry.updateIsleNodeTextFromXPath(session + "/Title", "Edited title");
		IsleDocumentRegistry.updateIsleAttributeFromXPath(doc.getXPath() + "/@Date", "2025-02-02");
		IsleNode descr = new IsleNode("Description");
		descr.setText("added");
		IsleDocumentRegistry.addIsleNodeTo(session, descr);
		IsleDocumentRegistry.removeIsleNode(session + "/Resources");
		assertTrue(IsleDocumentRegistry.needsSaving(id));
		doc.saveFile();
		IsleDocumentRegistry.saveDocument(id);
		assertFalse(IsleDocumentRegistry.needsSaving(id));

		File f = doc.getFile().getFile();
		assertTrue(new File(f.getParentFile(), IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME).length() > 0);
		IsleDocument back = new IsleDocument(new XmlFile(f));
		assertEquals("Edited title", ((IsleNode) back.get("/Session/Title")[0]).getText());
		assertEquals("added", ((IsleNode) back.get("Session/Description")[0]).getText());
		assertEquals(0, back.get("Session/Resources").length);
		assertEquals("2025-02-02", back.getIsleAttributeImpl("Date").getValue());
		assertEquals("m1", doc.getIDController().getIDs("MediaFile")[0]);
	}

	@Test
	public void xpathLookupFollowsPositionsAndAttributes() throws Exception {
		IsleDocument doc = load("get");
		IsleNode actors = (IsleNode) doc.get("/Session/Actors")[0];
		actors.addIsleNode(new IsleNode("Actor"));
		((IsleNode) actors.get("Actor[2]")[0]).addIsleNode(new IsleNode("Name", new java.util.Vector(), new java.util.Vector(), "Bea"));
		assertEquals("Bea", ((IsleNode) doc.get("Session/Actors/Actor[2]/Name")[0]).getText());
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
		assertEquals(2, errors.length);
		assertEquals(genre.getXPath(), errors[0].getXPath());
		assertTrue(errors[1].getXPath().endsWith("/Anonymized"));
		assertNull(p.isValid(genre, "Light Blue"));
		assertTrue(p.isValid(genre.getXPath()));
		assertNotNull(p.isValid((IsleNode) doc.get("Session/Actors/Actor/Anonymized")[0], "yes"));
	}

	@Test
	public void fileWithoutEncodingDeclarationIsSavedAsUtf8() throws Exception {
		File f = new File(Files.createTempDirectory(tmp.toPath(), "enc").toFile(), "e.imdi");
		Files.write(f.toPath(), "<?xml version=\"1.0\"?>\n<METATRANSCRIPT><Session><Title>\u00e9t\u00e9</Title></Session></METATRANSCRIPT>\n".getBytes("UTF-8"));
		IsleDocument doc = new IsleDocument(new XmlFile(f));
		doc.saveFile();
		assertEquals("\u00e9t\u00e9", ((IsleNode) new IsleDocument(new XmlFile(f)).get("Session/Title")[0]).getText());
	}
}
