package com.ibm.jscript.debugger.internal.editor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * The debugger's read-only editor ("com.ibm.jscript.debugger.editor.DebugEditor") for script source
 * read from the debugged JVM; it shows which source the current frame is in.
 */
public class DebugEditorPart extends TextEditor {

	public boolean isEditable() {
		// The editor is never editable, because its text is a copy read from the debugged JVM.
		return false;
	}

	public void setCurrentSourceLocation(String sourcePath) {
		// Null clears the description.
		setContentDescription(sourcePath == null ? "" : sourcePath);
	}
}
