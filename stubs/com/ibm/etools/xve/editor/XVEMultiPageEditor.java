/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/** A visual editor with a design page and a source page on the same file. */
public abstract class XVEMultiPageEditor extends MultiPageEditorPart {

	protected abstract IEditorPart createDesignPage();

	protected abstract IEditorPart createSourcePage();

	@Override
	protected void createPages() {
		try {
			IEditorPart design = createDesignPage();
			if (design != null) {
				setPageText(addPage(design, getEditorInput()), "Design"); //$NON-NLS-1$
			}
			IEditorPart source = createSourcePage();
			if (source != null) {
				setPageText(addPage(source, getEditorInput()), "Source"); //$NON-NLS-1$
			}
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean isDirty() {
		return super.isDirty();
	}
}
