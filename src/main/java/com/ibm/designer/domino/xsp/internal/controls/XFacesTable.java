/*
 * Table control whose editor options wrap the node field in XFacesCompositeEditorOptions, so cell
 * editors get that node's script data and binding rules.
 */
package com.ibm.designer.domino.xsp.internal.controls;

import com.ibm.commons.swt.data.controls.DCTable;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Node;

public class XFacesTable extends DCTable {

	private Node node;

	public XFacesTable(Composite parent, int style) {
		super(parent, style);
	}

	public ICompositeEditorOptions getEditorOptions() {
		return new XFacesCompositeEditorOptions(node);
	}

}
