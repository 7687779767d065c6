package com.ibm.designer.domino.xsp.editor;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.swt.widgets.Composite;

import com.ibm.etools.xve.outlineview.OutlinePage;

/**
 * Outline of a page: the tree of its controls, whose selection follows the design page's and
 * selects there in turn.
 */
public class XFacesOutlinePage extends OutlinePage {

	private final XFacesEditor xfacesEditor;

	public XFacesOutlinePage(EditPartViewer viewer, XFacesEditor editor) {
		super(viewer, editor);
		this.xfacesEditor = editor;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		SelectionSynchronizer sync = xfacesEditor.getSelectionSynchronizer();
		if (sync != null) {
			// Registered only after super.createControl, once the outline's viewer exists.
			sync.addViewer(getViewer());
		}
	}

	@Override
	public void dispose() {
		SelectionSynchronizer sync = xfacesEditor.getSelectionSynchronizer();
		if (sync != null) {
			// Removed before super.dispose so that the synchronizer no longer addresses a disposed
			// viewer.
			sync.removeViewer(getViewer());
		}
		super.dispose();
	}
}
