/*
 * Entry point of the corpus browser, which shares BCApp's settings. main() first runs BCApp.init()
 * to load the user properties and create the directories. It then runs initSt() to apply the
 * Browser.* properties and set up the default corpus structure, local tools and metadata search.
 * Finally it registers the preference panels and opens the first BrowseTool. browseTools lets
 * setFontName reach every open window, and the preferences dialog is built once and then reused.
 */
package mpi.bc;

import java.io.File;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mpi.bc.tools.LocalTools;
import mpi.eudico.server.corpora.authorization.Identity;
import mpi.metadata.search.MDSearchConfig;
import mpi.metadata.search.MDSearchTool;
import mpi.metadata.util.IMDICacheUpdatePreferrencesPanel;
import mpi.metadata.util.IMDIFontPreferencesPanel;
import mpi.metadata.util.PreferencesDialog;
import mpi.util.NetworkPreferencesPanel;

/**
 * The corpus browser: java [-D&lt;key&gt;=&lt;value&gt;...] mpi.bc.Browser [url-or-path].<br>
 * Every field can be set by the property "Browser.&lt;field&gt;" in the user properties file or by
 * -D.
 */
public class Browser extends BCApp {
	public static Identity defidentity = null;
	public static boolean debugMode = false;
	public static boolean corexMode = false;
	public static boolean corex6 = true;
	public static boolean useCDname = false;
	public static boolean showURLfield = true;
	public static boolean nodeSelectionEnabled = true;
	public static boolean useInfoPanel = true;
	public static boolean useDescriptionPanel = true;
	public static boolean expandAll = false;
	public static boolean noPrune = false;
	public static boolean pruneXML = true;
	public static boolean manipulateServices = true;
	public static boolean mdSearchMode = true;
	public static boolean useValidatingParser = false;
	public static String ltConfigFileName = "LocalTools.xml";
	public static String selectedCorporaFileName = "SelectedCorpora.xml";
	public static String corpusStructureURL;
	public static CorpusStructure defCorpusStructure;
	public static String applicationName = "IMDI-BCBrowser";
	public static String version = "1.0";
	public static String build = "1";
	public static String date = "";
	public static int width = 800;
	public static int height = 600;
	public static Vector browseTools = new Vector();

	private static BrowserPreferenceController prefController;
	private static PreferencesDialog prefDialog;

	public static void main(String[] args) {
		// The order matters: initSt() reads cacheDir and myProperties, which init() sets.
		init();
		initSt();
		prefController = new BrowserPreferenceController();
		// These calls tie the three panels to the controller at startup; getPreferencesDialog
		// later asks for the same panels to fill its dialog.
		IMDIFontPreferencesPanel.getPreferencesPanel(prefController, "imdi-browser");
		IMDICacheUpdatePreferrencesPanel.getPreferencesPanel(prefController, "imdi-browser");
		NetworkPreferencesPanel.getPreferencesPanel(prefController, "imdi-browser");
		// Only the first argument is used, as the URL or path to open.
		addBrowseTool(args.length > 0 ? new BrowseTool(args[0]) : new BrowseTool());
	}

	/**
	 * Sets up the browser's statics after BCApp.init(): the default corpus structure, the local
	 * tools and the metadata search configuration. Opens no window.
	 */
	public static void initSt() {
		// getDeclaredFields covers only the fields declared in Browser, and only String, boolean
		// and int ones are set, so defidentity, defCorpusStructure and browseTools are never set
		// from properties.
		setFields(Browser.class, "Browser.");
		// This runs after setFields, so any Browser.corpusStructureURL property is always
		// overwritten with <cacheDir>/default.hry.
		corpusStructureURL = CORPUS.toURLstr(cacheDir + "/default.hry");
		defCorpusStructure = CorpusStructure.get(corpusStructureURL);
		// An existing current structure is kept, so a later initSt() call does not replace one
		// chosen earlier.
		if (CorpusStructure.getCurrent() == null) CorpusStructure.setCurrent(defCorpusStructure);
		LocalTools.setConfiguration(myProperties.getProperty("LocalTools.configURL"), cacheDir);
		// toolAvailable caches its answer and does not initialise the class; when the class is
		// missing, search setup is skipped.
		if (mdSearchMode && toolAvailable("mpi.metadata.search.MDSearchTool")) {
			MDSearchTool.init();
			MDSearchConfig.set(cacheDir, MDSearchTool.defSearchProfile, MDSearchTool.mdDefSearchFile);
		}
		if (debug) System.out.println("Browser:initSt; corpusStructureURL " + corpusStructureURL);
	}

	/** Indents every following line of s, so info texts of child nodes nest. */
	public static String indent(String s) {
		// Example: "a\nb" becomes "a\n    b"; the first line is not indented.
		return s.replaceAll("\n", "\n    ");
	}

	public static void addBrowseTool(BrowseTool bt) {
		browseTools.add(bt);
	}

	public static void removeBrowseTool(BrowseTool bt) {
		browseTools.remove(bt);
	}

	/** Sets the font of the info panels of all browse tools. */
	public static void setFontName(String name) {
		fontName = name;
		for (int i = 0; i < browseTools.size(); i++) {
			BrowseTool bt = (BrowseTool) browseTools.get(i);
			// Browse tools without an info panel are skipped; fontName still holds the new name.
			if (bt.getInfoPanel() != null) bt.getInfoPanel().setFontName(name);
		}
	}

	public static PreferencesDialog getPreferencesDialog(BrowseTool owner) {
		// The dialog is built only once, so owner counts only on the first call and later callers
		// get the dialog with its first owner.
		if (prefDialog == null) {
			// The controller may still be null when main() did not run, for example when initSt()
			// is called from another application.
			if (prefController == null) prefController = new BrowserPreferenceController();
			Vector panels = new Vector();
			panels.add(IMDIFontPreferencesPanel.getPreferencesPanel(prefController, "imdi-browser"));
			panels.add(IMDICacheUpdatePreferrencesPanel.getPreferencesPanel(prefController, "imdi-browser"));
			panels.add(NetworkPreferencesPanel.getPreferencesPanel(prefController, "imdi-browser"));
			prefDialog = new PreferencesDialog(owner, prefController, panels);
		}
		return prefDialog;
	}

	/** The configuration of this run, for a message dialog. */
	public static Object getConfigurationInfoPanel() {
		// cs may be null, in which case the search service is shown as null.
		CorpusStructure cs = CorpusStructure.getCurrent();
		String s = applicationName + " version " + version + " build " + build + NL
			+ "OS: " + OS + ", Java " + System.getProperty("java.version") + NL
			+ "cache directory: " + cacheDir + NL
			+ "search directory: " + searchDir + NL
			+ "script directory: " + scriptDir + NL
			+ "user properties: " + new File(System.getProperty("user.home"), userPropertiesFileName) + NL
			+ "default corpus structure: " + corpusStructureURL + NL
			+ "current corpus structure: " + cs + NL
			+ "current search service: " + (cs == null ? null : cs.getSearchService()) + NL
			+ "corex mode: " + corexMode + ", metadata search: " + mdSearchMode + ", debug mode: " + debugMode + NL
			+ "proxy: " + (useProxy ? proxyHost + ":" + proxyPort : "none") + NL
			+ "local tools: " + LocalTools.getConfigFile() + NL;
		// A read-only scrolling text area lets the long path lines fit inside a message dialog.
		JTextArea ta = new JTextArea(s);
		ta.setEditable(false);
		return new JScrollPane(ta);
	}
}
