package com.ibm.xsp.domino;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

/**
 * Loggers of the page runtime on the mail back end.
 */
public class DominoLogger extends Log {

    /**
     * Logger group "com.ibm.xsp.domino", loaded once when this class is initialized.
     */
    public static final LogMgr CORE = load("com.ibm.xsp.domino");
}
