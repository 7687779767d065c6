/*
 * Holds one log manager per designer area, each obtained through load with the area's logger name
 * when the class initialises, then shared through static constants.
 */
package com.ibm.designer.domino.constants.log;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

/**
 * The log managers of the designer's areas.
 */
public class DesignerLoggerAdapter extends Log {

	public static final LogMgr XPAGES_LOG = load("com.ibm.designer.domino.xsp"); //$NON-NLS-1$
	public static final LogMgr SCRIPTING_LOG = load("com.ibm.designer.domino.scripting"); //$NON-NLS-1$
	public static final LogMgr PERSONALITY_LOG = load("com.ibm.designer.domino.personality"); //$NON-NLS-1$
	public static final LogMgr SSJS_DEBUG_LOG = load("com.ibm.designer.domino.ssjs.debug"); //$NON-NLS-1$
}
