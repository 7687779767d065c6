/*
 * Composite editor whose editor options are an XFacesCompositeEditorOptions built from its node
 * field, giving the editor that node's script data and the property's binding rules.
 */
package com.ibm.designer.domino.xsp.internal.controls;

import com.ibm.commons.swt.data.controls.DCCompositeEditor;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Node;

public class XFacesCompositeEditor extends DCCompositeEditor {

	private Node node;

	public XFacesCompositeEditor(Composite parent, int style) {
		super(parent, style);
	}

	protected ICompositeEditorOptions getEditorOptions() {
		return new XFacesCompositeEditorOptions(node);
	}

}
