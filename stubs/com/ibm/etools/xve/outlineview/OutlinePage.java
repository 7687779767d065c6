/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.outlineview;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.swt.widgets.Composite;

import com.ibm.etools.xve.editor.XMLVisualEditor;

/** The outline of a visual editor: a tree of its model. */
public class OutlinePage extends ContentOutlinePage {

	private final XMLVisualEditor editor;

	public OutlinePage(EditPartViewer viewer, XMLVisualEditor editor) {
		super(viewer);
		this.editor = editor;
	}

	protected XMLVisualEditor getEditor() {
		return editor;
	}

	@Override
	public void createControl(Composite parent) {
		getViewer().createControl(parent);
		getViewer().setEditDomain(editor.getAdapter(org.eclipse.gef.EditDomain.class) instanceof org.eclipse.gef.EditDomain
				? (org.eclipse.gef.EditDomain) editor.getAdapter(org.eclipse.gef.EditDomain.class) : new org.eclipse.gef.DefaultEditDomain(editor));
		getViewer().setContents(editor.getModel());
	}
}
