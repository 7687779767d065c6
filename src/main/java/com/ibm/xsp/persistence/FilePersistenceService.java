/*
 * Stores persisted content as plain files in a tree: the root, then one directory per session id,
 * then one directory per folder, then one file per name. Each path segment first passes through
 * getValidName. getDirectory resolves or creates each level, and getSessionDir and
 * getSessionFolder build on it. The public lookups pass create=false, so a missing level yields
 * null, an empty array or false instead of creating directories. Creation goes through
 * FilePersistedContent, which calls back into getSessionFolder and getValidName. Building the
 * service wipes whatever the root already holds, and expired files are removed only when
 * deleteExpiredContent is called.
 */
package com.ibm.xsp.persistence;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.io.File;
import java.io.IOException;

/**
 * File based persistence service.
 */
public class FilePersistenceService implements PersistenceService {
    
    private File _root;
    
    public FilePersistenceService(String root) throws IOException {
        this(new File(root));
    }
    /**
     * If the root exists, every file and subdirectory under it is deleted while the root itself is
     * kept, so content from before is not visible through this instance. Otherwise the root is
     * created with mkdirs.
     */
    public FilePersistenceService(File root) throws IOException {
        _root = root;
        if(!_root.exists()) {
            _root.mkdirs();
        } else {
            // Clean all the previous content
            deleteFiles(_root);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#createPersistedContent(java.lang.String, java.lang.String, java.lang.String)
     */
    public PersistedContent createPersistedContent(String sessionId, String folder, String name) throws IOException {
        return new FilePersistedContent(this,sessionId,folder,name);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#getPersistedContent(java.lang.String, java.lang.String, java.lang.String)
     */
    public PersistedContent getPersistedContent(String sessionId, String folder, String name) throws IOException {
        // create=false stops a lookup from creating directories. The content object is built only
        // after the file is seen to exist, because its constructor would otherwise create an empty
        // file.
        File parent = getSessionFolder(sessionId,folder,false);
        if(parent==null) {
            return null;
        }
        String validName = getValidName(name);
        File f = new File(parent,validName);
        if(f.exists()) {
            return new FilePersistedContent(this,sessionId,folder,name);
        }
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#hasPersistedContent(java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean hasPersistedContent(String sessionId, String folder, String name) throws IOException {
        File parent = getSessionFolder(sessionId,folder,false);
        if(parent==null) {
            return false;
        }
        String validName = getValidName(name);
        File f = new File(parent,validName);
        return f.exists();
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#removePersistedContent(java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean removePersistedContent(String sessionId, String folder, String name) throws IOException {
        // Returns true when the session or folder is missing. Otherwise it returns the result of
        // the delete, or true when the file was already absent.
        boolean ret = true;
        File parent = getSessionFolder(sessionId,folder,false);
        if(parent==null) {
            return ret;
        }
        String validName = getValidName(name);
        File f = new File(parent,validName);
        if(f.exists()) {
            ret = f.delete();
        }
        // Delete the parent folder if it's empty, then the session folder if it's empty
        if(parent.list().length==0) {
            // The session directory is the folder's parent, so removing the last item of the last
            // folder also removes the session directory, after which hasSession returns false.
            File session = parent.getParentFile();
            parent.delete();
            if(session.list().length==0) {
                session.delete();
            }
        }
        return ret;
    }
    
    static final String[] NOSTRINGS = StringUtil.EMPTY_STRING_ARRAY;
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#getFolders(java.lang.String)
     */
    public String[] getFolders(String sessionId) throws IOException {
        File dir = getSessionDir(sessionId,false);
        if(dir==null) {
            return NOSTRINGS;
        }
        // Lists every entry of the session directory and returns the names as stored on disk, that
        // is, after getValidName.
        return dir.list();
    }
    
    static final PersistedContent[] NOCONTENT = new PersistedContent[0];
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#getPersistedContents(java.lang.String, java.lang.String)
     */
    public PersistedContent[] getPersistedContents(String sessionId, String folder) throws IOException {
        File parent = getSessionFolder(sessionId,folder,false);
        if(parent==null) {
            return NOCONTENT;
        }
        // Names come back in their stored, sanitized form. Passing them through getValidName again
        // leaves them unchanged because '_' is never replaced, so each item maps to the same file.
        // getName() then returns the stored name rather than the one given at creation.
        String[] files = parent.list();
        if(files==null) {
            return NOCONTENT;
        }
        FilePersistedContent[] contents = new FilePersistedContent[files.length];
        for(int i=0; i<files.length; i++) {
            contents[i] = new FilePersistedContent(this,sessionId,folder,files[i]);
        }
        return contents;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#hasSession(java.lang.String)
     */
    public boolean hasSession(String sessionId) throws IOException {
        // A session counts as present when its directory exists. getDirectory throws IOException
        // if a plain file sits at that path.
        File dir = getSessionDir(sessionId,false);
        return dir!=null ? true : false;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#deleteSession(java.lang.String)
     */
    public void deleteSession(String sessionId) throws IOException {
        // Unlike the lookups, a missing session is an error here and raises an IOException with a
        // localized message.
        File dir = getSessionDir(sessionId,false);
        if(dir==null) {
            String message = StringUtil.format(ResourceHandler.getString("FilePersistenceService.Unabletolocatesessiondirectory0"), sessionId); //$NON-NLS-1$
            throw new IOException(message);
        }
        deleteDirectory(dir);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#deleteFolder(java.lang.String, java.lang.String)
     */
    public void deleteFolder(String sessionId, String folder) throws IOException {
        File dir = getSessionFolder(sessionId,folder,false);
        if(dir==null) {
            String message = StringUtil.format(ResourceHandler.getString("FilePersistenceService.Unabletolocatesessionfolder0"), sessionId); //$NON-NLS-1$
            throw new IOException(message);
        }
        deleteDirectory(dir);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#deleteAllSessions()
     */
    public void deleteAllSessions() throws IOException {
        // Each root entry is treated as a session id, and re-sanitizing its stored name leaves it
        // unchanged. A plain file directly under the root makes getDirectory throw, which stops
        // the loop and leaves the later sessions in place.
        String[] sessions = _root.list();
        if(sessions==null) {
            return;
        }
        for(int i=0; i<sessions.length; i++) {
            String sessionId = sessions[i];
            deleteSession(sessionId);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.persistence.PersistenceService#deleteExpiredContent(long)
     */
    public void deleteExpiredContent(long expiration) {
        // Files last modified at or before now minus expiration are deleted. With now 10,000 and
        // expiration 3,000, minTime is 7,000, so a file stamped 7,000 is deleted and one stamped
        // 7,001 stays. Directories are kept even when they become empty.
        long now = System.currentTimeMillis();
        long minTime = now-expiration;
        deleteExpiredFiles(_root,minTime);
    }
    
    /**
     * Content is never expired on its own; only calls to deleteExpiredContent remove it.
     */
    public boolean isAutoExpire() {
        return false;
    }
    
    File getSessionDir(String sessionId, boolean create) throws IOException {
        return getDirectory(_root,sessionId,create);
    }
    
    File getSessionFolder(String sessionId, String folder, boolean create) throws IOException {
        File dir = getSessionDir(sessionId,create);
        if(dir==null) {
            return null;
        }
        return getDirectory(dir,folder,create);
    }
    
    /**
     * With create=false a missing directory yields null. With create=true, mkdirs creates it and
     * any missing parents, and a failure raises IOException. An existing path that is not a
     * directory raises IOException in either mode.
     */
    File getDirectory(File parent, String name, boolean create) throws IOException {
        File dir = new File(parent,getValidName(name)); 
        if(!dir.exists()) {
            if(!create) {
                return null;
            }
            if(!dir.mkdirs()) {
                String message = StringUtil.format(ResourceHandler.getString("FilePersistenceService.Unabletocreatepersistedcontentdir"), name); //$NON-NLS-1$
                throw new IOException(message);
            }
        }
        if(!dir.isDirectory()) {
            String message = StringUtil.format(ResourceHandler.getString("FilePersistenceService.Invalidpersistedcontentdirectory0"), dir.getCanonicalPath()); //$NON-NLS-1$
            throw new IOException(message);
        }
        return dir;
    }
    
    /**
     * Works like getDirectory but for files: a missing file yields null when create is false and
     * is created empty otherwise. IOException is raised when creation fails or the path is a
     * directory.
     */
    File getFile(File parent, String name, boolean create) throws IOException {
        File file = new File(parent,getValidName(name)); 
        if(!file.exists()) {
            if(!create) {
                return null;
            }
            if(!file.createNewFile()) {
                String message = StringUtil.format(ResourceHandler.getString("FilePersistenceService.Unabletocreatepersistedcontentfil"), name); //$NON-NLS-1$
                throw new IOException(message);
            }
        }
        if(file.isDirectory()) {
            String message = StringUtil.format(ResourceHandler.getString("FilePersistenceService.Invalidpersistedcontentfile0"), file.getCanonicalPath()); //$NON-NLS-1$
            throw new IOException(message);
        }
        return file;
    }

    /**
     * Replaces each of fifteen characters, including both path separators, with '_' and keeps
     * every other character, so a segment holds no separator; 'a/b#c' becomes 'a_b_c'. Different
     * names can map to one file, since 'x/y' and 'x\y' both become 'x_y'. A null name stays null.
     */
    String getValidName(String name) {
        if (name==null) {
            return null;
        }
        StringBuilder validName = new StringBuilder();
        for(int i=0,len=name.length(); i<len; i++) {
            char c = name.charAt(i); 
            switch(c) {
                case '<':
                case '>':
                case '"':
                case '~':
                case '#':
                case '%':
                case '{':
                case '}':
                case '`':
                case '^':
                case '/':
                case '\\':
                case '|':
                case '[':
                case ']':
                    validName.append('_');
                    break;
                default:
                    validName.append(c);
            }
        }
        return validName.toString();
    }
    
    /**
     * Deletes depth first, removing the children and recursing into subdirectories before the
     * directory itself, since a directory must be empty to be deleted. A null listing is treated
     * as empty, and a failed deletion does not stop the walk.
     */
    void deleteDirectory(File dir) {
        String[] kids = dir.list();
        if(kids==null) {
            kids = StringUtil.EMPTY_STRING_ARRAY;
        }
        for(int i=0; i<kids.length; i++) {
            String kid = kids[i];
            File k = new File(dir,kid);
            if(k.isDirectory()) {
                deleteDirectory(k);
            } else {
                if(!deleteFile(k)) {
                    StringUtil.format(ResourceHandler.getString("FilePersistenceService.Unabletodeletefile0"), k.getAbsolutePath()); //$NON-NLS-1$
                }
            }
        }
        if(!deleteFile(dir)) {
            StringUtil.format(ResourceHandler.getString("FilePersistenceService.Unabletodeletedirectory0"), dir.getAbsolutePath()); //$NON-NLS-1$
        }
    }
    
    boolean deleteFile(File f) {
        if(!f.delete()) {
            // Retry the deletion once before reporting the failure
            f.delete();
            return false;
        }
        return true;
    }
    
    /**
     * Walks the whole tree under dir and compares each file's lastModified with min. Directories
     * are traversed but never deleted here.
     */
    void deleteExpiredFiles(File dir, long min) {
        String[] kids = dir.list();
        if(kids==null) {
            return;
        }
        for(int i=0; i<kids.length; i++) {
            String kid = kids[i];
            File k = new File(dir,kid);
            if(k.isDirectory()) {
                deleteExpiredFiles(k,min);
            } else {
                long ts = k.lastModified();
                if(ts<=min) {
                    deleteFile(k);
                }
            }
        }
    }
    
    /**
     * Clears everything under dir while keeping dir itself. Files are deleted directly, and each
     * subdirectory is emptied and then removed through deleteDirectory.
     */
    void deleteFiles(File dir) {
        File[] kids = dir.listFiles();
        if(kids==null) {
            return;
        }
        for(int i=0; i<kids.length; i++) {
            File k = kids[i];
            if(k.isDirectory()) {
                deleteFiles(k);
                deleteDirectory(k);
            } else {
                deleteFile(k);
            }
        }
    }
}
