package com.ibm.xsp.servlet.local;

import javax.servlet.http.HttpSession;

/**
 * The simple song and dance to maintain a single session.
 */
public class LocalSessionHolder {
    
    private HttpSession _session;
    
    /**
     * Constructs a new session holder.
     */
    public LocalSessionHolder() {
    }

    /**
     * Returns the session, creating it first when asked to and none exists yet.
     */
    public HttpSession getSession( boolean b ) {
        // Created lazily on the first call with true; a call with false before that returns null.
        // The same session is returned from then on, and the check is not synchronized.
        if( (_session==null) && b ) {
            _session = new LocalHttpSession();
        }
        return _session;
    }

}
