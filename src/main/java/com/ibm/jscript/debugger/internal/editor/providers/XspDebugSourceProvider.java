/*
 * Supplies a file-backed debug source for editors opened on workspace files by wrapping the
 * input's file in an XspDebugSourceFile; any other input yields null.
 */
package com.ibm.jscript.debugger.internal.editor.providers;

import com.ibm.designer.domino.debugger.IDebugSource;
import com.ibm.designer.domino.debugger.IDebugSourceProvider;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class XspDebugSourceProvider implements IDebugSourceProvider {
	
	public IDebugSource getDebugSource(IEditorInput editorInput) {
		if (editorInput instanceof IFileEditorInput) {
			return new XspDebugSourceFile(((IFileEditorInput)editorInput).getFile());
		}
		return null;
	}
}
