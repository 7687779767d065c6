/*
 * Holds one mutable severity and message that the launcher reports as an Eclipse IStatus. Each
 * setter replaces both fields together. getCode, getSeverity, matches and the is* checks all read
 * the stored severity. The status never has children or an exception, and its plugin id is a fixed
 * string.
 */
package com.ibm.jscript.debugger.internal.launcher;

import org.eclipse.core.runtime.IStatus;

public class JSDebugStatusInfo implements IStatus {
    
    /**
     * Stays null until setError, setInfo or setWarning runs, and setOK resets it to null.
     */
    private String fStatusMessage = null;
    private int fSeverity = IStatus.OK;

    public JSDebugStatusInfo() {

    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#getChildren()
     */
    public IStatus[] getChildren() {
        // Returns an empty array rather than null, so callers can iterate without a null check.
        return new IStatus[0];
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#getCode()
     */
    public int getCode() {
        // The code is the severity itself, so it is always one of the IStatus severity constants
        // this class sets.
        return fSeverity;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#getException()
     */
    public Throwable getException() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#getMessage()
     */
    public String getMessage() {
        return fStatusMessage;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#getPlugin()
     */
    public String getPlugin() {
        return "com.ibm.jscript.debugger"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#getSeverity()
     */
    public int getSeverity() {
        return fSeverity;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#isError()
     */
    public boolean isError() {
        if (fSeverity == IStatus.ERROR) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#isInfo()
     */
    public boolean isInfo() {
        if (fSeverity == IStatus.INFO) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#isMultiStatus()
     */
    public boolean isMultiStatus() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#isOK()
     */
    public boolean isOK() {
        if (fSeverity == IStatus.OK) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#isWarning()
     */
    public boolean isWarning() {
        if (fSeverity == IStatus.WARNING) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IStatus#matches(int)
     */
    public boolean matches(int severityMask) {
        // This is a bitwise test against the IStatus severity flags. For example, ERROR (4) with
        // mask ERROR|WARNING (6) gives 4, so it returns true. While the severity is OK (0), every
        // mask gives false.
        if ((fSeverity & severityMask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the error status.
     */

    public void setError(String msg) {
        fStatusMessage = msg;
        fSeverity = IStatus.ERROR;
    }

    /**
     * Sets the info status.
     */
    public void setInfo(String msg) {
        fStatusMessage = msg;
        fSeverity = IStatus.INFO;
    }

    /**
     * Sets the OK status.
     */
    public void setOK() {
        // OK carries no message, so the previous text is cleared instead of kept.
        fStatusMessage = null;
        fSeverity = IStatus.OK;
    }

    /**
     * Sets the warning status.
     */
    public void setWarning(String msg) {
        fStatusMessage = msg;
        fSeverity = IStatus.WARNING;
    }

}
