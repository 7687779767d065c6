/*
 * Base lifecycle that sets up and tears down the JSF configuration of one servlet context. The
 * constructor collects the global faces-config paths from the library loader. init then adds the
 * paths of the libraries named in the context's xsp.library.extra parameter and hands off to the
 * subclass's initContext; when debug tracing is on, it also reports the elapsed time. destroy only
 * delegates to destroyContext. Subclasses read both path lists through the getters, which return
 * the live lists themselves rather than copies.
 */
package com.ibm.xsp.config;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.library.LibraryServiceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.FacesException;
import javax.servlet.ServletContext;

public abstract class BootStrap {

    /**
     * Paths that apply to every context; filled by the constructor and by addConfigFile and
     * addAllConfigFiles.
     */
    private List<String> _configFiles;

    /**
     * Per-context library paths; only init fills it, so it stays empty until init runs with a
     * non-null context.
     */
    private List<String> _extraFiles;

    protected BootStrap() {

        _configFiles = new ArrayList<String>();
        _extraFiles = new ArrayList<String>(0);

        // readConfigFiles runs from inside the constructor, so an override of it runs before the
        // subclass's own fields are set.
        addAllConfigFiles(readConfigFiles());
    }

    /**
     * Empty hook that a subclass can override to load configuration before any servlet context
     * exists.
     */
    public void preloadFiles() {

    }

    public void init(ServletContext context) throws FacesException {
        com.ibm.commons.log.LogMgr logger = CoreLogger.get();
        boolean b = logger.isTraceDebugEnabled();
        // The clock is read only when tracing is on; otherwise t1 stays 0 and is never used.
        long t1 = (b) ? (System.currentTimeMillis()) : 0;

        // A null context skips the extra libraries but still reaches initContext.
        if (context != null) {
            List<String> extraFiles = readExtraFiles(context);
            if (!extraFiles.isEmpty()) {
                addAllExtraFiles(extraFiles);
            }
        }
        initContext(context);

        if (b) {
            long t2 = System.currentTimeMillis();
            String msg = StringUtil.format("BOOTSTRAP: Took {0}ms to initialize context  ({1}).", (t2 - t1), context.getServletContextName());
            CoreLogger.get().traceDebugp(this, "initContext", msg);

            if (Platform.getInstance().isEclipseBased()) {
                Platform.getInstance().getOutputStream().println(msg);
            }
        }
    }

    public void destroy(ServletContext context) throws FacesException {
        destroyContext(context);
    }

    protected abstract void initContext(ServletContext context) throws FacesException;

    protected abstract void destroyContext(ServletContext context) throws FacesException;

    public void addConfigFile(String path) {
        _configFiles.add(path);
    }

    public void addAllConfigFiles(List<String> paths) {
        _configFiles.addAll(paths);
    }

    public void addAllExtraFiles(List<String> paths) {
        _extraFiles.addAll(paths);
    }

    public List<String> getConfigFiles() {
        return _configFiles;
    }

    public List<String> getExtraFiles() {
        return _extraFiles;
    }

    /**
     * Called once, from the constructor; the list comes as is from the library loader and is
     * traced comma-joined at debug level.
     */
    protected List<String> readConfigFiles() {

        List<String> paths = LibraryServiceLoader.getGlobalFacesConfigPaths();

        if (CoreLogger.CONFIG.isTraceDebugEnabled()) {
            CoreLogger.CONFIG.traceDebugp(this, "getConfigFiles", "Using the faces-config file paths: {0}",
                    StringUtil.concatStrings(StringUtil.toStringArray(paths), ',', false));
        }
        return paths;
    }

    /**
     * Splits xsp.library.extra on commas, e.g. "a,b", looks up each id as a library and collects
     * its faces-config files in order. The result is an immutable empty list when the parameter is
     * empty or no library lists a file, so callers must not add to it.
     */
    protected List<String> readExtraFiles(ServletContext context) {

        String extraLibs = context.getInitParameter("xsp.library.extra");

        if (StringUtil.isEmpty(extraLibs)) {
            return Collections.emptyList();
        }

        ArrayList<String> paths = null;
        for (String id : StringUtil.splitString(extraLibs, ',')) {
            String[] libPaths = LibraryServiceLoader.getLibrary(id).getFacesConfigFiles();

            if ((libPaths != null) && (libPaths.length > 0)) {
                // The list is created only once some library contributes at least one path.
                if (paths == null) {
                    paths = new ArrayList<String>();
                }
                Collections.addAll(paths, libPaths);
            }
        }

        if (paths == null) {
            return Collections.emptyList();
        }

        if (CoreLogger.CONFIG.isTraceDebugEnabled()) {
            CoreLogger.CONFIG.traceDebugp(this, "getExtraFiles", "Using extra faces-config file paths: {0}",
                    StringUtil.concatStrings(StringUtil.toStringArray(paths), ',', false));
        }
        return paths;
    }

}
