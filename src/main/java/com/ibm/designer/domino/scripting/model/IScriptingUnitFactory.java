/*
 * Contract for creating a new, empty scripting unit instance.
 */
package com.ibm.designer.domino.scripting.model;

public interface IScriptingUnitFactory {
	
	public IScriptingUnit createIScriptingUnit();
}
