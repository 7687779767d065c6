package com.ibm.xsp.rcp;

import org.eclipse.ui.IStartup;

/**
 * Early startup of the page client: loading it starts the plug-in (RcpPlugin), which registers the handler of the
 * mail-client core's open request (IPC message 24) from the program's start on; its early startup does nothing.
 */
public class XspStartup implements IStartup {

	/**
	 * Left empty, as the work happens when the plug-in starts on loading this class.
	 */
	public void earlyStartup() {
	}
}
