package com.ibm.jscript.editor.internal;

/**
 * To be implemented if an entity wants to take over the management of a scripting unit in the
 * editor.
 * @see IScriptableNature
 */
public interface IScriptingUnit {
    
    /**
     * 
     * @return the identifier of the JS script engine that this unit requires for
     * evaluation and validation
     */
    public String getScriptEngineId();
    
    /**
     * 
     * @param engineId the identifier of the JS script engine that this unit requires for
     * evaluation and validation
     */
    public void setScriptEngineId(String engineId);
    
    /**
     * 
     * @return the content of the script
     */
    public String getScriptContent();
    
    /**
     * 
     * @param scriptContent the content of the script
     */
    public void setScriptContent(String scriptContent);
    
    /**
     * 
     * @return the script unit identifier
     */
    public String getUnitId();
    
    /**
     * 
     * @param unitId the script unit identifier
     */
    public void setUnitId(String unitId);
    
    /**
     * 
     * @return whether or not this script unit accessible only on the server
     */
    public boolean isServerEvent();
    
    /**
     * 
     * @param serverEvent whether or not this script unit is accessible only on the server
     */
    public void setServerEvent(boolean serverEvent);
    
}
