package mpi.metadata.search;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import mpi.bc.BCApp;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A search profile: the tree of IMDI elements the search window offers, read from XML. Each
 * element is an item of the same name; its attributes are Name (the label, for a Key the key
 * name), Type (String, CV:url, DependCV:url, FixedKeyValuePair, FreeKeyValuePair[:CV:url], Age,
 * Date, Boolean, Numeric, Number, Percentage) and Multiple="true" (the sub-items repeat); its text
 * is the default value. A vocabulary url may be relative to the profile. A METATRANSCRIPT wrapper
 * is skipped.
 */
public class MDSearchConfig {
	private static String baseDir = null;
	private static String searchFile = "";
	private static MDSearchConfig defaultConfig = null;

	private boolean status = false;
	private Vector items = new Vector();

	public static void set(String baseDir, String profile, String searchFile) {
		MDSearchConfig.baseDir = baseDir;
		MDSearchConfig.searchFile = searchFile;
		get(profile, true);
	}

	/**
	 * The default profile; in the browser nothing calls set, so it is set here from the defaults.
	 */
	public static MDSearchConfig get() {
		if (defaultConfig == null) {
			set(BCApp.cacheDir, MDSearchTool.defSearchProfile, MDSearchTool.mdDefSearchFile);
		}
		return defaultConfig;
	}

	/**
	 * profileFile is looked for as a file (relative ones in the profile directory), then as a
	 * resource of this package.
	 */
	public static MDSearchConfig get(String profileFile, boolean makeDefault) {
		MDSearchConfig cfg = new MDSearchConfig(profileFile);
		if (makeDefault) {
			defaultConfig = cfg;
		}
		return cfg;
	}

	private MDSearchConfig(String profileFile) {
		try {
			File f = new File(profileFile);
			if (!f.isAbsolute()) {
				f = new File(getProfileDir(), profileFile);
			}
			URL url = f.isFile() ? f.toURI().toURL() : MDSearchConfig.class.getResource(profileFile);
			if (url == null) {
				System.err.println("MDSearchConfig: profile not found: " + profileFile);
				return;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(url.toString(), new ProfileHandler(url));
			status = items.size() > 0;
		} catch (Exception e) {
			System.err.println("MDSearchConfig: error reading profile " + profileFile + ": " + e);
		}
	}

	private class ProfileHandler extends DefaultHandler {
		private URL base;
		private Stack stack = new Stack();
		private StringBuffer text = new StringBuffer();

		ProfileHandler(URL base) {
			this.base = base;
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) {
			text.setLength(0);
			if (localName.equals("METATRANSCRIPT")) return;
			String tag = atts.getValue("Name");
			MDPathItem item = new MDPathItem(localName, tag == null ? localName : tag,
					"true".equals(atts.getValue("Multiple")));
			String type = atts.getValue("Type");
			int i;
			if (type != null && (i = type.indexOf("CV:")) != -1) {
				try {
					type = type.substring(0, i + 3) + new URL(base, type.substring(i + 3));
				} catch (MalformedURLException e) {
					System.err.println("MDSearchConfig: bad vocabulary link in " + type);
				}
			}
			item.setType(type);
			if (stack.empty()) {
				items.add(item);
			} else {
				((MDPathItem) stack.peek()).addSubItem(item);
			}
			stack.push(item);
		}

		public void endElement(String uri, String localName, String qName) {
			if (localName.equals("METATRANSCRIPT")) return;
			MDPathItem item = (MDPathItem) stack.pop();
			String value = text.toString().trim();
			if (item.getSubItems().size() == 0 && !value.equals("")) {
				item.setDefaultValue(value);
			}
			text.setLength(0);
		}

		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}
	}

	public boolean getStatus() {
		return status;
	}

	/**
	 * Element 0 is the root item (Session).
	 */
	public Vector getItems() {
		return items;
	}

	private static String baseDir() {
		if (baseDir == null) {
			baseDir = BCApp.cacheDir;
		}
		return baseDir;
	}

	public static File getProfileDir() {
		return new File(baseDir());
	}

	/**
	 * Where "Create Service Files" writes the local search files.
	 */
	public static File getSearchDBdir() {
		return new File(BCApp.searchDir);
	}

	/**
	 * Saved result corpora; the corpus structure knows them by this place.
	 */
	public static File getSearchResultsDir() {
		File dir = new File(baseDir(), "SEARCH");
		dir.mkdirs();
		return dir;
	}

	public static File getDefaultSearchFile() {
		return new File(searchFile == null ? "" : searchFile);
	}
}
