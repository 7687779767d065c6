package com.ibm.server.jscript.editor.scripting;

/**
 * Server - side script engine element, which is the base class for other
 * script engine elements
 */
public interface IScriptEngineElement {

}
