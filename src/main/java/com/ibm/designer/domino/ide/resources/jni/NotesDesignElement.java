package com.ibm.designer.domino.ide.resources.jni;

import org.eclipse.core.resources.IFile;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;

/**
 * A design element as the mail client knows it: it can be opened there through a notes:// URI.
 */
public class NotesDesignElement extends DesignerDesignElement {

	public NotesDesignElement(IFile file, String metaModelId) {
		super(file, metaModelId);
	}

	/** notes:///project/element to open the element in the mail client. */
	public String getNotesOpenUri() {
		return "notes:///" + getFile().getProject().getName() + "/" + getFile().getProjectRelativePath().toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
