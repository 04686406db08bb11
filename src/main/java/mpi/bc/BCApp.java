package mpi.bc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.swing.JFrame;

import mpi.metadata.anonyms.Anonyms;
import mpi.vocabs.IMDIVocab;

/**
 * Settings and services shared by the applications of the browser family. Every field can be set
 * by the property "BCApp.&lt;field&gt;" in the user properties file or by -D.
 */
public class BCApp {
	public static final String userPropertiesFileName = "IMDI-BCBrowser.user.properties";

	public static boolean debug = false;
	public static String NL = "\n";
	public static String OS = "UNIX";
	public static String cacheDir;
	public static String searchDir;
	public static String scriptDir;
	public static String saveDirLocal;
	public static String defaultCharset = "UTF-8";
	public static String fontName = null;
	public static boolean checkCV = false;
	public static boolean networkAvailable = true;
	public static boolean economyMemoryUse = false;
	public static boolean useProxy = false;
	public static String proxyHost = "";
	public static String proxyPort = "";
	public static String projectId = "";
	public static String instituteId = "";
	public static String defaultCVlist = "http://local/CVList.xml";
	public static String AUTHOR = "(C) MPI";
	public static String AUTHOR_2 = "";
	public static String AUTHOR_3 = "";
	public static PropertiesWithSystemPrecedence myProperties = new PropertiesWithSystemPrecedence();

	private static Hashtable availableTools = new Hashtable();

	/**
	 * Reads the user properties, sets the fields from them, creates the directories and hands the
	 * cache directory on. May be called more than once.
	 */
	public static void init() {
		String os = System.getProperty("os.name").toUpperCase();
		if (os.startsWith("WINDOWS")) OS = "WINDOWS";
		else if (os.startsWith("MAC")) OS = "MACOSX";
		else OS = "UNIX";
		NL = "\n";
		myProperties = new PropertiesWithSystemPrecedence();
		File uf = new File(System.getProperty("user.home"), userPropertiesFileName);
		if (uf.exists()) {
			try {
				InputStream in = new FileInputStream(uf);
				myProperties.load(in);
				in.close();
			} catch (Exception e) {
				System.err.println("BCApp: cannot read " + uf + ": " + e);
			}
		}
		cacheDir = System.getProperty("user.home") + File.separator + ".imdi-bc";
		searchDir = null;
		scriptDir = null;
		setFields(BCApp.class, "BCApp.");
		if (searchDir == null) searchDir = cacheDir + File.separator + "search";
		if (scriptDir == null) scriptDir = cacheDir + File.separator + "perl";
		new File(cacheDir).mkdirs();
		new File(searchDir).mkdirs();
		new File(scriptDir).mkdirs();
		fontName = myProperties.getProperty("user.font");
		if (useProxy) {
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", proxyPort);
		}
		IMDIVocab.setCacheDir(cacheDir);
		saveDirLocal = IMDIVocab.getCVCacheDir() + File.separator + "local";
		Anonyms.readAnonyms(System.getProperty("user.name"), "", projectId, instituteId);
		if (debug) System.out.println("BCApp:init; OS " + OS + " cacheDir " + cacheDir);
	}

	/**
	 * Sets the static String, boolean and int fields of c from the properties prefix+name.
	 */
	static void setFields(Class c, String prefix) {
		Field[] fs = c.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			String v = myProperties.getProperty(prefix + fs[i].getName());
			if (v == null) continue;
			try {
				Class t = fs[i].getType();
				if (t == String.class) fs[i].set(null, v);
				else if (t == boolean.class) fs[i].setBoolean(null, Boolean.valueOf(v.trim()).booleanValue());
				else if (t == int.class) fs[i].setInt(null, Integer.parseInt(v.trim()));
			} catch (Exception e) {
				System.err.println("BCApp: cannot set " + prefix + fs[i].getName() + " to " + v + ": " + e);
			}
		}
	}

	/** True when the named class is on the class path; the class is not initialised. */
	public static boolean toolAvailable(String className) {
		Boolean b = (Boolean) availableTools.get(className);
		if (b == null) {
			try {
				Class.forName(className, false, BCApp.class.getClassLoader());
				b = Boolean.TRUE;
			} catch (ClassNotFoundException e) {
				b = Boolean.FALSE;
			} catch (LinkageError e) {
				b = Boolean.FALSE;
			}
			availableTools.put(className, b);
		}
		return b.booleanValue();
	}

	/**
	 * Returns the script name in dir (scriptDir when empty), first copied there from the class
	 * path resource when it is missing or older; null when it is not available.
	 */
	public static File checkScript(String name, String dir, String resource) {
		if (dir == null || dir.equals("")) dir = scriptDir;
		File f = new File(dir, name);
		String pkg = resource.substring(1, resource.lastIndexOf('/'));
		try {
			ResourceFileAccess.copyResourceFileTo(name, pkg, BCApp.class, new File(dir), ResourceFileAccess.COPY_WHEN_LATER);
		} catch (Exception e) {
			System.err.println("BCApp:checkScript; cannot copy " + resource + " to " + dir + ": " + e);
		}
		if (!f.exists()) {
			System.err.println("BCApp:checkScript; script not available: " + f);
			return null;
		}
		return f;
	}

	/** The parent for dialogs; may be null. */
	public static JFrame getFrame() {
		return BrowseTool.getCurrentBrowseTool();
	}

	public static String getUserProperty(String key) {
		return myProperties.getProperty(key);
	}

	public static void setUserProperty(String key, String value) {
		myProperties.setProperty(key, value);
	}

	public static void saveUserProperties(String fileName) {
		File uf = new File(System.getProperty("user.home"), fileName);
		try {
			OutputStream out = new FileOutputStream(uf);
			myProperties.store(out, "user properties");
			out.close();
		} catch (Exception e) {
			System.err.println("BCApp: cannot save " + uf + ": " + e);
		}
	}

	public static DateFormat getUserPropertyDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
