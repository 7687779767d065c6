package com.ibm.designer.domino.ui.commons.extensions;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;

/**
 * The input of an editor opened on a design element of a designer project: its file, and the
 * design element it belongs to.
 */
public class DesignerFileEditorInput extends FileEditorInput {

	/**
	 * Only carried along; equality and hashing of the input remain those of FileEditorInput. May
	 * be null.
	 */
	private final DesignerDesignElement designElement;

	public DesignerFileEditorInput(IFile file, DesignerDesignElement designElement) {
		super(file);
		this.designElement = designElement;
	}

	public DesignerDesignElement getDesignElement() {
		return designElement;
	}
}
