package com.ibm.jscript.editor.internal;

import java.util.Iterator;

/**
 * Represents a nature that can handle script/script units. 
 * 
 */
public interface IScriptableNature {
    
    
    /**
     * 
     * @return iterator of descriptors of the implemented script units.
     */
    public Iterator scriptingUnitDescriptors();


    /**
     * Returns an array of scripting units.
     * @return custom scripts 
     */
    IScriptingUnit[] getScriptUnits();

    /**
     * Adds a scripting unit
     * @param scriptingUnit the unit to be added
     */
    void addScriptingUnit (IScriptingUnit scriptingUnit);
    
    /**
     * Removes a scripting unit
     * @param scriptingUnit the unit to be removed
     */
    void removeScriptingUnit (IScriptingUnit scriptingUnit);
    
    /**
     * Returns the script unit matching the given descriptor
     * @param unitDescriptor the descriptor of the unit
     * @return the script unit for the given descriptor
     */
    IScriptingUnit getScriptUnit(IScriptingUnitDescriptor unitDescriptor);

    
}
