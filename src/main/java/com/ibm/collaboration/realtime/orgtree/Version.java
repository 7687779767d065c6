package com.ibm.collaboration.realtime.orgtree;

import java.io.InputStream;
import java.util.Properties;

/**
 * Static class to extract the version information as defined 
 * in the version.properties resource file. 
 */
public class Version {

	private static Properties versionProps;

	static {
		InputStream in = null;
		try {
			versionProps = new Properties();
			in = Version.class.getResourceAsStream("version.properties");
			versionProps.load(in);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (Exception e) { }
		}
	}

	public static String getVersion() {
		// Returns null when the resource lacks a version key or could not be read.
		return versionProps.getProperty("version");
	}
}
