package mpi.bc;

import java.util.Properties;

/**
 * Properties in which a system property of the same key (-Dkey=value) wins.
 */
public class PropertiesWithSystemPrecedence extends Properties {
	public String getProperty(String key) {
		String s = System.getProperty(key);
		return (s != null) ? s : super.getProperty(key);
	}
}
