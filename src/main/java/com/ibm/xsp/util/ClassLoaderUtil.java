/*
 * Picks a class loader by a fixed fallback order, then loads and instantiates classes through it,
 * and tests class names against a fixed list of prefixes. Both lookups try the thread context
 * loader, then the given class's loader, then this class's loader, then the system loader; the
 * FacesContext variant first tries the context's own loader.
 */
package com.ibm.xsp.util;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.context.FacesContextEx;

import javax.faces.context.FacesContext;

public class ClassLoaderUtil {

    private ClassLoaderUtil() {
    }


    public static ClassLoader getContextClassLoader(FacesContext context, Class<?> classtype) {
        // Only a FacesContextEx carries its own loader; any other context, including null, falls
        // through to the thread's loader.
        ClassLoader xcl = (context instanceof FacesContextEx) ? ((FacesContextEx)context).getContextClassLoader() : null;
        if(xcl!=null) {
            return xcl;
        }
        xcl = Thread.currentThread().getContextClassLoader();
        if(xcl!=null) {
            return xcl;
        }
        // A null classtype skips only this step, so the search still goes on to this class's
        // loader and the system loader.
        if(classtype!=null) {
            xcl = classtype.getClassLoader();
            if(xcl!=null) {
                return xcl;
            }
        }
        xcl = ClassLoaderUtil.class.getClassLoader();
        if(xcl!=null) {
            return xcl;
        }
        return ClassLoader.getSystemClassLoader();
    }
    
    public static ClassLoader getContextClassLoader(Class<?> classtype) {
        ClassLoader xcl = Thread.currentThread().getContextClassLoader();
        if(xcl!=null) {
            return xcl;
        }
        if(classtype!=null) {
            xcl = classtype.getClassLoader();
            if(xcl!=null) {
                return xcl;
            }
        }
        xcl = ClassLoaderUtil.class.getClassLoader();
        if(xcl!=null) {
            return xcl;
        }
        return ClassLoader.getSystemClassLoader();
    }
    
    public static Object createInstanceViaContextClassLoader(FacesContext context, String classname, Class<?> classtype) {
        ClassLoader xcl = getContextClassLoader(context, classtype);
        try {
            // The class needs an accessible no-argument constructor; each of the three checked
            // failures is wrapped in FacesExceptionEx, so callers handle a single type.
            return xcl.loadClass(classname).newInstance();
        } catch (ClassNotFoundException e) {
            throw new FacesExceptionEx(e);
        } catch (InstantiationException e) {
            throw new FacesExceptionEx(e);
        } catch (IllegalAccessException e) {
            throw new FacesExceptionEx(e);
        }
    }

    /**
     * Checks whether the provided class name starts with one of the prohibited
     * prefixes (Eclipse, OSGi and internal Domino runtime classes).
     * @param className
     * @return true if the class name is prohibited
     */
    public static boolean checkProhibitedClassNames(String className) {
        // A plain prefix test: "org.osgi.framework.Bundle" is prohibited, while "org.osgix.Foo" is
        // not, because the first prefixes end with a dot; the last two have none and also match
        // longer names that start with them.
        if (className.startsWith("org.eclipse.")
                || className.startsWith("org.osgi.")
                || className.startsWith("com.ibm.domino.napi.")
                || className.startsWith("com.ibm.domino.xsp.bridge.")
                || className.startsWith("com.ibm.designer.runtime.domino.adapter.LCDEnvironment")
                || className.startsWith("com.ibm.designer.runtime.domino.bootstrap.BootstrapEnvironment")){
            return true;
        }
        return false;
    }
}
