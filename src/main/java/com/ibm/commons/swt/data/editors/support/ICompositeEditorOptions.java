package com.ibm.commons.swt.data.editors.support;

import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;

import org.eclipse.swt.graphics.Image;

/**
 * How a composite editor treats computed (script) values of the member it edits.
 */
public interface ICompositeEditorOptions {

	/**
	 * The member being edited. getSupportedScripts takes its member as an argument and need not
	 * use this one.
	 */
	IMember getMember();

	void setMember(IMember member);

	/** The labels of the kinds of script a value can be computed with (index + 1 is the type). */
	String[] getSupportedScripts(IMember member);

	/** 0 for a plain value, else the kind of script of the value. */
	int getValueType(String value);

	/** The initial value of a new value of that type. */
	String initValue(int valueType);

	String getScriptValueForDisplay(String value, boolean isOnlyRead);

	Image getScriptImageForDisplay(String value);

	String getScriptValue(String value);

	/** Edits a computed value; returns the new value (the old one when cancelled). */
	String callScriptDialog(CompositeEditor editor, String value);
}
