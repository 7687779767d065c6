package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.etools.xve.viewer.EditPolicyFactory;

import java.util.HashMap;

/**
 * Registry used to keep track of EditPolicyFactories, mapped to XPagesKeys.
 * The XFacesEditPolicyFactory will be responsible for retrieving the created edit policy.
 * Callers will need to call {@link #registerEditPolicyFactory(XPagesKey, EditPolicyFactory)}
 * for the EditPolicyFactories that it wants to register.
 * 
 *
 */
public class XFacesEditPolicyFactoryRegistry {	
	
	/**
	 * Lazily created singleton; getInstance has no synchronization, so concurrent first calls may
	 * each create one.
	 */
	private static XFacesEditPolicyFactoryRegistry registry = null;
	
	/**
	 * Raw map from XPagesKey to EditPolicyFactory; only registerEditPolicyFactory adds entries.
	 */
	private HashMap keyToEditPolicyFactory = null;
	
	private XFacesEditPolicyFactoryRegistry() {
		keyToEditPolicyFactory = new HashMap();
	}
	
	/**
	 * Get the singleton instance.
	 * 
	 * @return the instance
	 */
	public static XFacesEditPolicyFactoryRegistry getInstance() {
		if (registry == null) {
			registry = new XFacesEditPolicyFactoryRegistry();
		}
		return registry;
	}	
	
	/**
	 * Register the EditPolicyFactory for the given key
	 * @param key
	 * @param editPolicyFactory
	 */
	public void registerEditPolicyFactory(XPagesKey key, EditPolicyFactory editPolicyFactory) {
		// Null keys and factories are ignored, so a lookup never returns null from a stored entry.
		if (key == null || editPolicyFactory == null) {
			return;
		}
		
		// Registering the same key again replaces the earlier factory.
		keyToEditPolicyFactory.put(key, editPolicyFactory);
	}	
	
	/**
	 * Get the EditPolicyFactory for the given key
	 * @param key
	 * @return the edit policy factory
	 */
	public EditPolicyFactory getEditPolicyFactory(XPagesKey key) {
		// Returns null for unregistered keys and for a null key.
		return (EditPolicyFactory) keyToEditPolicyFactory.get(key);		
	}
	
}
