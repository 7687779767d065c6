package com.ibm.xsp.registry.config;

import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.registry.FacesClassLoaderImpl;

/**
 * This class provides methods for creating FacesClassLoader instances either
 * from an existing instance of ClassLoader, or provides helper methods for creating
 * FacesClassLoader instances.
 */
public class FacesClassLoaderFactory {
	/**
	 * Create a new FacesClassLoader which wraps around the given ClassLoader
	 * 
	 * @param classLoader the provided ClassLoader
	 * @return a new FacesClassLoader instance
	 */
	public static FacesClassLoader create(ClassLoader classLoader) {
		// The given loader is passed through as is.
		return new FacesClassLoaderImpl(classLoader);
	}

	/**
	 * Returns the ClassLoader that can be used in the context of the specified
	 * class. First try uses the ClassLoader returned by the {@link 
	 * java.lang.Thread#getContextClassLoader()} of the current thread, otherwise
	 * the ClassLoader used to load the specified class is used, otherwise the
	 * System ClassLoader is used. 
	 * 
	 * @param clazz the clazz to be loaded by the ClassLoader
	 * @return a ClassLoader - never null
	 */
	public static ClassLoader findContextClassLoader(Class<?> clazz) {
		// Lookup order is the thread context loader, then the class's own loader, then the system
		// loader.
		ClassLoader contextCl = Thread.currentThread().getContextClassLoader();
		if (contextCl==null) {
			// getClassLoader returns null for classes loaded by the bootstrap loader.
			contextCl = clazz.getClassLoader();
		}
		if (contextCl==null) {
			contextCl = ClassLoader.getSystemClassLoader(); // This is guaranteed to be non-null
		}
		return contextCl;
	}

	/**
	 * Create a FacesClassLoader which wraps around the ClassLoader returned
	 * by {@link #findContextClassLoader(Class)}.
	 * 
	 * @param clazz is used to determine the ClassLoader
	 * @return a new FacesClassLoader instance
	 */
	public static FacesClassLoader createContext(Class<?> clazz) {
		// The loader is looked up on every call, so a later change to the thread context loader
		// affects the next wrapper created.
		ClassLoader classLoader = findContextClassLoader(clazz);
		return new FacesClassLoaderImpl(classLoader);
	}

}
