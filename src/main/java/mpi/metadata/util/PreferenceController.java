package mpi.metadata.util;

/**
 * Keeps the properties the preferences panels read and write, and is told when a panel saved.
 */
public interface PreferenceController {
	public String getProperty(String key);

	public void setProperty(String key, String value);

	public void preferenceChanged(PreferencesPanel panel);
}
