/*
 * Supplies debug sources for remote file editors: a RemoteFileEditorInput that has storage is
 * wrapped in a StorageDebugSource, and any other input yields null.
 */
package com.ibm.jscript.debugger.internal.editor.providers;

import com.ibm.designer.domino.debugger.IDebugSource;
import com.ibm.designer.domino.debugger.IDebugSourceProvider;
import com.ibm.jscript.debugger.internal.editor.RemoteFileEditorInput;

import org.eclipse.core.resources.IStorage;
import org.eclipse.ui.IEditorInput;

public class JssDebugSourceProvider implements IDebugSourceProvider {
	public JssDebugSourceProvider() {
		super();
	}
	public IDebugSource getDebugSource(IEditorInput editorInput) {
	    if (editorInput instanceof RemoteFileEditorInput) {
	    	IStorage storage = ((RemoteFileEditorInput)editorInput).getStorage();
	    	if (storage != null) {
	    		return new StorageDebugSource(storage);
	    	}
	    }
	    return null;
	}
}
