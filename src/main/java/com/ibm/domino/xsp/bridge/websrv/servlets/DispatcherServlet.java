package com.ibm.domino.xsp.bridge.websrv.servlets;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The servlet of the back end's web server that hands requests to the page modules; its log is
 * the log of the page runtime on the back end.
 */
public class DispatcherServlet {
	private static final Logger LOG = Logger.getLogger(DispatcherServlet.class.getName());

	public static void log(Throwable t) {
		// getMessage may be null. The throwable is still logged at SEVERE with its stack trace.
		LOG.log(Level.SEVERE, t.getMessage(), t);
	}

	public static void log(String s) {
		LOG.info(s);
	}
}
