package mpi.metadata.util;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Static locale state shared by the whole application. Resource bundles are cached per bundle name
 * for the current locale.
 */
public abstract class IMDILocale {
    /**
     * Locale upper-cases the country, so this locale's key is "en_UK".
     */
    private static Locale locale = new Locale("en", "uk");
    private static Hashtable resourcebundles = new Hashtable();
    private static Properties locales;
    /**
     * Returns the currently active locale.
     * @return the current locale
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * Sets the locale to be used in IMDI Browser/Editor.
     * @param mlocale a java locale object.
     */
    public static void setLocale(Locale mlocale) {
        locale = mlocale;
        // Drops the cached bundles so that later lookups load them for the new locale.
        resourcebundles = new Hashtable();
    }

    /**
     * Returns a locale specific version of a string based on the default bundle.
     * @param key the string to be translated
     * @return the translation or the key if no translation is found
     */
    public static String getString(String key) {
        // Any failure, including a missing bundle (null from getResourceBundle) or a missing key,
        // returns the key itself.
        try {
            ResourceBundle bu = getResourceBundle("mpi.metadata.util.resources.DefaultBundle");
            return bu.getString(key);
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * Returns a locale specific version of a string, use only for bundles
     * not on the standard location.
     * 
     * @param bundle the (full) bundle name
     * @param key the string to be translated
     * @return the translation or the key if no translation is found
     */
    public static String getString(String bundle, String key) {
        try {
            ResourceBundle bu = getResourceBundle(bundle);
            return bu.getString(key);
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * Returns a Vector with all available locales.
     * @return a Vector with all available Locale objects
     */
    public static Vector getAvailableLocales() {
        Vector vec = new Vector();
        try {
			if (locales == null) {
				loadLocales();
			}
			// Keys come from locales.properties in hash order. "default" is read as "en_UK", a key
			// with no "_" is a language alone, and an empty language becomes "en". For example,
			// "de_DE" gives language "de" and country "DE".
			Enumeration enumeration = locales.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				if (key.equals("default"))
				    key = "en_UK";
				String country = "";
				String language = "";
				int index = key.indexOf("_");
				if (index < 0){
					language = key;
				} else {
					language = key.substring(0, index);
					country = key.substring(index + 1);
				}
				if (language.equals(""))
				    language = "en";
				Locale locale = new Locale(language, country);
				vec.addElement(locale);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
        return vec;
    }

    /**
     * Gets an icon to represent a locale.
     * @param locale the locale to get an icon for
     * @return a flag image
     */
    public static ImageIcon getIcon(Locale locale) {
        try {
			if (locales == null) {
				loadLocales();
			}
            // Built the same way as the locales.properties keys, for example "en_UK". Any failure
            // falls through to default_locale.gif.
            String key = locale.getLanguage() + "_" + locale.getCountry();
			String iconfile = locales.getProperty(key);
			URL url = IMDILocale.class.getResource("/mpi/metadata/util/resources/" + iconfile);
			if (url != null) {
            	ImageIcon icon = new ImageIcon(url,
                        locale.getDisplayLanguage() + " (" + locale.getDisplayCountry() + ")");
            	if (icon != null) {
                	return icon;
            	}
        	}
        } catch(Exception e) {
			e.printStackTrace();
		}
        return new ImageIcon(IMDILocale.class.getResource("/mpi/metadata/util/resources/default_locale.gif"),
                locale.getDisplayLanguage() + " (" + locale.getDisplayCountry() + ")");
    }

	private static void loadLocales()
	throws IOException {
		URL url = IMDILocale.class.getResource("/mpi/metadata/util/resources/locales.properties");
		locales = new Properties();
		// Throws if the resource or the stream is unavailable. Both callers catch the exception.
		locales.load(url.openStream());
	}

	/**
	 * The cache key is the bundle name only. This is valid because setLocale clears the cache.
	 * Returns null when the bundle cannot be loaded.
	 */
	private static ResourceBundle getResourceBundle(String bundle) {
		try {
			if (resourcebundles.containsKey(bundle))
			    return (ResourceBundle) resourcebundles.get(bundle);
			ResourceBundle rb = ResourceBundle.getBundle(bundle, locale);
			resourcebundles.put(bundle, rb);
			return rb;
		} catch (Exception e) {
		    return null;
		}
	}
}
