package com.ibm.designer.domino.scripting;

/**
 * This type is a marker for creating IAdaptable extensions that are related
 * to the scripting engine. No methods are defined here but these interfaces should
 * be defined:
 * <ul>
 * <li><b>IScriptEnginePlatformSupport</b></li>
 * </ul> 
 *
 */
public interface IScriptEngineElement {
	
}
