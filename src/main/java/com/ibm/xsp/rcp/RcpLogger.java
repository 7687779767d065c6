/*
 * Holds the two log managers for RCP code, one general and one for preload.
 */
package com.ibm.xsp.rcp;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

public class RcpLogger extends Log {
	public static LogMgr RCP = Log.load("com.ibm.xsp.rcp");
	public static LogMgr PRELOAD = Log.load("com.ibm.xsp.rcp.preload");
}
