/*
 * Keeps one shared registry that maps XPagesKey values to style class providers, style classes and
 * style factories, each in its own map. The instance is created on the first getInstance call and
 * reused after that. Register calls ignore a null key or value, and a second registration for the
 * same key replaces the first. Lookups return null for keys never registered, which
 * XFacesStyleFactory treats as "use the default style".
 */
package com.ibm.designer.domino.xsp.style.factory;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.etools.xve.renderer.style.StyleClassProvider;
import com.ibm.etools.xve.renderer.style.XMLStyleFactory;

import java.util.HashMap;

public class XFacesStyleRegistry {

	/**
	 * Stays null until getInstance first runs.
	 */
	private static XFacesStyleRegistry registry = null;
	
	private HashMap keyToStyleProvider = null;
	private HashMap keyToStyleClass = null;
	private HashMap keyToStyleFactory = null;		

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private XFacesStyleRegistry() {
		keyToStyleProvider = new HashMap();
		keyToStyleClass = new HashMap();
		keyToStyleFactory = new HashMap();
	}
	
	public static XFacesStyleRegistry getInstance() {
		if (registry == null) {
			registry = new XFacesStyleRegistry();
		}
		return registry;
	}
	
	public void registerStyleClass( XPagesKey key, Class clZ ) {
		if (key != null && clZ != null) {
			keyToStyleClass.put( key, clZ );
		}
	}

	public void registerStyleFactory( XPagesKey key, XMLStyleFactory factory ) {
		if (key != null && factory != null) {
			keyToStyleFactory.put( key, factory );
		}
	}
	
	public void registerStyleClassProvider( XPagesKey key, StyleClassProvider provider ) {
		if (key != null && provider != null) {
			keyToStyleProvider.put( key, provider );
		}
	}	
	
	/**
	 * The raw maps hold Object values, so these casts depend on each register method storing only
	 * its own type.
	 */
	public StyleClassProvider getStyleClassProvider( XPagesKey key ) {
		return (StyleClassProvider)keyToStyleProvider.get( key );
	}
	
	public XMLStyleFactory getStyleFactory( XPagesKey key ) {
		return (XMLStyleFactory)keyToStyleFactory.get( key );
	}
	
	public Class getStyleClass( XPagesKey key ) {
		return (Class)keyToStyleClass.get( key );
	}
}
