/*
 * Implements IHelpCallBack over a list of registered global objects and a single prototype map.
 * Objects are appended with addGlobalObject and later read back by their position. Only
 * IScriptData.PublishedObject entries supply an alias (their name) and a type (their "jstype"
 * property). The help URL, base path and schema queries return null, and getSchemaCount returns
 * zero.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.data.AbstractScriptData;
import com.ibm.jscript.types.FBSType;

import java.util.Map;
import java.util.Vector;

public class GlobalObjectHelpCallback implements IHelpCallBack {
	
	/**
	 * Accepts objects of any type; an index is a position in the order of addGlobalObject calls,
	 * and an index out of range makes Vector.get throw.
	 */
	private Vector _objects = new Vector();
	/**
	 * Null until addGlobalPrototypes is called.
	 */
	private Map _prototypes = null;

	public String getBasePath(int index) {
		Object o = _objects.get(index);
		if (o instanceof AbstractScriptData.DesignerObject) {
			AbstractScriptData.DesignerObject object = (AbstractScriptData.DesignerObject)o;
		}
		return null;
	}

	public String getGlobalAlias(int index) {
		Object o = _objects.get(index);
		if (o instanceof IScriptData.PublishedObject) {
			IScriptData.PublishedObject object = (IScriptData.PublishedObject)o;
			return object.getName();
		}
		return null;
	}

	public int getGlobalCount() {
		return _objects.size();
	}

	public String getGlobalHelpURL(int index) {
		Object o = _objects.get(index);
		if (o instanceof AbstractScriptData.DesignerObject) {
			AbstractScriptData.DesignerObject object = (AbstractScriptData.DesignerObject)o;
		}
		return null;
	}

	public FBSType getGlobalObjectClass(int index) {
		Object o = _objects.get(index);
		if (o instanceof IScriptData.PublishedObject) {
			IScriptData.PublishedObject object = (IScriptData.PublishedObject)o;
			// The "jstype" property is cast to FBSType, so a value of another type raises
			// ClassCastException.
			return (FBSType)object.getProperty("jstype");
		}
		return null;
	}

	public String getSchemaAlias(int index) {
		Object o = _objects.get(index);
		if (o instanceof AbstractScriptData.DesignerObject) {
			AbstractScriptData.DesignerObject object = (AbstractScriptData.DesignerObject)o;
		}
		return null;
	}

	public int getSchemaCount() {
		return 0;
	}

	public String getSchemaDocumentAlias(int index) {
		Object o = _objects.get(index);
		if (o instanceof AbstractScriptData.DesignerObject) {
			AbstractScriptData.DesignerObject object = (AbstractScriptData.DesignerObject)o;
		}
		return null;
	}
	
	public void addGlobalObject(Object object) {
		_objects.add(object);
	}
	
	/**
	 * Replaces any earlier map instead of merging into it.
	 */
	public void addGlobalPrototypes(Map prototypes) {
		_prototypes = prototypes;
	}

	public Map getGlobalPrototypes() {
		return _prototypes;
	}

}
