/*
 * Holds the core library's named log managers, each loaded once when the class initializes; get
 * returns the general core one.
 */
package com.ibm.xsp.core;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

/**
 * Logger manager for the core library.
 */
public class CoreLogger extends Log {

	/**
	 * Each constant maps one logger name to a LogMgr through the inherited load.
	 */
	public static final LogMgr CORE				  = load("com.ibm.xsp.core");
	public static final LogMgr COMPONENTS		  = load("com.ibm.xsp.core.component");
	public static final LogMgr VALIDATION 		  = load("com.ibm.xsp.core.validation");
	public static final LogMgr CONFIG 			  = load("com.ibm.xsp.config");
	public static final LogMgr PAGE_COMPILED	  = load("com.ibm.xsp.core.page.compiled");
	public static final LogMgr THEME 			  = load("com.ibm.xsp.theme");
	public static final LogMgr USER_TIMEZONE 	  = load("com.ibm.xsp.user.timezone");
	
	public static final LogMgr get() {
		return CORE;
	}
}
