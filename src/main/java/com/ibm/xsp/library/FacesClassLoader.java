package com.ibm.xsp.library;

/**
 * Used by XPages to load classes by name.
 * <p>
 * This interface can be implemented to pass in the detail of how a class is resolved by name.
 */
public interface FacesClassLoader {
	/**
	 * Load a class by name.
	 * @param className fully qualified name of the class.
	 * @return the class.
	 * @throws ClassNotFoundException if the class cannot be found 
	 */
	Class loadClass(String className) throws ClassNotFoundException;
}
