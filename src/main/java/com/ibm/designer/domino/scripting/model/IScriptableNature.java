package com.ibm.designer.domino.scripting.model;

import java.util.Iterator;

/**
 * Interfaces to register the different scripting units of a design element
 */
public interface IScriptableNature {
	/**
	 * Returns an iterator fulfilled with IScriptingUnitDescriptor 
	 */
    Iterator scriptingUnitDescriptors();
    
    /**
     * retursn an array that contains the scripting units of a design element
     */
    IScriptingUnit[] getScriptUnits();
    
    /**
     * Addes a new IScriptingUnit to the scriptable nature
     * @param scriptingUnit 
     */
    void addScriptingUnit(IScriptingUnit scriptingUnit);
    
    /**
     * removes an existing scripting unit 
     * @param un
     */
    void removeScriptingUnit(IScriptingUnit un);
    
    /**
     * Gets the IScriptingUnit instance with the maching unit id defined by the parameter
     * 
     * @param descriptor
     */
    IScriptingUnit getScriptUnit(IScriptingUnitDescriptor descriptor);
}
