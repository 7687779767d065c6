/*
 * Keeps a per-session linked list of reference-counted synchronization tokens, one per view id,
 * stored under the session attribute "__xsp.session.sync". acquireSyncToken finds the token for a
 * view and raises its count, or creates one. releaseSyncToken lowers the count and unlinks the
 * token once it reaches zero. Both lock on the session object, so the list and the counts only
 * change under that one monitor. Each acquire must be paired with a release that passes the same
 * token and view id.
 */
package com.ibm.xsp.webapp;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class SyncTokenUtil {
    
	/**
	 * getSession(false) never creates a session, so requests without one skip the shared list
	 * entirely.
	 */
	public static FacesServlet.SyncToken acquireSyncToken(FacesContext facesContext, String viewRoot) {
        HttpSession session = (HttpSession)facesContext.getExternalContext().getSession(false);
        if (session != null) {
            //check session sync tokens
            synchronized (session) {
                FacesServlet.SyncToken first = (FacesServlet.SyncToken)session.getAttribute("__xsp.session.sync");
                // Linear walk from the head. A view already in the list is reused, so concurrent
                // requests for one view share a token.
                for (FacesServlet.SyncToken st = first; st != null; st = st.next ) {
        			if (st.viewId.equals(viewRoot)) {
                        st.count ++;
                        if (CoreLogger.CORE.isTraceDebugEnabled()) {
                        	CoreLogger.CORE.traceDebugp(SyncTokenUtil.class, "acquireSyncToken", StringUtil.format("Waiting for synchronization token on control tree with $$viewid {0}, sync request count is {1}.", viewRoot, st.count)); //$NON-NLS-1$
                        }
                        return st;
        			}
        		}
                // The current head is passed to the new token, which then replaces it as the
                // stored head.
                FacesServlet.SyncToken st = new FacesServlet.SyncToken(first, viewRoot);
                session.setAttribute("__xsp.session.sync", st);
        		return st;
            }
        } else {
    		// This detached token is never stored, and release does nothing for it when there is
    		// no session.
    		return new FacesServlet.SyncToken((FacesServlet.SyncToken)null, "");
        }
	}
    
	public static void releaseSyncToken(FacesContext facesContext, String viewRoot, FacesServlet.SyncToken st) {
        HttpSession session = (HttpSession)facesContext.getExternalContext().getSession(false);
        if (session != null) {
            synchronized (session) {
            	st.count--;
        		// Only a count of zero removes the token from the list; any other count leaves it
        		// linked.
        		if( st.count == 0 ) {
        			FacesServlet.SyncToken rst = (FacesServlet.SyncToken)session.getAttribute("__xsp.session.sync");
        			if( rst != st ) {
                        // The token is not the head, so the loop finds its predecessor and splices
                        // the token out.
                        for( FacesServlet.SyncToken p = rst; p != null; p = p.next ) {
                            if( p.next == st ) {
                                p.next = st.next;
                                break;
                            }
                        }
                    } else if( st.next != null ) {
            			// The released head had a successor, which becomes the new head.
            			session.setAttribute("__xsp.session.sync", st.next);
        			} else {
        				// It was the only token, so the attribute is removed.
        				session.removeAttribute("__xsp.session.sync");
        			}
        		} else if (CoreLogger.CORE.isTraceDebugEnabled()) {
                	CoreLogger.CORE.traceDebugp(SyncTokenUtil.class, "releaseSyncToken", StringUtil.format("Releasing synchronization on control tree with $$viewid {0},  sync request count down from {1} to {2}.", viewRoot, (st.count + 1), st.count)); //$NON-NLS-1$
                }
            }
        }
	}    
}
