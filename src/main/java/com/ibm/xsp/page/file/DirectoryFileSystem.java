package com.ibm.xsp.page.file;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.page.FacesPageException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Page file system rooted at one directory on disk; page and config paths are resolved relative to
 * it.
 */
public class DirectoryFileSystem implements PageFileSystem {
    
    public static DirectoryFileSystem create(File directory) throws FacesPageException {
        return new DirectoryFileSystem(directory);
    }
    
    private File _directory;
    
    /**
     * A null directory is rejected here, so every other method may use _directory without a null
     * check.
     */
    private DirectoryFileSystem(File directory) throws FacesPageException  {
        if(directory == null) {
            throw new NullPointerException("Invalid base directory for file system");
        }
        // Only a trace-level hint: a root under META-INF is still accepted and stored.
        if(CoreLogger.get().isTraceDebugEnabled()) {
            if(directory.getAbsolutePath().indexOf("META-INF") >= 0) {
                CoreLogger.get().traceDebugp(this,"DirectoryFileSystem","The root of the "+DirectoryFileSystem.class.getName()+" is in a META-INF dir.", new Object[0]);
            }
        }
        
        this._directory = directory;
    }

    public File getDirectory() {
        return this._directory;
    }

    public PageFile getFile(String requestURI) throws IOException {
        // The request URI is resolved against the base directory without checking that the file
        // exists; callers ask the returned PageFile via exists().
        File jspFile = new File(this._directory, requestURI);
        //If the File's parent is the directory, then the file lies directly in it.
        if(this._directory.getPath().equals(jspFile.getParent())) {
            // Both branches build the same DirectoryPageFile, so files in subfolders are handled
            // exactly like files directly in the base directory.
            return new DirectoryPageFile(jspFile);
        } else {
            return new DirectoryPageFile(jspFile);
        }
    }

    
    // uniquely identifies this file system by its absolute path.
    public String getIdentifier() {
    	return _directory.getAbsolutePath();
    }

    
    // return a list of files in this directory, recursively.
    // it returns all the .xsp-config files it finds.
    public String[] getConfigFilePaths() {
    	// directories or .xsp-config extension
    	FileFilter filter= new FileFilter() {
			// Directories must pass the filter too, otherwise searchFolder could never descend
			// into subfolders.
			public boolean accept(File path) {
				if( path.isDirectory() || path.getName().endsWith(".xsp-config")) {
					return true;
				}
				return false;
			}
    	};
    	
    	List list= new ArrayList();
    	// The search starts with an empty relative path, so each result begins with '/', e.g.
    	// "/sub/a.xsp-config".
    	searchFolder( getDirectory(), "", filter, list);
    	
    	// return all those relative filenames as array.
    	return StringUtil.toStringArray(list);
    }
    
    
    // generaly list all the files under a folder, recursively.
    // relPath is the relative path of this folder, starting in "";
    // the final path is returned relative to the base folder of this
    // file system, starting with '/'.
    private static void searchFolder( File folder, final String relPath, FileFilter filter, List list) {
        // listFiles returns null when the folder cannot be read or is not a directory; that case
        // and an empty folder both add nothing.
        File[] files= folder.listFiles(filter);
    	if( files==null || files.length==0) {
    		return;
    	}
    	
    	for( int i=0; i<files.length; i++ ) {
    		// Each level adds "/name", e.g. "" then "/lib" then "/lib/x.xsp-config".
    		String newRelPath= relPath+"/"+files[i].getName();
    		// Only directories and .xsp-config files pass the filter, so any entry that is not a
    		// directory is a config file.
    		if( files[i].isDirectory() ) {
    			searchFolder( files[i], newRelPath, filter, list);
    		} else {
    			// this is an .xsp-config file, we add to the list
    	        list.add(newRelPath);
    		}
    	}
    }

    
    
    /**
     * Inner class whose constructor is private, so instances come only from getFile.
     */
    public class DirectoryPageFile implements PageFile {

        private final File _file;

        private DirectoryPageFile(File base) {
            _file = base;
        }

        /**
         * A null file is reported as missing rather than failing.
         */
        public boolean exists() throws IOException {
            if(_file != null && _file.exists()) {
                return true;
            }
            return false;
        }

        /**
         * A missing file is not an error here; File.lastModified returns 0 for it.
         */
        public long getLastModified() throws IOException {
            if(_file == null) {
                throw new IOException();
            }
            return _file.lastModified();
        }
        
        public File getFile() {
            return _file;
        }

        public InputStream getInputStream() throws IOException {
            if(_file == null) {
                throw new IOException();
            }
            // The caller owns the returned stream and must close it; FileInputStream throws
            // FileNotFoundException if the file is missing.
            return new FileInputStream(_file);
        }
        
        public String toString() {
            StringBuilder b = new StringBuilder(super.toString());
            b.append('[');
            b.append(_file.getAbsolutePath());
            b.append(']');
            return b.toString();
        }
    }
}
