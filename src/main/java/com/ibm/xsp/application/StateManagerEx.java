/*
 * Abstract base for the extended JSF state manager. It adds init and destroy hooks that take the
 * ApplicationEx, takes on the Resetable contract, and names the xsp.persistence configuration
 * properties along with default view counts.
 */
package com.ibm.xsp.application;

import javax.faces.application.StateManager;

public abstract class StateManagerEx extends StateManager implements Resetable {

    /**
     * Advanced state manager properties
     */
    public static final String PERSISTENCE_MODE = "xsp.persistence.mode";
    
    public static final String KEY_TREE_MAXVIEWS = "xsp.persistence.tree.maxviews";
    public static final String KEY_SESSION_MAXVIEWS = "xsp.persistence.session.maxviews";

    public static final String KEY_FILE_MAXVIEWS = "xsp.persistence.file.maxviews";
    public static final String KEY_FILE_GZIP = "xsp.persistence.file.gzip";
    public static final String KEY_FILE_ASYNC = "xsp.persistence.file.async";
    public static final String KEY_FILE_THRESHOLD = "xsp.persistence.file.threshold";

    public static final String KEY_ADVSTATEMGR = "xsp.persistence.mode.enabled";
    
    /**
     * Default maximum view counts paired with the tree, session and file maxviews keys above.
     */
    public static final int DEFAULT_TREE_MAXVIEWS = 4;
    public static final int DEFAULT_SESSION_MAXVIEWS = 4;
    public static final int DEFAULT_FILE_MAXVIEWS = 16;
    
    /**
     * Init the object before being used.
     */
    public abstract void initStateManager(ApplicationEx application);
    /**
     * Destroy the state manager.
     */
    public abstract void destroy(ApplicationEx application);
}
