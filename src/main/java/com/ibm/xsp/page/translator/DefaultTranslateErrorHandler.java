package com.ibm.xsp.page.translator;

import com.ibm.xsp.core.CoreLogger;

/**
 * The translate error handler used when the caller gives none: warnings go to the core log.
 */
public class DefaultTranslateErrorHandler extends TranslateErrorHandler {

    @Override
    protected void handleWarning(LogicalPage page, PhysicalPage physicalPage, String key, String text) {
        // Warnings are logged only when the core logger has the warning level on; nothing else is
        // done with them.
        if (CoreLogger.get().isWarnEnabled()) {
            CoreLogger.get().warnp(this, "handleWarning", "Page {0}: {1} for the key {2}", page, text, key);
        }
    }
}
