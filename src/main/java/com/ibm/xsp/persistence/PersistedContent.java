/*
 * Declares one item of persisted content, addressed by session id, folder and name. It gives
 * access to the item's timestamp, existence, deletion, byte streams and path, and to a File view
 * paired with releaseContentFile.
 */
package com.ibm.xsp.persistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Persisted content interface.
 */
public interface PersistedContent {

    //
    // Properties
    //
    
    public String getSessionId();
    public String getFolder();
    public String getName();
    
    //
    // Operations
    //

    public long getLastModified() throws IOException;
    public void setLastModified(long ts) throws IOException;
    
    public boolean exists() throws IOException;
    public boolean delete() throws IOException;

    public InputStream getInputStream() throws IOException;
    public OutputStream getOutputStream() throws IOException;
    
    public String getPath();
    public File getContentAsFile() throws IOException;
    public void releaseContentFile(File file) throws IOException;
}
