/*
 * Editor input that carries the scripting unit being edited.
 */
package com.ibm.designer.domino.scripting.model;

import org.eclipse.ui.IEditorInput;

public interface IScriptingUnitEditorInput extends IEditorInput {
	IScriptingUnit getScriptingUnit();
}
