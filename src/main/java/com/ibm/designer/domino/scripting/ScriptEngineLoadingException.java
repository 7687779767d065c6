package com.ibm.designer.domino.scripting;

/**
 * Thrown when a script engine contribution cannot be read.
 */
public class ScriptEngineLoadingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail kept, with no cause.
	 */
	public ScriptEngineLoadingException(String message) {
		super(message);
	}
}
