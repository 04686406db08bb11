/*
 * Holds one process-wide bookmark list, which getBookmarks() builds on first use. The constructor
 * parses the bundled resource first and then the user's file, so predefined entries come before
 * the user's own. A SAX handler turns each Bookmark element's attributes and text into a call to
 * add(), which filters by platform and fills in defaults. getFile() reads BCApp.cacheDir, so
 * BCApp.init() has to run before the first getBookmarks() call.
 */
package mpi.bc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The bookmarks of the browser: the predefined ones of the resource
 * /mpi/bc/resources/Bookmarks.xml and the user's own, kept in &lt;cacheDir&gt;/Bookmarks.xml.
 */
public class Bookmarks {
	private static Bookmarks _me;
	private Vector entries = new Vector();

	public static Bookmarks getBookmarks() {
		// No synchronisation: the cacheDir at the time of the first call decides which user file
		// is read.
		if (_me == null) _me = new Bookmarks();
		return _me;
	}

	Bookmarks() {
		URL res = Bookmarks.class.getResource("/mpi/bc/resources/Bookmarks.xml");
		if (res != null) read(res.toString(), false);
		File uf = getFile();
		if (uf.exists()) read(CORPUS.toURLstr(uf.getPath()), true);
	}

	private static File getFile() {
		return new File(BCApp.cacheDir, "Bookmarks.xml");
	}

	private void read(String url, final boolean saveInFile) {
		try {
			XMLReader xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			xmlReader.setContentHandler(new DefaultHandler() {
				Bookmark bm;
				StringBuffer text = new StringBuffer();

				public void startElement(String uri, String localName, String qName, Attributes atts) {
					// The buffer is cleared at every element start, so a Bookmark's description is
					// the text after the most recent element start; for a Bookmark with no child
					// elements, that is its whole content.
					text.setLength(0);
					if (!localName.equals("Bookmark")) return;
					bm = new Bookmark();
					bm.name = atts.getValue("Name");
					bm.searchService = atts.getValue("SearchService");
					bm.corpusStructureService = atts.getValue("CorpusStructureService");
					bm.url = atts.getValue("Link");
					String type = atts.getValue("Type");
					// An empty or missing Type becomes null, so add() falls back to guessing the
					// type from the link's extension.
					bm.type = (type == null || type.equals("")) ? null : new MimeType(type);
					bm.platform = atts.getValue("Platform");
				}

				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				public void endElement(String uri, String localName, String qName) {
					// bm is cleared after each Bookmark, so a second end tag without a new start
					// adds nothing.
					if (!localName.equals("Bookmark") || bm == null) return;
					add(bm.url, bm.name, bm.searchService, bm.corpusStructureService,
						bm.type == null ? null : bm.type.toString(), bm.platform, text.toString().trim(), saveInFile);
					bm = null;
				}
			});
			xmlReader.parse(url);
		} catch (Exception e) {
			System.err.println("Bookmarks: error reading " + url + ": " + e);
		}
	}

	public Vector getBookmarkEntries() {
		return entries;
	}

	/**
	 * Adds a bookmark; one for another platform (not a prefix of BCApp.OS) is left out.
	 */
	public void add(String url, String name, String searchService, String corpusStructureService,
			String type, String platform, String desc, boolean saveInFile) {
		if (platform == null) platform = "";
		// With OS "WINDOWS", platform "WIN" is kept and "MAC" is dropped; an empty platform keeps
		// the bookmark on every OS.
		if (!platform.equals("") && !BCApp.OS.startsWith(platform)) return;
		Bookmark bm = new Bookmark();
		bm.url = url;
		bm.name = name;
		bm.searchService = searchService;
		bm.corpusStructureService = corpusStructureService;
		// The type comes from the explicit type, then from the URL's extension (a link ending
		// ".mp3" gets audio/mpeg), and finally defaults to text/xml.
		bm.type = (type != null) ? new MimeType(type) : MimeType.getMimeTypeFromExtension(url);
		if (bm.type == null) bm.type = new MimeType("text/xml");
		bm.platform = platform;
		bm.description = (desc == null) ? "" : desc;
		bm.saveInFile = saveInFile;
		entries.add(bm);
	}

	public void remove(int index) {
		// The index follows getBookmarkEntries() order; the user file changes only when save()
		// runs.
		entries.remove(index);
	}

	/** Writes the user's bookmarks to &lt;cacheDir&gt;/Bookmarks.xml. */
	public void save() {
		try {
			// The whole file is rewritten in UTF-8 to match the header's declaration; failures are
			// only printed to stderr.
			BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile()), "UTF-8"));
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			w.newLine();
			w.write("<Bookmarks>");
			w.newLine();
			for (int i = 0; i < entries.size(); i++) {
				Bookmark bm = (Bookmark) entries.get(i);
				// Only entries flagged saveInFile are written, so predefined bookmarks never end
				// up in the user's file.
				if (bm.saveInFile) bm.print(w);
			}
			w.write("</Bookmarks>");
			w.newLine();
			w.close();
		} catch (Exception e) {
			System.err.println("Bookmarks: error saving " + getFile() + ": " + e);
		}
	}
}
