/*
 * Holds a logger named after this package, the same one Protocol uses.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import java.util.logging.Logger;

public class ProxyUtils {
	public static final Logger logger = Logger.getLogger(ProxyUtils.class.getPackage().getName());
}
