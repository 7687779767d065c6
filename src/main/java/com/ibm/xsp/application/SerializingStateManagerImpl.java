/*
 * Variant of the persistence state manager that keeps views under the "__ssm" folder in a
 * SerializingPersistenceService, whose storage is a map in the HTTP session.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.persistence.PersistenceService;
import com.ibm.xsp.util.SessionUtil;

import javax.faces.application.StateManager;
import javax.faces.context.FacesContext;

public class SerializingStateManagerImpl extends AbstractPersistenceStateManager {

    private static final String FOLDER = "__ssm"; // $NON-NLS-1$

    public SerializingStateManagerImpl() {
        super();
    }

    public SerializingStateManagerImpl(StateManager oldStateManager, int mode) {
        super(oldStateManager, mode);
    }

    @Override
    protected String getFolder() {
        return FOLDER;
    }

    @Override
    protected PersistenceService getPersistenceService(FacesContext context) {
        // create a serializing persistence service that relies on the HTTP session
        String sessionId = SessionUtil.getSessionId(context);
        // A new service object is built on each call, but each one finds the same session map
        // entry, so stored views persist across calls within the session.
        return new SerializingPersistenceService(context, sessionId, getFolder());
    }

}
