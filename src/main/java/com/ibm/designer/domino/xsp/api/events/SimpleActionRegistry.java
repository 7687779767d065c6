/*
 * Resolves a namespace and tag name through the faces registry to simple action metadata. Metadata
 * is built only for complex definitions whose parent has id "simpleActionInterface", and is cached
 * per definition; any other tag gives null.
 */
package com.ibm.designer.domino.xsp.api.events;

import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionMetaData;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.HashMap;
import java.util.Map;

public class SimpleActionRegistry {

	private FacesRegistry _registry;

	/**
	 * Map of FacesComplexDefinition to SimpleActionMetaData objects
	 */
	private Map<FacesComplexDefinition, ISimpleActionMetaData> _defToMetaData;

	public SimpleActionRegistry(FacesRegistry _registry) {
		super();
		this._registry = _registry;
		this._defToMetaData = new HashMap<FacesComplexDefinition, ISimpleActionMetaData>();
	}

	public ISimpleActionMetaData getSimpleActionMetaData(String nsURI,
			String action) {
		FacesComplexDefinition cDef = _registry.findComplex(nsURI, action);
		ISimpleActionMetaData saDef = null;
		// A null definition is a valid HashMap key here and always misses, because only non-null
		// definitions are ever stored.
		saDef = _defToMetaData.get(cDef);
		if (saDef == null) {
			if (cDef != null) {
				FacesDefinition parent = cDef.getParent();
				if (parent != null) {
					if ("simpleActionInterface".equals(parent.getId())) {
						saDef = new SimpleActionMetaData(cDef);
						_defToMetaData.put(cDef, saDef);

					}
				}
			}
		}
		return saDef;
	}

}
