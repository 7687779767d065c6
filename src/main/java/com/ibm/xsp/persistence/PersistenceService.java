/*
 * Declares the store behind persisted content. It can create, fetch, test and remove one item by
 * session id, folder and name, and list a session's folders or a folder's items. It can also
 * delete a folder, a session, every session, or expired content, and isAutoExpire reports whether
 * the store expires content by itself.
 */
package com.ibm.xsp.persistence;

import java.io.IOException;

/**
 * Persistence service interface.
 */
public interface PersistenceService {
    
    //
    // PersistedContent management
    //
    
    public PersistedContent createPersistedContent(String sessionId, String folder, String name) throws IOException;
    public PersistedContent getPersistedContent(String sessionId, String folder, String name) throws IOException;
    public boolean hasPersistedContent(String sessionId, String folder, String name) throws IOException;
    public boolean removePersistedContent(String sessionId, String folder, String name) throws IOException;
    
    //
    // Persisted content iterator
    //
    
    public String[] getFolders(String sessionId) throws IOException;
    
    public PersistedContent[] getPersistedContents(String sessionId, String folder) throws IOException;
    
    //
    // Persistence management
    //

    public boolean hasSession(String sessionId) throws IOException;
    public void deleteSession(String sessionId) throws IOException;
    public void deleteFolder(String sessionId, String folder) throws IOException;
    public void deleteAllSessions() throws IOException;
    
    public void deleteExpiredContent(long minAge);
    public boolean isAutoExpire();
}
