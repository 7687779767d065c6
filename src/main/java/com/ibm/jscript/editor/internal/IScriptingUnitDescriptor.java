package com.ibm.jscript.editor.internal;

/**
 * Describes the scripting unit properties (id and name).
 * 
 * @see IScriptableNature
 * 
 */
public interface IScriptingUnitDescriptor {
    
    /**
     * Bit flags for getRunningFlag(); each target has its own bit, so they combine with OR and are
     * tested with AND.
     */
    int RUN_ON_CLIENT_WEB		= 0x01;
    int RUN_ON_CLIENT_RICH		= 0x02;
    int RUN_ON_CLIENT_MOBILE	= 0x04;
    /**
     * All client bits together: 0x01 | 0x02 | 0x04 = 0x07.
     */
    int RUN_ON_ALL_CLIENTS		= RUN_ON_CLIENT_WEB | RUN_ON_CLIENT_RICH | RUN_ON_CLIENT_MOBILE;
    
    int RUN_ON_SERVER			= 0x08; // means all others than client: for example on server
    /**
     * Every bit set: 0x07 | 0x08 = 0x0F.
     */
    int RUN_EVERYWHERE			= RUN_ON_ALL_CLIENTS | RUN_ON_SERVER;

    /**
     * 
     * @return the unique id of the unit. It should be something same for 
     * any same unit. This can be checked when needed to test whether
     * something is a valid scripting unit or not.
     */
    public String getUnitId();
    
    /**
     * 
     * @return a human readable name for this script unit.
     */
    public String getUnitName();
    
    /**
     * 
     * @return the identifiers (i.e. the extension points ids) of the JS script engines 
     * that this unit (script section) requires for
     * evaluation and validation
     */
    public String[] getSupportedScriptEnginesIds();


	/** a bitmask of entities on which this section should run
	 * 
	 * @return the bitmask
	 */
	public int getRunningFlag();    

}
