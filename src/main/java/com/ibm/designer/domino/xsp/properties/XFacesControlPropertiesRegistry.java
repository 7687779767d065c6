/*
 * Lazily created single registry that maps each XPages control key to its ControlProperties. A
 * call with a null key or null properties is ignored, and registering a key again replaces the
 * earlier entry.
 */
package com.ibm.designer.domino.xsp.properties;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * helper singleton to return a list of the different Control Properties so we can listen to changes to them
 *
 */


public class XFacesControlPropertiesRegistry {
	
	private static XFacesControlPropertiesRegistry registry = null;
	
	private HashMap<XPagesKey, ControlProperties> keyToControlProperties = null;
	
	private XFacesControlPropertiesRegistry() {
		keyToControlProperties = new HashMap<XPagesKey, ControlProperties>();
	}
	
	public static XFacesControlPropertiesRegistry getInstance() {
		// The instance is created on the first call and returned on every call after that.
		if (registry == null) {
			registry = new XFacesControlPropertiesRegistry();
		}
		return registry;
	}
	
	
	public void registerControlProperties(XPagesKey key, ControlProperties prop) {
		if (key != null && prop != null) {
			keyToControlProperties.put(key, prop);
		}
	}
	
	/**
	 * Returns null for a key that was never registered.
	 */
	public ControlProperties getControlProperties(XPagesKey key) {
		return keyToControlProperties.get(key);
	}

	
	/**
	 * The iterator runs over the live entry set, so removing through it removes the entry from the
	 * registry.
	 */
	public Iterator<Map.Entry<XPagesKey, ControlProperties>> getControlPropertiesIterator() {
		if (keyToControlProperties != null) {
			return keyToControlProperties.entrySet().iterator();
		}
		return null;
	}
}
