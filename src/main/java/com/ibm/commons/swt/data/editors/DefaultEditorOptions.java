package com.ibm.commons.swt.data.editors;

import org.eclipse.swt.graphics.Image;

import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.support.MemberCompositeEditorOptions;

/**
 * The options of an editor of plain values: no value is computed by a script, so values are shown
 * and kept as they are.
 */
public class DefaultEditorOptions extends MemberCompositeEditorOptions {

	private static final DefaultEditorOptions INSTANCE = new DefaultEditorOptions();

	public static DefaultEditorOptions getInstance() {
		return INSTANCE;
	}

	public String[] getSupportedScripts(IMember member) {
		return new String[0];
	}

	public int getValueType(String value) {
		return 0;
	}

	public String initValue(int valueType) {
		return ""; //$NON-NLS-1$
	}

	public String getScriptValueForDisplay(String value, boolean isOnlyRead) {
		return value;
	}

	public Image getScriptImageForDisplay(String value) {
		return null;
	}

	public String getScriptValue(String value) {
		return value;
	}

	public String callScriptDialog(CompositeEditor editor, String value) {
		return value;
	}
}
