/*
 * Static helpers shared by the state managers. clearSessionViews reads a list of session keys from
 * one session attribute and removes each named attribute through removeView; if that attribute is
 * missing or is not a List, it only traces the value. getMaxViews turns an application property
 * into a positive view count and falls back to a given default. StateManagerImpl.initStateManager
 * uses it to size each persistence mode.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.TypedUtil;

import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * State manager utilities.
 *
 */
class StateManagerUtil {
    /**
     * Session attribute expected to hold a List of the session keys under which views are stored.
     */
    private static final String VIEW_ID_KEYS = "com.sun.faces.VIEW_LIST";

public static void clearSessionViews(FacesContext facesContext) {
        // Get session object
        ExternalContext ectx = facesContext.getExternalContext();
        Map<String, Object> session = TypedUtil.getSessionMap(ectx);
        Object listSessionKey = session.get(VIEW_ID_KEYS);
        if( listSessionKey instanceof List ) {
            @SuppressWarnings("unchecked")
            List<String> viewIds = (List<String>)listSessionKey;
            if(CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(StateManagerUtil.class, "clearSessionViews", "Found " + viewIds.size() + " view IDs.");
            }
            // Each entry's toString() is used as a session key. The list attribute itself stays in
            // the session; only the entries it names are removed.
            for( int i = 0; i < viewIds.size(); i++) {
                String viewId = viewIds.get(i).toString();
                removeView(session, viewId);
            }
        } else {
            if(CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(StateManagerUtil.class, "clearSessionViews", "VIEW_ID_KEYS=" + listSessionKey);
            }
        }
    }

    private static final void removeView(Map<String,Object> session, String viewId) {
        if(CoreLogger.get().isTraceDebugEnabled()) {
            CoreLogger.get().traceDebugp(StateManagerUtil.class, "removeView", viewId+"="+session.get(viewId));
        }
        session.remove(viewId);
    }

    /**
     * Parses the property as an int and returns def when it is absent, zero, negative or not a
     * number. For example, "12" gives 12, while "0" or "-3" gives def. "abc" also gives def, after
     * a warning naming the property when warnings are enabled.
     */
    public static int getMaxViews( ApplicationEx a, String name, int def ) {
		String s = a.getApplicationProperty(name,null);
		if( s==null ) {
			return def;
		}
		try {
		    int r = Integer.parseInt(s);
		    if( r<=0 ) {
		        return def;
		    }
		    return r;
		} catch(NumberFormatException e) {
			// Note that this message is used elsewhere
			if(CoreLogger.get().isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.PersistenceServiceStateManagerImpl.Errorreadingvalueforinitparameter");
				CoreLogger.get().warn(msg, name, e.getLocalizedMessage());
			}			
			return def;
		}
    }
}
