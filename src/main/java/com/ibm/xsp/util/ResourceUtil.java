/*
 * Resolves resource hrefs: getHref returns the path unchanged, and getLocalHref always throws
 * NotImplementedException.
 */
package com.ibm.xsp.util;

import com.ibm.commons.util.NotImplementedException;

public class ResourceUtil {

	public static String getHref(String path) {
		return getHref(path,true);
	}
	
	public static String getHref(String path, boolean addTheme) {
		return path;
	}
	
	
	public static String getLocalHref(String s) {
		throw new NotImplementedException();
	}
}
