/*
 * Debug source over a workspace file, created by XspDebugSourceProvider; its name and its parts
 * are both reported as null, whether or not a file is set.
 */
package com.ibm.jscript.debugger.internal.editor.providers;

import com.ibm.designer.domino.debugger.IDebugSource;
import com.ibm.designer.domino.debugger.IDebugSourcePart;

import org.eclipse.core.resources.IFile;

public class XspDebugSourceFile implements IDebugSource {

	IFile _file;
	
	XspDebugSourceFile(IFile file) {
		_file = file;
	}
	
	public String getName() {
		return null;
	}
	
	public IDebugSourcePart[] getParts() {
		if (_file != null) {
			return getFileParts();
		}
		return null;
	}
	
	private IDebugSourcePart[] getFileParts() {
		return null;
	}
}
