package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;

import java.util.HashMap;

/**
 * SelectionHandlerRegistry -- a registry specifically for XPages rendering
 * containing a mapping from XPages keys to selection handler factories.
 */
public class XFacesSelectionHandlerRegistry {

	/**
	 * A static, singleton instance of this registry.
	 */
	private static XFacesSelectionHandlerRegistry registry = null;

	/**
	 * Map from <key> to a SelectionHandlerFactory
	 */
	private HashMap keyToSelectionHandler = null;

	/**
	 * Constructor to initialize any state.
	 */
	private XFacesSelectionHandlerRegistry() {
		keyToSelectionHandler = new HashMap();
	}

	/**
	 * Gets the singleton instance of this registry.
	 * 
	 * @return the registry
	 */
	public static XFacesSelectionHandlerRegistry getInstance() {
		// Created lazily without synchronization, so the first call is expected to happen on a
		// single thread.
		if (registry == null) {
			registry = new XFacesSelectionHandlerRegistry();
		}
		return registry;
	}

	/**
	 * Register a xpages key with a selection handler factory. The selection
	 * handler factory will be used to create a selection handler whenever one
	 * is needed for an editpart that has aKey as its XPages Key
	 * 
	 * @param aKey
	 *            the key associated with an editpart that is exposed by an
	 *            XPages Extension (ex. Key: XSP_ControlName_Grid)
	 * @param aFactory
	 *            the factory which can be used to create a selection handler
	 *            for those editparts that return XPages key that matches with
	 *            the <em>aKey</em>
	 */
	public void registerSelectionHandlerFactory(XPagesKey aKey,SelectionHandlerFactory aFactory) {
		// Null keys or factories are ignored without error; registering a key again replaces the
		// earlier factory.
		if(aKey != null && aFactory != null) {
			keyToSelectionHandler.put(aKey, aFactory);
		}
	}

	/**
	 * Lookup the factory for a specific XPages key.
	 * 
	 * @param aKey
	 *            the XPages key of the editpart
	 * @return the factory, null if none is found
	 */
	public SelectionHandlerFactory getSelectionHandlerFactory(XPagesKey aKey) {
		// Returns null both for an unregistered key and for a null key.
		return (SelectionHandlerFactory) keyToSelectionHandler.get(aKey);
	}

}
