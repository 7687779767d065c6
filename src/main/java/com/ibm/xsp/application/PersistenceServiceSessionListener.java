package com.ibm.xsp.application;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.persistence.PersistenceService;

import java.io.IOException;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * HttpSessionListener to be sure that the persistence service is
 * created for every session.
 * <p>
 * To avoid zombie session persistence folders, we override the sessionDestroyed
 * method to destroy floating persistence session folders.
 * </p>
 */
public class PersistenceServiceSessionListener implements HttpSessionListener {

    /**
     * Session created.
     * <p>
     * The session persistence folder is lazily created so we only ensure the PersistenceService
     * is created here.
     * </p>
     * @see javax.servlet.http.HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
     */
    @Override
    public void sessionCreated(HttpSessionEvent httpsessionevent) {
        // The result is discarded; the call only makes sure the service is created.
        getPersistenceService();
    }
    
    /**
     * Deletes only when the service knows the session; an IOException is rethrown as
     * FacesExceptionEx.
     */
    public void sessionDestroyed(HttpSessionEvent event) {
        PersistenceService persistenceService = getPersistenceService();
        if (persistenceService != null) {
            try {
                String sessionId = event.getSession().getId();
                if(persistenceService.hasSession(sessionId)) {
                    persistenceService.deleteSession(sessionId);
                }
            } catch(IOException ex) {
                String msg = ResourceHandler.getString("PersistenceServiceSessionListener.Errordeletingsessionpersistedcont");
                throw new FacesExceptionEx(msg,ex);
            }
        }
    }
    
    // Return the PersistenceService of the current application, if any
    private PersistenceService getPersistenceService() {
        // Null when there is no current ApplicationEx, and then both callbacks do nothing.
        ApplicationEx application = ApplicationEx.getInstance();
        if(application==null) {
            return null;
        }
        PersistenceService service = application.getPersistenceService();
        return service;
    }
}
