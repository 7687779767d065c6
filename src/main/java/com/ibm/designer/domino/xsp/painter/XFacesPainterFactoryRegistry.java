package com.ibm.designer.domino.xsp.painter;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.etools.xve.renderer.painter.PainterFactory;

import java.util.HashMap;

/**
 * A global registry for any library component to register their Painter
 * Factory wrt a tag.
 */
public class XFacesPainterFactoryRegistry {
	
	/**
	 * Created lazily without synchronization, so getInstance is only consistent when called from
	 * one thread.
	 */
	private static XFacesPainterFactoryRegistry registry = null;
	
	// xFacesKey --> PainterFactory	
	private HashMap<XPagesKey, PainterFactory> keyToPainterFactory = null;

	private XFacesPainterFactoryRegistry() {
		keyToPainterFactory = new HashMap<XPagesKey, PainterFactory>();
        }
	
	public static XFacesPainterFactoryRegistry getInstance() {
		if (registry == null) {
			registry = new XFacesPainterFactoryRegistry();
		}
		
		return registry;
	}
	
	/**
	 * Register a painter factory corresponding to a tag
	 * 
	 * @param key tag key
	 * @param painterFactory the painter factory to register
	 */
	public void registerPainterFactory(XPagesKey key, PainterFactory painterFactory) {
		// Null keys or factories are ignored; a second registration for the same key replaces the
		// first.
		if (key != null && painterFactory != null) {
			keyToPainterFactory.put(key, painterFactory);
		}
	}	

	/**
	 * Query the painter factory for a tag key
	 * @param key - tag key
	 * @return a painter factory associated with the given tag key. Could be null.
	 */
	public PainterFactory getPainterFactory(XPagesKey key) {
		// Returns null when no factory is registered for the key, including a null key.
		return keyToPainterFactory.get(key);
	}
}
