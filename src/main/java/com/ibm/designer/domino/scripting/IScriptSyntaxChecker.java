package com.ibm.designer.domino.scripting;

import com.ibm.designer.domino.scripting.model.annotation.DesignMarkersCollectorSession;

/**
 * Base interface for checking a scripting unit.
 *
 */
public interface IScriptSyntaxChecker {
	/**
	 * 
	 * @param scriptingUnit the source code
	 * @param markers the target markers where errors are stored
	 */
	public void doScriptSyntaxCheck(DesignMarkersCollectorSession markers, Object scriptingUnit);
}
