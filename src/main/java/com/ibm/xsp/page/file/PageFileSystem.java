package com.ibm.xsp.page.file;

import java.io.IOException;

/**
 * Provides access to page files and .xsp-config files of an application.
 */
public interface PageFileSystem {
    /**
     * Returns a handle even when no such page exists; check exists() before reading.
     */
    public PageFile getFile(String requestURI) throws IOException;
    
    
    // uniquely identifies this file system.
    public String getIdentifier();
    
    // return a list of files in this file system, recursively.
    // it returns all the .xsp-config files it finds.
    public String[] getConfigFilePaths() throws IOException;
    
}
