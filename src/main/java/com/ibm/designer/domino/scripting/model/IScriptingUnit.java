package com.ibm.designer.domino.scripting.model;

import com.ibm.designer.domino.scripting.IScriptContent;

/**
 * A scripting unit is itself script content, so it can be handed straight to a script editor.
 */
public interface IScriptingUnit extends IScriptContent {
	/**
	 * Gets the id of the scripting that handles this unit
	 * 
	 * @return String
	 */
	public abstract String getScriptEngineId();
	/**
	 * sets the id of the engine that handles this scripting unit
	 * @param String, engineId the id of a script engine
	 */
	public abstract void setScriptEngineId(String engineId);
	/**
	 * Gets the text content of this unit
	 * 
	 * @return scirpt text
	 */
	public abstract String getScriptText();
	/**
	 * Sets the script text of this unit
	 * @param text
	 */
	public abstract void setScriptText(String text);
	/**
	 * Tests if this scriptijg unit anables code execution on the client side only, or sever side as well
	 * @return true is this unit enables server side execution
	 */
	public abstract boolean isServerEvent();
	/**
	 * Sets a flag indicating if the code is allowed on the client side only or server side as well. 
	 * @param severEvent
	 */
	public abstract void setServerEvent(boolean severEvent);
}
