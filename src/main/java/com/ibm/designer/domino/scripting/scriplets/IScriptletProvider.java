package com.ibm.designer.domino.scripting.scriplets;

import java.util.Iterator;

/**
 * Implements this interface to provide new scriplets to the scripting assistant.
 *
 */
public interface IScriptletProvider {
	/**
	 * Each element returned must be a Scriptlet; the factory casts every item without checking.
	 */
	public Iterator getScriplets();
}
