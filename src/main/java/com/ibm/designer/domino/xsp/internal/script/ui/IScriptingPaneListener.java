/*
 * Callback given the id of the scripting pane that became active.
 */
package com.ibm.designer.domino.xsp.internal.script.ui;

public interface IScriptingPaneListener {
	public void scriptPaneChanged(String scriptId);
}
