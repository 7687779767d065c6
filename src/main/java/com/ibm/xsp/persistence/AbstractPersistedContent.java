/*
 * Holds the session id, folder and name that locate one piece of persisted content, and gives them
 * to subclasses through read-only getters. The constructor rejects a null or empty value for any
 * of the three with an IllegalArgumentException whose localized message includes the bad value, so
 * every instance carries all three.
 */
package com.ibm.xsp.persistence;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

/**
 * Abstract implementation for {@link PersistedContent}.
 */
public abstract class AbstractPersistedContent implements PersistedContent {
    
    /**
     * Set once in the constructor and never changed afterwards, so these three values identify the
     * content for the object's whole life.
     */
    private String _sessionId;
    private String _folder;
    private String _name;

    public AbstractPersistedContent(String sessionId, String folder, String name) {
        if(StringUtil.isEmpty(sessionId)) {
            String message = StringUtil.format(ResourceHandler.getString("AbstractPersistedContent.Invalidpersistedcontentsessionid0"), sessionId); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
        if(StringUtil.isEmpty(folder)) {
            String message = StringUtil.format(ResourceHandler.getString("AbstractPersistedContent.Invalidpersistedcontentfolder0"), folder); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
        if(StringUtil.isEmpty(name)) {
            String message = StringUtil.format(ResourceHandler.getString("AbstractPersistedContent.Invalidpersistedcontentname0"), name); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
        _sessionId = sessionId;
        _folder = folder;
        _name = name;
    }
    
    //
    // Properties
    //
    
    public String getSessionId() {
        return _sessionId;
    }
    public String getFolder() {
        return _folder;
    }
    public String getName() {
        return _name;
    }
}
