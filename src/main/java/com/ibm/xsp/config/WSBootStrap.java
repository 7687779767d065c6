/*
 * Bootstraps JSF through a WSUtils helper that works on configuration parsers. initContext parses
 * the class-path and listed faces-config files, adds the application's /WEB-INF/faces-config.xml,
 * creates the default factories and initializes the configuration against a wrapper with empty
 * lists. It then sets the one-time initialization attribute and tells the application factory that
 * initialization is complete. Teardown only releases the factories.
 */
package com.ibm.xsp.config;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationFactoryEx;
import com.ibm.xsp.util.ClassLoaderUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.servlet.ServletContext;

public class WSBootStrap extends BootStrap {

    private WSUtils _utils;

    protected WSBootStrap() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException,
            IllegalAccessException {

        // Any failure to obtain the helper propagates from the constructor as one of the declared
        // exceptions.
        _utils = WSUtils.getUtils();
    }

    protected void destroyContext(ServletContext context) throws FacesException {
        FactoryFinder.releaseFactories();

    }

    @SuppressWarnings("unchecked")
    protected void initContext(ServletContext context) throws FacesException {

        // Returns a clone of the cached parser, so the application's own file below is parsed into
        // this context's copy.
        Object parser = getFacesConfigParser(context, getConfigFiles());

        // With both lists empty, CONFIG_FILES and resources resolve from the real context alone.
        ServletContextWrapper wrapper = new ServletContextWrapper(context, Collections.EMPTY_LIST,
                Collections.EMPTY_LIST);

        try {
            /*
             * Also load the application's own faces-config.xml.
             */
            URL faces_config_url = context.getResource("/WEB-INF/faces-config.xml");

            if (faces_config_url != null) {
                List<URL> defaultLists = new ArrayList<URL>();
                defaultLists.add(faces_config_url);
                _utils.parse(parser, defaultLists);
            }
        } catch (java.io.IOException ioe) {
            throw new FacesExceptionEx(ioe);
        }
        _utils.createDefaultJSFFactories();
        _utils.initializeConfiguration(parser, wrapper);

        context.setAttribute("com.sun.faces.OneTimeInitialization", Boolean.TRUE);
        ApplicationFactoryEx af = (ApplicationFactoryEx) FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY);
        af.initCompleted();

    }

    /**
     * Static across all instances and contexts; holds at most one parser and is guarded by its own
     * lock.
     */
    @SuppressWarnings("unchecked")
    private static Map s_CONFIGS = new HashMap();

    /**
     * Class-path files come first, then the given list. On a key miss, the cache is cleared and a
     * new clone of the base parser is parsed, so two contexts whose lists differ reparse each time
     * they alternate. With no files at all, the base parser is used. The caller always gets a
     * fresh clone.
     */
    @SuppressWarnings("unchecked")
    private Object getFacesConfigParser(ServletContext context, List list) {

        ArrayList configs = new ArrayList();

        // Find the configurations on the classpath.
        addClassPathConfigs(configs);
        configs.addAll(list);

        // The parsed JSF configuration is cached per set of config files.
        Object loadedParser = null;
        if (configs.size() > 0) {
            String key = getConfigKey(configs);

            synchronized (s_CONFIGS) {
                loadedParser = s_CONFIGS.get(key);
                if (loadedParser == null) {
                    // Only one parser is kept: drop every cached one.
                    s_CONFIGS.clear();

                    loadedParser = _utils.cloneParser(_utils.getParser());
                    _utils.parse(loadedParser, configs);
                    s_CONFIGS.put(key, loadedParser);
                }
            }
        } else
            loadedParser = _utils.getParser();
        Object parser = _utils.cloneParser(loadedParser);

        return parser;
    }

    /**
     * Each URL goes to index 0, so resources A then B give [B, A], ahead of anything already in
     * the list; an IOException becomes FacesExceptionEx.
     */
    private void addClassPathConfigs(List list) {
        try {
            Enumeration resources;
            ClassLoader cl = ClassLoaderUtil.getContextClassLoader(WSBootStrap.class);
            resources = cl.getResources("META-INF/faces-config.xml");

            if (resources != null) {
                while (resources.hasMoreElements()) {
                    URL cur = (URL) resources.nextElement();
                    list.add(0, cur);
                }
            }

        } catch (IOException ex) {
            throw new FacesExceptionEx(ex);
        }
    }

    /**
     * Joins each entry's text with a trailing comma, e.g. [u1, u2] gives "u1,u2,", in a buffer
     * sized to exactly that length, then digests it; the same files in another order give another
     * key.
     */
    @SuppressWarnings("unchecked")
    private static String getConfigKey(List list) {
        int size = 0;
        for (int i = 0, acount = list.size(); i < acount; i++) {
            size += list.get(i).toString().length();
            size++;
        }

        StringBuffer buffer = new StringBuffer(size);
        for (int i = 0, acount = list.size(); i < acount; i++) {
            buffer.append(list.get(i).toString());
            buffer.append(',');
        }

        String key = buffer.toString();
        return new String(StringUtil.getDigest(key));
    }

}
