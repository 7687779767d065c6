/*
 * Gives a JFace structured viewer the direct children of a fixed root ElementModel, ignoring the
 * viewer's input, and disposes that root along with the provider.
 */
package com.ibm.designer.domino.xsp.internal.model.util;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ElementModelContentProvider implements IStructuredContentProvider {

	private ElementModel _root;

	public ElementModelContentProvider(ElementModel root) {
		_root = root;
	}

	public Object[] getElements(Object inputElement) {
		return _root.getElements().toArray();
	}

	public void dispose() {
		if (_root != null) {
			_root.dispose();
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
