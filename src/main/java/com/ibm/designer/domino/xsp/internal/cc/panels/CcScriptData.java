/*
 * Script context for custom control properties: addObjectsToMap publishes two objects, value and
 * parent, both typed java.lang.Object, keyed by name. No prototypes are added, and only the DOM
 * and Standard libraries are accepted.
 */
package com.ibm.designer.domino.xsp.internal.cc.panels;

import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.data.AbstractScriptData;
import com.ibm.xsp.javascript.XSPFunctions;

import java.util.Map;

public class CcScriptData extends AbstractScriptData {

	private static IScriptData.PublishedObject[] CcStaticObjects;

	static {
		CcStaticObjects = (new IScriptData.PublishedObject[] {
				new AbstractScriptData.JavaScriptObject("value",
						"java.lang.Object"),
				new AbstractScriptData.JavaScriptObject("parent",
						"java.lang.Object") });
	}

	@Override
	protected void addObjectsToMap(Map<String, IScriptData.PublishedObject> map) {
		for (int i = 0; i < CcStaticObjects.length; i++) {
			IScriptData.PublishedObject po = CcStaticObjects[i];
			map.put(po.getName(), po);
		}
	}

	protected void addPrototypesToMap(Map<String, XSPFunctions> map) {
	}
	
	/**
	 * Names are compared case-sensitively, and a null lib throws NullPointerException.
	 */
	public boolean isLibraryValid(String lib) {
		if (lib.equals("DOM")) {
			return true;
		}
		if (lib.equals("Standard")) {
			return true;
		}
		return false;
	}
}
