/*
 * Supplies the abstract persistence state manager base with the "__sm" folder name and with the
 * persistence service held by the current application. The service is fetched again from the
 * application on every call rather than stored.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.persistence.PersistenceService;

import javax.faces.application.StateManager;
import javax.faces.context.FacesContext;

public class PersistenceServiceStateManagerImpl extends AbstractPersistenceStateManager {

    private static final String FOLDER = "__sm"; // $NON-NLS-1$
    
    public PersistenceServiceStateManagerImpl() {
        super();
    }
    
    public PersistenceServiceStateManagerImpl(StateManager oldStateManager, int mode) {
        super(oldStateManager,mode);
    }
    
    @Override
    protected String getFolder() {
        return FOLDER;
    }
    
    @Override
    protected PersistenceService getPersistenceService(FacesContext context) {
        // The cast throws ClassCastException unless the running application is an ApplicationEx.
        return ((ApplicationEx)context.getApplication()).getPersistenceService();
    }
}
