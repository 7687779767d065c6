package com.ibm.server.jscript.editor.internal;

/**
 * Resolve import exception
 * 
 */
public class ResolveImportException extends Exception{
	
	/**
	 * Creates a new exception with exception message.
	 * 
	 * @param excptinMsg The exception message.
	 */
	public ResolveImportException(String excptinMsg){
		// The message is passed through unchanged.
		super(excptinMsg);
	}
}
