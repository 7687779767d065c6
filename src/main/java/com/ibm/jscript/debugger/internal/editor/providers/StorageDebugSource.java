/*
 * Presents a storage object's text as a debug source with a single part that holds the whole
 * contents. getParts reads the storage stream through getStreamContents each time it is called.
 */
package com.ibm.jscript.debugger.internal.editor.providers;

import com.ibm.designer.domino.debugger.IDebugSource;
import com.ibm.designer.domino.debugger.IDebugSourcePart;
import com.ibm.jscript.debugger.internal.editor.DebugSourcePart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public class StorageDebugSource implements IDebugSource {
	
	IStorage _storage;

	public StorageDebugSource(IStorage storage) {
		_storage = storage;
	}

	public String getName() {
		return (_storage != null ? _storage.getName() : null);
	}

	/**
	 * Line terminators are normalized: each line read is followed by CRLF when requested, so the
	 * LF input a\nb becomes a\r\nb\r\n; a read error returns the text read so far.
	 */
	private static String getStreamContents(InputStream s, boolean appendCRLF) {
		String resultContents = ""; //$NON-NLS-1$
		String line;
		BufferedReader reader = new BufferedReader(new InputStreamReader(s));
		try {
			while ((line = reader.readLine()) != null) {
				resultContents += line;
				if (appendCRLF)
					resultContents += "\r\n"; //$NON-NLS-1$
			}
		} catch (IOException e) {
			// return what has been read so far
		}
		return resultContents;
	}

	public IDebugSourcePart[] getParts() {
		if (_storage != null) {
			try {
				InputStream in = _storage.getContents();
				// Null storage, a null stream or a CoreException all yield null instead of parts.
				if (in == null)
					return null;

				return new IDebugSourcePart[] { new DebugSourcePart("id", getName(), getStreamContents(in, true)) }; //$NON-NLS-1$
			} catch (CoreException e) {
			}
		}
		return null;
	}
}
