/*
 * Answers NotesUIView adapter requests by delegating to the object's own getAdapter when it is
 * IAdaptable, and returns null otherwise.
 */
package com.ibm.workplace.noteswc.javaui;

import com.ibm.notes.java.ui.views.NotesUIView;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;

public class NotesUIViewAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object obj, Class clazz) {
		if (obj instanceof IAdaptable) {
			return ((IAdaptable)obj).getAdapter(clazz);
		}
		
		return null;
	}

	/**
	 * Only NotesUIView is advertised, though getAdapter forwards any requested class.
	 */
	public Class[] getAdapterList() {
		return new Class[] { NotesUIView.class };
	}

}
