/*
 * Keeps one shared, ordered list of loaders, finds the loader for a namespace and hands class
 * loading to it.
 */
package com.ibm.commons.iloader.node;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaders known to the program; a class is loaded by the first loader that handles its
 * namespace.
 */
public class LoaderRegistry {

	private static final LoaderRegistry instance = new LoaderRegistry();

	public static LoaderRegistry getInstance() {
		return instance;
	}

	private final List<ILoader> loaders = new ArrayList<ILoader>();

	public synchronized void register(ILoader loader) {
		// A loader registered twice keeps its first place in the order.
		if (!loaders.contains(loader)) {
			loaders.add(loader);
		}
	}

	public synchronized void unregister(ILoader loader) {
		loaders.remove(loader);
	}

	public synchronized ILoader getLoader(String namespaceUri) {
		// Loaders are asked in registration order, so an earlier loader wins when several handle a
		// namespace.
		for (ILoader loader : loaders) {
			if (loader.handleNamespace(namespaceUri)) {
				return loader;
			}
		}
		return null;
	}

	/**
	 * Not synchronized itself: the loader is chosen under the lock, but its class is loaded
	 * outside it.
	 */
	public IClassDef loadClass(String namespaceUri, String name) throws NodeException {
		ILoader loader = getLoader(namespaceUri);
		if (loader == null) {
			throw new NodeException(null, "No loader for namespace {0}", namespaceUri);
		}
		return loader.loadClass(namespaceUri, name);
	}
}
