package mpi.bc;

import mpi.metadata.util.IMDIFontPreferencesPanel;
import mpi.metadata.util.PreferenceController;
import mpi.metadata.util.PreferencesPanel;

/**
 * Satisfies the IMDI Preferences (Utils) package's requirement for a
 * PreferencesController to function properly and is needed for the setting of
 * the user.font.
 */
class BrowserPreferenceController implements PreferenceController {
    /**
     * Returns the user property associated with the input string.
     * If no property is found, it returns the browser's font name for
     * "user.font" and null otherwise.
     */
    @Override
    public String getProperty(String key) {
        // A value stored in the user properties always wins; the browser font name is used only
        // when nothing is stored and the key is exactly "user.font".
        String value = null;
        value = BCApp.getUserProperty(key);
        if (value == null) {
        	if (key.equals("user.font")) {
        		value = BCApp.fontName;
        	}
        }
        return value;
    }

    /**
     * Sets the specified property's value in the user properties.
     *
     * @param key Key of the property in the user properties file
     * @param value new value of the property
     */
    public void setProperty(String key, String value) {
        BCApp.setUserProperty(key, value);
    }

    /**
     * Updates the font name of the Browser
     * @param prefPanel the preferences panel that changed
     */
    public void preferenceChanged(PreferencesPanel prefPanel) {
        // The panel is fetched by the fixed name "imdi-browser" rather than taken from prefPanel,
        // so any change reapplies that panel's edit font.
        IMDIFontPreferencesPanel fpp =
            IMDIFontPreferencesPanel
                .getPreferencesPanel("imdi-browser");
        Browser.setFontName(fpp.getEditFont().getName());
    }
}
