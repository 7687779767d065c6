package com.ibm.xsp.acl;

/**
 * Signal used by the web framework to redirect a request.
 * <p>
 * This signal is thrown when the current view should be substituted by another one.
 * </p>
 */
public class RedirectSignal extends Error {

    private static final long serialVersionUID = 1L;

    /**
     * Null after the no-argument constructor. As an Error, the signal is not stopped by catch
     * (Exception).
     */
    private String url;
    public RedirectSignal() {
    }
    public RedirectSignal(String url) {
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
}
