package mpi.bc;

import static mpi.bc.CoreFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IMDI 3.0 and 1.x files parsed by BCNodeFromXMLFactorySAX into node trees, as the browser opens
 * them.
 */
public class NodeTreeTest {
	static File home;

	@BeforeClass
	public static void init() throws Exception {
		home = newHome("nodes");
		BCApp.init();
		Browser.initSt();
	}

	/** The first node of the file's tree, a corpus or session. */
	static BCnode open(String url) {
		return (BCnode) new HierarchicalNodeFromURLFactory().createHierarchicalNode(url).getCorporaNodes(null)[0];
	}

	static String resource(String name) {
		return NodeTreeTest.class.getResource(name).toString();
	}

	static HierarchicalNode child(HierarchicalNode[] nodes, String tag) {
		for (int i = 0; nodes != null && i < nodes.length; i++)
			if (nodes[i].getTag().equals(tag)) return nodes[i];
		return null;
	}

	@Test
	public void imdi30Session() {
		BCnode s = open(resource("/eudico/corpora/demo/village/s1.imdi"));
		HierarchicalNode md = s.getMetaDataNodes(null)[0];
		HierarchicalNode project = child(md.getMetaDataNodes(null), "Project");
		// the Contact keeps the lines of its children, and the Project's info shows it on its own lines
		assertTrue(child(project.getMetaDataNodes(null), "Contact").getInfo().contains("- Email: ann@example.org"));
		assertTrue(project.getInfo().contains("- Id: d1\n"));
		assertNotNull(child(child(md.getMetaDataNodes(null), "Actors").getMetaDataNodes(null), "Speaker: Bob : B"));
		// the TimePosition belongs to the media file, not to the Resources node
		HierarchicalNode res = child(s.getMetaDataNodes(null), "Resources");
		LanguageResourceNode wav = (LanguageResourceNode) res.getLanguageResourceNodes(null)[0];
		assertTrue(wav instanceof SoundFileNode);
		assertEquals("audio/x-wav", wav.getMimeType().toString());
		assertFalse(res.getInfo().contains("Start"));
		String info = (String) action(wav, "Show Info").getArg(0, null);
		assertTrue(info.contains("- Start: 00:00:01"));
	}

	/** A 1.x file after a 3.0 one, and a 3.0 one after it: the parser switches handlers both ways. */
	@Test
	public void imdi1xSessionBetween30Files() {
		open(resource("/eudico/corpora/demo/village/s1.imdi"));
		BCnode s = open(resource("/data/session1x.imdi"));
		assertEquals("Session1x", s.getTag());
		HierarchicalNode parts = child(child(s.getMetaDataNodes(null), "Metadata").getMetaDataNodes(null), "Participants");
		assertTrue(parts instanceof ParticipantsNode);
		assertTrue(child(parts.getMetaDataNodes(null), "Speaker: Ute : UB") instanceof PersonNode);
		assertEquals("s1", open(resource("/eudico/corpora/demo/village/s1.imdi")).getTag());
	}

	/** A media file without Format, in both formats: the session opens and the file gets its type and actions. */
	@Test
	public void mediaFileWithoutFormat() {
		for (String f : new String[] {"/data/session30lean.imdi", "/data/session1xlean.imdi"}) {
			BCnode s = open(resource(f));
			LanguageResourceNode wav = (LanguageResourceNode) child(s.getMetaDataNodes(null), "Resources").getLanguageResourceNodes(null)[0];
			assertEquals("audio/", wav.getMimeType().toString());
			assertNotNull(action(wav, "Show Info"));
			assertTrue(((String) action(s, "Show LR's").getArg(0, null)).contains("weather.wav: audio/"));
		}
	}

	/** With the vocabulary check off, a vocabulary link stays with its element: a later Id is an info line, no node. */
	@Test
	public void vocabularyLinkWithCheckOff() {
		String[][] files = {{"/data/session30lean.imdi", "Dutch", "ISO639-3:nld"}, {"/data/session1xlean.imdi", "German", "ISO639-2:deu"}};
		for (String[] f : files) {
			BCnode s = open(resource(f[0]));
			HierarchicalNode content = child(child(s.getMetaDataNodes(null), "Metadata").getMetaDataNodes(null), "Content");
			HierarchicalNode lang = child(child(content.getMetaDataNodes(null), "Languages").getMetaDataNodes(null), f[1]);
			assertTrue(lang.getInfo(), lang.getInfo().contains("- Id: " + f[2]));
			assertNull(child(lang.getMetaDataNodes(null), "Id"));
		}
	}

	/** A corpus with only a search service: its link to a missing file and its Show Services. */
	@Test
	public void corpusLinkToMissingFileAndShowServices() throws Exception {
		File corpus = new File(home, "c.imdi");
		try (FileWriter w = new FileWriter(corpus)) {
			w.write("<METATRANSCRIPT xmlns=\"http://www.mpi.nl/IMDI/Schema/IMDI\" Type=\"CORPUS\" FormatId=\"IMDI 3.03\">"
				+ "<Corpus SearchService=\"c.dbf\"><Name>c</Name><CorpusLink Name=\"gone\">gone.imdi</CorpusLink></Corpus></METATRANSCRIPT>");
		}
		BCnode c = open(corpus.toURI().toString());
		HierarchicalNode missing = child(c.getCorporaNodes(null), "gone").getCorporaNodes(null)[0];
		assertTrue(missing instanceof XmlFileNode);
		assertNotNull(action(missing, "Show URL"));
		String services = (String) action(c, "Show Services").getArg(0, null);
		assertTrue(services.contains("c.dbf"));
	}
}
