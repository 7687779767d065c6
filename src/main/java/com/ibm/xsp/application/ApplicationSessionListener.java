/*
 * Servlet session listener that passes session creation and destruction on to every
 * SessionListener registered on the current ApplicationEx, together with that application and the
 * servlet event. It does nothing when no application is found or no listener list exists.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.application.events.SessionListener;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class ApplicationSessionListener implements HttpSessionListener {

	public void sessionCreated(HttpSessionEvent se) {
		ApplicationEx applicationEx = getApplication();
    	if(applicationEx!=null) {
    		List listeners = applicationEx.getSessionListeners();
    		if(listeners!=null) {
    			Iterator it = listeners.iterator();
    			while(it.hasNext()) {
    				SessionListener l = (SessionListener)it.next();
    				l.sessionCreated(applicationEx, se);
    			}
    		}
    	}
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		ApplicationEx applicationEx = getApplication();
    	if(applicationEx!=null) {
    		List listeners = applicationEx.getSessionListeners();
    		if(listeners!=null) {
    			Iterator it = listeners.iterator();
    			while(it.hasNext()) {
    				SessionListener l = (SessionListener)it.next();
    				l.sessionDestroyed(applicationEx, se);
    			}
    		}
    	}
	}

    /**
     * Lookup through ApplicationEx.getInstance(), which uses this thread's FacesContext if there
     * is one and otherwise the application factory.
     */
    private ApplicationEx getApplication() {
    	return ApplicationEx.getInstance();
    }
}
