package com.ibm.commons.extension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import com.ibm.commons.Platform;

/**
 * Finds the services (extensions) registered under an id: the classes listed in the
 * "META-INF/services/ID" files of a class loader, then, inside the Eclipse platform, the "class"
 * attribute of the extensions of the extension point ID. Each service is a new instance.
 */
public class ExtensionManager {

    /**
     * The services of the id, added to the list given (or a new one), found through a class
     * loader, or through the class loader of a class.
     */
    public static List<Object> findServices(List<Object> list, Object loaderOrClass, String id) {
        // A Class gives its loader; anything else must be a ClassLoader or null, else a
        // ClassCastException is thrown.
        ClassLoader loader = loaderOrClass instanceof Class ? ((Class<?>) loaderOrClass).getClassLoader() : (ClassLoader) loaderOrClass;
        return findServices(list, loader, id, Object.class);
    }

    /** The services of the id that are of the type. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> findServices(List<T> list, ClassLoader loader, String id, Class<T> type) {
        List<T> result = list != null ? list : new ArrayList<T>();
        // A null loader falls back to the thread's context loader, then to this class's own.
        ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = ExtensionManager.class.getClassLoader();
        }
        try {
            // Every such file on the class path is read, one from each jar that has it.
            Enumeration<URL> urls = cl.getResources("META-INF/services/" + id);
            while (urls.hasMoreElements()) {
                for (String name : readNames(urls.nextElement())) {
                    try {
                        // A new instance each call, through the no-argument constructor; a class
                        // that fails to load or build is logged and skipped.
                        Object o = Class.forName(name, true, cl).getDeclaredConstructor().newInstance();
                        // Services of another type are dropped without a log.
                        if (type.isInstance(o)) {
                            result.add((T) o);
                        }
                    } catch (Exception e) {
                        Platform.getInstance().log(e);
                    }
                }
            }
        } catch (IOException e) {
            Platform.getInstance().log(e);
        }
        // Runs even when reading the service files failed.
        addPlatformExtensions(result, id, type);
        return result;
    }

    /** As findServices, kept per id in the application's cache when one is given. */
    public static List<Object> findApplicationServices(HashMap<String, List<Object>> cache, ClassLoader loader, String id) {
        if (cache == null) {
            return findApplicationServices(loader, id);
        }
        // Locked on the cache so one id is looked up once; every caller gets the same cached list,
        // not a copy.
        synchronized (cache) {
            List<Object> l = cache.get(id);
            if (l == null) {
                l = findApplicationServices(loader, id);
                cache.put(id, l);
            }
            return l;
        }
    }

    public static List<Object> findApplicationServices(ClassLoader loader, String id) {
        // The cast picks the overload that takes a class or a loader.
        return findServices(null, (Object) loader, id);
    }

    private static List<String> readNames(URL url) throws IOException {
        List<String> names = new ArrayList<String>();
        InputStream is = url.openStream();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                // Text after '#' is a comment; blank lines and names repeated in one file are
                // skipped, but a name in two files loads twice.
                int hash = line.indexOf('#');
                String n = (hash >= 0 ? line.substring(0, hash) : line).trim();
                if (n.length() > 0 && !names.contains(n)) {
                    names.add(n);
                }
            }
        } finally {
            is.close();
        }
        return names;
    }

    /** The executable extensions of the extension point, when the Eclipse registry is there. */
    @SuppressWarnings("unchecked")
    private static <T> void addPlatformExtensions(List<T> result, String id, Class<T> type) {
        try {
            // Reflection keeps Eclipse optional; without it the ClassNotFoundException ends the
            // search quietly.
            Class<?> rf = Class.forName("org.eclipse.core.runtime.RegistryFactory");
            Object registry = rf.getMethod("getRegistry").invoke(null);
            if (registry == null) {
                return;
            }
            Object[] elements = (Object[]) registry.getClass().getMethod("getConfigurationElementsFor", String.class).invoke(registry, id);
            for (Object e : elements) {
                Method getAttr = e.getClass().getMethod("getAttribute", String.class);
                Object cls = getAttr.invoke(e, "class");
                boolean found = false; // a class named in META-INF/services too is one service
                for (T r : result) {
                    found |= r.getClass().getName().equals(cls);
                }
                // Elements without a class attribute are skipped.
                if (cls != null && !found) {
                    Object o = e.getClass().getMethod("createExecutableExtension", String.class).invoke(e, "class");
                    if (type.isInstance(o)) {
                        result.add((T) o);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // not inside the Eclipse platform
        } catch (Exception e) {
            // Any other failure ends the scan; extensions already added stay in the list.
            Platform.getInstance().log(e);
        }
    }
}
