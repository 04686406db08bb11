package mpi.bc;

import static mpi.bc.CoreFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the browser's jobs rest on: MIME types, URLs, bookmark files, prefered actions,
 * compressed metadata files.
 */
public class CoreRulesTest {
	static File home;

	@BeforeClass
	public static void init() throws Exception {
		home = newHome("bcrules");
		BCApp.init();
		Browser.initSt();
	}

	/** The types the node factory and the local tools decide on. */
	@Test
	public void mimeTypesFromExtensions() {
		assertEquals("text/xml", MimeType.getMimeTypeStringFromExtension("file:/c/s1.IMDI"));
		assertEquals("text/pdf", MimeType.getMimeTypeStringFromExtension("a.pdf"));
		assertEquals("audio/x-wav", MimeType.getMimeTypeFromExtension("http://h/a.wav?x=1#t").toString());
		assertEquals("video", MimeType.getMimeTypeFromExtension("a.mpg").getType());
		assertNull(MimeType.getMimeTypeFromExtension("a.qqq"));
		assertEquals("", MimeType.getMimeTypeStringFromExtension("file:/c/README"));
		assertTrue(new MimeType("Text/XML").equals("text/xml"));
		MimeType chat = new MimeType("chat");
		assertFalse(chat.status());
		assertEquals("chat", chat.toString());
		assertTrue(MimeType.matches("audio/x-wav", "audio/*"));
		assertTrue(MimeType.matches("video/mpeg", "*/*"));
		assertFalse(MimeType.matches("video/mpeg", "audio/*"));
		assertFalse(MimeType.matches("", "*"));
		// the factory's choice of node class by type
		AbstractHierarchicalFileNodeFactory f = new AbstractHierarchicalFileNodeFactory();
		assertTrue(f.createHierarchicalFileNode(new File(home, "x.pdf").getPath()) instanceof InfoFileNode);
		assertTrue(f.createHierarchicalFileNode(new File(home, "x.wav").getPath()) instanceof SoundFileNode);
		assertTrue(f.createHierarchicalFileNode(new File(home, "x.bin").getPath()) instanceof FileNode);
	}

	/** Links are resolved against the file that holds them; file URLs stay unencoded. */
	@Test
	public void urlResolutionAgainstContext() throws Exception {
		OurURL ctx = new OurURL("file:/a b/c/corpus.imdi");
		assertEquals("file:/a b/d/s.imdi", new OurURL(ctx, "../d/s.imdi").toString());
		assertEquals("/a b/c/corpus.imdi", ctx.getFile());
		assertTrue(new Vector(java.util.Arrays.asList(ctx)).contains(new OurURL(ctx.toURL())));
		assertEquals("file:/tmp/a b/x.imdi", CORPUS.toURLstr("/tmp/a b/x.imdi"));
		assertEquals("file:" + home.getCanonicalPath() + "/x", new RFile(home.getPath() + "/x").getCanonicalPath());
	}

	/** Bookmarks saved and read back; an entry for another platform is left out. */
	@Test
	public void bookmarksReadBack() throws Exception {
		Bookmarks b = new Bookmarks();
		b.add("file:/c/a.imdi", "A & B", "s.dbf", "c.hry", null, null, "about A", true);
		b.add("http://h/b.imdi", "B", null, null, "text/xml", "", null, false);
		b.save();
		File f = new File(BCApp.cacheDir, "Bookmarks.xml");
		String other = "<Bookmark Name=\"W\" Link=\"file:/w\" Platform=\"" + (BCApp.OS.equals("WINDOWS") ? "UNIX" : "WINDOWS") + "\"/>";
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("</Bookmarks>", other + "</Bookmarks>"));
		Vector v = new Bookmarks().getBookmarkEntries();
		assertEquals(1, v.size());
		Bookmark a = (Bookmark) v.get(0);
		assertEquals("A & B", a.name);
		assertEquals("file:/c/a.imdi", a.url);
		assertEquals("s.dbf", a.searchService);
		assertEquals("c.hry", a.corpusStructureService);
		assertEquals("text/xml", a.type.toString());
		assertEquals("about A", a.description);
		assertTrue(a.saveInFile);
	}

	/** Names under the root of a corpus made relative, and its transcriptions: a missing one is null. */
	@Test
	public void corpusNamesAndTranscriptions() throws Exception {
		CGN_CORPUS c = new CGN_CORPUS("T");
		c.setCorpusRoot(new File(CoreRulesTest.class.getResource("/cgn/cgn.hry").toURI()).getParent());
		assertEquals("meta/imdi/cgn.imdi", c.toRelativeName(c.toAbsoluteName("meta/imdi/cgn.imdi")));
		assertEquals(4, c.getTranscriptionFromId("fn000250").getUtterances().size());
		assertNull(c.getTranscriptionFromId("fn000999"));
	}

	/** A basket file written and read back: a corpus with services and a session; its entries are listed. */
	@Test
	public void basketFileReadBack() throws Exception {
		Vector v = new Vector();
		v.add(new BCNodeId("Caf\u00e9 & co", "file:/c/c.imdi", "c.dbf", "c.hry", "mpi.bc.SrchCorpusBCnode", "about c"));
		v.add(new BCNodeId("s", "file:/c/s.imdi", null, null, "mpi.bc.SessionBCnode", null));
		File f = new File(home, "basket.xml");
		new CorpusList(v).writeToXmlSpec(f);
		CorpusList back = new CorpusList(new OurURL("file", "", f.getPath()));
		assertEquals(2, back.list());
		BCNodeId c = (BCNodeId) back.getEntries().get(0);
		assertEquals("Caf\u00e9 & co", c.name);
		assertEquals("c.hry", c.corpusStructureService);
		assertEquals("about c", c.desc);
	}

	/** The prefered action (double click) of the node types; a corpus shows its description. */
	@Test
	public void preferedAction() throws Exception {
		HierarchicalNode c = new HierarchicalNodeFromURLFactory().createHierarchicalNode(dataPath("corpus.imdi"));
		assertEquals("showDescription", c.getCorporaNodes(null)[0].getPreferedNodeAction(null).command);
		HierarchicalNode info = new AbstractHierarchicalFileNodeFactory().createHierarchicalFileNode(dataPath("notes.html"));
		NodeAction show = info.getPreferedNodeAction(null);
		assertEquals("showContent", show.command);
		assertEquals("text/html", show.getArg(1, null));
		NodeAction type = action(info, "Show Content-Type");
		assertEquals("text/html", type.getArg(0, null));
		assertNull(type.getArg(1, null));
	}

	/** A metadata file present only gzipped is found and read. */
	@Test
	public void gzippedMetadataFile() throws Exception {
		File dir = Files.createTempDirectory(home.toPath(), "gz").toFile();
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "s.imdi.gz")))) {
			Files.copy(new File(dataPath("session30.imdi")).toPath(), out);
		}
		HierarchicalNode x = new HierarchicalNodeFromURLFactory().createHierarchicalNode(new File(dir, "s.imdi").getPath());
		assertTrue(((FileNode) x).isCompressed());
		assertEquals("s.imdi.gz", x.getTag());
		assertEquals("Session30", x.getCorporaNodes(null)[0].getTag());
	}

	/** A corpus with service files in the search folder uses them: all its sessions are listed. */
	@Test
	public void localServiceFiles() throws Exception {
		File dir = new File(dataPath("corpus.imdi")).getParentFile();
		Files.writeString(new File(BCApp.searchDir, "corpus.imdi.hry").toPath(), "$LOCAL_CORPUSROOT=\"" + dir + "/\"\n"
			+ "C corpus.imdi sub/subcorpus.imdi session30.imdi session1x.imdi\nC sub/subcorpus.imdi sub/session30b.imdi\n"
			+ "S session30.imdi\nS session1x.imdi\nS sub/session30b.imdi\n");
		CorSesBCnode c = (CorSesBCnode) new HierarchicalNodeFromURLFactory().createHierarchicalNode(dataPath("corpus.imdi")).getCorporaNodes(null)[0];
		assertTrue(c.getCorpusStructureService().endsWith("corpus.imdi.hry"));
		assertEquals(3, c.getSessions().size());
	}
}
