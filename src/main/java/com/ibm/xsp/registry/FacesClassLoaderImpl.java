/*
 * Adapts a Java class loader to the faces class loading interface. A null loader is rejected at
 * construction. Each lookup is passed straight through, ClassNotFoundException included.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.util.NullArgumentException;

/**
 * Implementation of the FacesClassLoader interface
 * 
 * This wraps a Java class loader.
 */
public class FacesClassLoaderImpl implements FacesClassLoader {

    private final ClassLoader _loader;

    public FacesClassLoaderImpl(ClassLoader loader){
        _loader = loader;
        if(loader==null){
            throw new NullArgumentException(ClassLoader.class);
        }
    }
    
    public Class loadClass(String className) throws ClassNotFoundException {
        return _loader.loadClass(className);
    }

}
