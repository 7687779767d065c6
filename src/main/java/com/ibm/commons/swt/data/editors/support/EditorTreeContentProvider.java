/*
 * Feeds a tree viewer the registry's categories as roots and each category's editors as their
 * children; the viewer input is ignored.
 */
package com.ibm.commons.swt.data.editors.support;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The registered editors by category (the input is a placeholder).
 */
public class EditorTreeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object input) {
		return EditorRegistry.getInstance().getCategories();
	}

	public Object[] getChildren(Object parent) {
		return parent instanceof EditorRegistry.Category ? ((EditorRegistry.Category) parent).getEditors() : new Object[0];
	}

	/**
	 * Parents are not tracked, so null is returned even for an editor.
	 */
	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		// A category with no editors shows no expand marker.
		return element instanceof EditorRegistry.Category && ((EditorRegistry.Category) element).getEditors().length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
