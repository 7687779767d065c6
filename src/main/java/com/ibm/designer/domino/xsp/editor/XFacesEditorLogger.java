/*
 * Gives editor code one static entry point to the shared XPages log manager.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.log.LogMgr;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;

public class XFacesEditorLogger {
	
	/**
	 * Returns the XPages logger.
	 */
	public static final LogMgr get() {
		return DesignerLoggerAdapter.XPAGES_LOG;
	}
	
}
