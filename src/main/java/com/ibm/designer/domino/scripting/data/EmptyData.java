package com.ibm.designer.domino.scripting.data;

import com.ibm.xsp.javascript.XSPFunctions;

import java.util.Map;

/**
 * Script data that provides no objects, no prototypes and no valid libraries.
 */
public class EmptyData extends AbstractScriptData {

	/**
	 * Overrides without calling super, so even the shared implicit objects are left out.
	 */
	protected void addObjectsToMap(Map<String,PublishedObject> m) {
		// Do not add any objects.
	}
	
	protected void addPrototypesToMap(Map<String,XSPFunctions> m) {
		// Do not add any prototypes.
	}
	
	@Override
	public boolean isLibraryValid(String name) {
		return false;
	}
	
}
