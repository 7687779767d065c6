/*
 * A URLClassLoader over the given jar, zip and directory URLs that delegates to the given parent
 * first.
 */
package com.ibm.designer.runtime.domino.adapter.mashupmaker;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Module class loader.
 */
public class ModuleClassLoader extends URLClassLoader {
	
	public ModuleClassLoader( ClassLoader parent, URL[] urls ) {
		super( urls, parent );
	}

}
