/*
 * Shared, lazily created map from XPagesKey to key handler factory, which XFacesKeyHandler
 * consults when exactly one edit part is selected.
 */
package com.ibm.designer.domino.xsp.event.handlers;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import java.util.HashMap;

public class XSPKeyHandlerFactoryRegistry {

	private static XSPKeyHandlerFactoryRegistry registry = null;
	
	private HashMap keyToKeyHandlerFactory = null;
	
	private XSPKeyHandlerFactoryRegistry() {
		keyToKeyHandlerFactory = new HashMap();
	}
	
	public static XSPKeyHandlerFactoryRegistry getInstance() {
		if(registry == null) {
			registry = new XSPKeyHandlerFactoryRegistry();
		}
		return registry;
	}
	
	/**
	 * A null key or factory is ignored, and registering a key again replaces its earlier factory.
	 */
	public void registerKeyHandlerFactory(XPagesKey key, XSPKeyHandlerFactory factory) {
		if(key != null && factory != null) {
			keyToKeyHandlerFactory.put(key, factory);
		}
	}
	
	/**
	 * Gives null when no factory is registered for the key.
	 */
	public XSPKeyHandlerFactory getKeyHandlerFactory(XPagesKey key) {
		return (XSPKeyHandlerFactory)keyToKeyHandlerFactory.get(key);
	}
	
}
