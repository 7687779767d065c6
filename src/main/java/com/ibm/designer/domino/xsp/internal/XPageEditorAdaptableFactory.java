/*
 * Lets a palette view report the workbench's active editor as the part that contributed its
 * contents. getAdapter answers only a PaletteView asked for IContributedContentsView, and
 * getAdapterList lists that one adapter type.
 */
package com.ibm.designer.domino.xsp.internal;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.gef.ui.views.palette.PaletteView;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IContributedContentsView;

public class XPageEditorAdaptableFactory implements IAdapterFactory {

	public XPageEditorAdaptableFactory() {

	}

	/**
	 * Returns null for any other object or adapter type, and also when the active page has no
	 * active editor.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof PaletteView&& adapterType == IContributedContentsView.class) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			final IEditorPart edtp = window.getActivePage().getActiveEditor();
			if (edtp != null && adapterType == IContributedContentsView.class) {
				// The editor is captured at adaptation time, so this instance keeps reporting that
				// editor after the user switches to another.
				return (new IContributedContentsView() {
					public IWorkbenchPart getContributingPart() {
						return edtp;
					}
				});
			}
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IContributedContentsView.class };
	}
}
