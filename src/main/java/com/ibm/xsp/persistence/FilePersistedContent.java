/*
 * Backs one persisted content item with a single file at root/session/folder/name inside the
 * directory tree of a FilePersistenceService. The constructor asks the service for the folder,
 * creating missing directories, and creates an empty file if none exists, so a new instance refers
 * to an existing file when construction returns. Reads and writes go straight to that file through
 * new streams.
 */
package com.ibm.xsp.persistence;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Persisted content mapped to a File.
 */
public class FilePersistedContent extends AbstractPersistedContent {
    
    private File _file;
    
    /**
     * Throws IOException when the folders or the file cannot be created. The service sanitizes the
     * file name, so the name on disk can differ from getName().
     */
    public FilePersistedContent(FilePersistenceService service, String sessionId, String folder, String name) throws IOException {
        super(sessionId, folder, name);

        // Get the session folder, creating the folder(s) if needed
        File sessionFolder = service.getSessionFolder(sessionId, folder, true);
        
        // Render the file name valid for the platform
        _file = new File(sessionFolder,service.getValidName(name));
        
        // Make sure the file exists, creating it if needed
        if(!_file.exists() && !_file.createNewFile()) {
            String message = StringUtil.format(ResourceHandler.getString("FilePersistedContent.Unabletocreatepersistedcontentfil"), _file.getCanonicalPath()); //$NON-NLS-1$
            throw new IOException(message);
        }
    }

    public long getLastModified() throws IOException {
        return _file.lastModified();
    }
    public void setLastModified(long ts) throws IOException {
        _file.setLastModified(ts);
    }
    
    public boolean exists() throws IOException {
        return _file.exists();
    }
    
    public boolean delete() throws IOException {
        if(_file.exists()) {
            _file.delete();
            return true;
        }
        return false;
    }
    
    /**
     * Returns null rather than throwing when the file is not readable. The caller owns the
     * returned stream and must close it.
     */
    public InputStream getInputStream() throws IOException {
        if(_file.canRead()) {
            return new FileInputStream(_file);
        }
        return null;
    }
    
    public OutputStream getOutputStream() throws IOException {
        if(_file.canWrite()) {
            return new FileOutputStream(_file);
        }
        return null;
    }
    
    /**
     * Returns null once the file no longer exists, for example after delete().
     */
    public String getPath() {
        if(_file.exists()) {
            return _file.getPath();
        }
        return null;
    }
    
    public File getContentAsFile() throws IOException {
        return _file;
    }
    
    public void releaseContentFile(File file) throws IOException {
        // Nothing to do
    }
}
