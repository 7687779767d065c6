/*
 * Collects the page file system, faces class loader, database path and optional server name, then
 * builds a ManagedBeanListMaintainer keyed by a project id made from the server and path. The
 * three required setters reject bad values at once. createBeanListMaintainer then checks that each
 * was called, so all setters must run before it.
 */
package com.ibm.xsp.library;

import com.ibm.xsp.page.file.PageFileSystem;

/**
 * This class instantiates a BeanListMaintainer.
 * <p>{@link #setPageFileSystem(PageFileSystem)}, {@link #setFacesClassLoader(FacesClassLoader)}
 * and {@link #setDatabasePath(String)} are required.</p>
 * <p>Optional methods: {@link #setServerName(String)}</p>
 */
public class ManagedBeanListMaintainerBuilder {
    
    private PageFileSystem pageFileSystem;
    private FacesClassLoader facesClassLoader;
    private String databasePath;
    private String serverName;
    
    public void setPageFileSystem(PageFileSystem pageFileSystem) {
        if (pageFileSystem == null) {
            throw new NullPointerException();
        }
        this.pageFileSystem = pageFileSystem;
    }
    
    public void setFacesClassLoader(FacesClassLoader facesClassLoader) {
        if (facesClassLoader == null) {
            throw new NullPointerException();
        }
        this.facesClassLoader = facesClassLoader;
    }
    
    /**
     * Null or empty is allowed here, and both mean no server prefix in the project id.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    
    public void setDatabasePath(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new IllegalArgumentException("databasePath cannot be null or empty.");
        }
        this.databasePath = databasePath; 
    }
    
    public ManagedBeanListMaintainer createBeanListMaintainer() {
        // Each unset field fails with an IllegalArgumentException that names the setter still to
        // be called.
        if (pageFileSystem == null) {
            throw new IllegalArgumentException("setPageFileSystem not called");
        }
        if (facesClassLoader == null) {
            throw new IllegalArgumentException("setFacesClassLoader not called");
        }
        if (databasePath == null) {
            throw new IllegalArgumentException("setDatabasePath not called");
        }
        String uniqueProjectId = databasePath;
        // For example, server "srv" and path "apps/a.nsf" give "srv!!apps/a.nsf", while a null or
        // "" server leaves just "apps/a.nsf".
        if (serverName != null && serverName.length() != 0) {
            uniqueProjectId = serverName + "!!" + uniqueProjectId;
        }
        return new ManagedBeanListUtil.BeanListMaintainerImpl(pageFileSystem, facesClassLoader, uniqueProjectId);
    }
}
